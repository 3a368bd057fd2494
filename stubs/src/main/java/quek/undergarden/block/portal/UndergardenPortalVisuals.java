// Stand-in for The Undergarden's UndergardenPortalVisuals (not the real class): the client-side portal wobble timer.
package quek.undergarden.block.portal;

import net.minecraft.world.entity.player.Player;

public final class UndergardenPortalVisuals {
    private static float portalAnimTime;
    private static float prevPortalAnimTime;

    private UndergardenPortalVisuals() {
    }

    public static float getPortalAnimTime() {
        return portalAnimTime;
    }

    public static void handlePortalVisuals(Player player) {
        if (!player.level().isClientSide()) {
            return;
        }
        prevPortalAnimTime = portalAnimTime;
        // This stub only decays the timer, so it stays 0; the real one also rises.
        portalAnimTime = Math.max(0.0F, portalAnimTime - 0.05F);
    }
}
