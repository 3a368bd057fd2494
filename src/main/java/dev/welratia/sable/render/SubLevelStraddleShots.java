package dev.welratia.sable.render;

import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Saves a screenshot on each client tick once a vehicle begins to span a portal, up to
 * {@link #MAX_SHOTS} per onset.
 *
 * <p>Armed by environment variable only - it writes to the game folder and reads back the frame
 * on every captured tick.</p>
 */
public final class SubLevelStraddleShots {

    private static final String ENV = "WELRATIA_STRADDLE_SHOTS";
    /**
     * Screenshots taken per straddle onset.
     */
    private static final int MAX_SHOTS = 20;

    /**
     * Screenshots taken in the current onset; reset to 0 when a new onset begins.
     */
    private static int shots;
    /**
     * Straddle onsets so far this session; it names each onset's screenshots apart.
     */
    private static int onsets;
    /**
     * Ensures one log line per onset.
     */
    private static boolean announced;
    /**
     * Whether a vehicle was spanning a portal on the previous tick.
     */
    private static boolean straddlingLastTick;

    private SubLevelStraddleShots() {
    }

    /**
     * Registers only when the environment variable is present. Off by default.
     */
    public static void registerIfRequested() {
        if (System.getenv(ENV) == null) {
            return;
        }
        NeoForge.EVENT_BUS.addListener(SubLevelStraddleShots::onClientTick);
        ImmersivePortalsSablePatch.LOGGER.warn(
                "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] {} is set - "
                        + "screenshots will be captured while a vehicle straddles a portal.", ENV);
    }

    private static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }
        if (!(SubLevelContainer.getContainer(minecraft.level) instanceof final ClientSubLevelContainer container)) {
            return;
        }

        ClientSubLevel straddling = null;
        Portal portal = null;
        // Only the current level's container is searched, and only the first straddling sub-level
        // found is captured on a tick.
        for (final ClientSubLevel subLevel : container.getAllSubLevels()) {
            if (subLevel.isRemoved()) {
                continue;
            }
            final Portal found = SubLevelStraddle.findStraddledPortal(subLevel, subLevel.renderPose());
            if (found != null) {
                straddling = subLevel;
                portal = found;
                break;
            }
        }

        // The counter resets only when a new straddle begins, so each onset gets at most MAX_SHOTS.
        if (straddling == null) {
            // Any tick with no straddle ends the onset, so the next straddle starts a new numbered
            // series.
            straddlingLastTick = false;
            return;
        }
        if (!straddlingLastTick) {
            straddlingLastTick = true;
            shots = 0;
            onsets++;
            announced = false;
        }
        // After MAX_SHOTS the tick does nothing until the straddle ends and a new one begins.
        if (shots >= MAX_SHOTS) {
            return;
        }
        if (!announced) {
            announced = true;
            ImmersivePortalsSablePatch.LOGGER.info(
                    "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] STRADDLE: vehicle {} began "
                            + "spanning portal {} - capturing every frame of the onset.",
                    straddling.getUniqueId(), portal.getUUID());
        }
        // onsets is incremented before the first shot, so numbering starts at 1. For example, the
        // first shot of the third onset is saved as straddle-3-00.png and the last as
        // straddle-3-19.png.
        final int index = shots++;
        // The result message is discarded, so a failed save is not reported.
        Screenshot.grab(minecraft.gameDirectory, "straddle-" + onsets + "-" + String.format("%02d", index) + ".png",
                minecraft.getMainRenderTarget(), message -> {
                });
    }
}
