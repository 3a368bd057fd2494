// Stand-in for The Undergarden's UndergardenClientEvents (not the real class): the Undergarden's close fog, read from the local player.
package quek.undergarden.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ViewportEvent;

public final class UndergardenClientEvents {
    private static final int DEPTHS_BELOW_Y = 0;

    private UndergardenClientEvents() {
    }

    public static void undergardenFog(ViewportEvent.RenderFog event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        Level level = player.level();
        if (!"undergarden".equals(level.dimension().location().getPath())) {
            return;
        }
        BlockPos pos = player.getOnPos();
        event.setNearPlaneDistance(-30.0F);
        event.setFarPlaneDistance(pos.getY() < DEPTHS_BELOW_Y ? 100.0F : 225.0F);
        event.setCanceled(true);
    }
}
