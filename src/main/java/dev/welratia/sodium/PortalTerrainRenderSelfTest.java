/*
 * Arms a client-side check of the portal-terrain path only when an environment variable asks for
 * it. Once armed, a tick listener counts ticks from the moment a level and a player exist. It
 * retries the mirror-edit proof in PortalTerrainState until that proof reports it ran. On a fixed
 * schedule it also turns the player's view toward the closest portal, so frames render through
 * that portal. All timing restarts whenever the level or player goes away.
 */
package dev.welratia.sodium;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

/**
 * Env-gated render self-test for the portal-terrain pipeline, enabled with
 * {@code WELRATIA_PORTAL_RENDER_SELF_TEST=1} and a no-op otherwise. After world load it
 * periodically turns the camera to face the nearest portal so frames render through it, and
 * exercises the mirror-edit proof in {@link PortalTerrainState}.
 */
public final class PortalTerrainRenderSelfTest {
    /**
     * Ticks since a level and a player were both present. It drives both schedules in tick().
     */
    private static int ticks = 0;
    /**
     * Latches true once the mirror proof returns "exercised", so the proof stops being retried for
     * this world.
     */
    private static boolean mirrorTested = false;

    private PortalTerrainRenderSelfTest() {
    }

    public static void registerIfRequested() {
        // Only the exact value "1" arms the test; unset or any other value registers no listener.
        if (!"1".equals(System.getenv("WELRATIA_PORTAL_RENDER_SELF_TEST"))) {
            return;
        }
        ImmersivePortalsSodiumPatch.LOGGER.info("[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] portal-terrain render self-test ARMED (env WELRATIA_PORTAL_RENDER_SELF_TEST): the camera will face the nearest portal a few times after world load so the terrain path is exercised automatically.");
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
    }

    private static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        // Resetting here makes each world load run both schedules again from tick zero.
        if (level == null || player == null) {
            ticks = 0;
            mirrorTested = false;
            return;
        }
        ticks++;

        // Retry the mirror-edit proof every second after a short delay until it reports that it ran.
        if (!mirrorTested && ticks >= 100 && ticks % 20 == 0) {
            String status = PortalTerrainState.selfTestExerciseMirrorOnce();
            if ("exercised".equals(status)) {
                mirrorTested = true;
            } else if (ticks == 300) {
                ImmersivePortalsSodiumPatch.LOGGER.info(ImmersivePortalsSodiumPatch.LOG_PREFIX + "render self-test: far-side-edit proof still waiting ({})"
                        + " - face a portal so its terrain meshes, then it will fire.", status);
            }
        }

        // Facing happens at ticks 80, 120, ..., 400, which is nine times per world load.
        if (ticks < 80 || ticks > 400 || ticks % 40 != 0) return;

        // Look for the nearest portal among both the global portals and the portal entities.
        Vec3 eye0 = player.getEyePosition();
        Portal nearest = null;
        // Squared distances are enough for the comparison; the square root is taken only for the
        // log line.
        double nearestSq = Double.MAX_VALUE;
        for (Portal p : GlobalPortalStorage.getGlobalPortals(level)) {
            double d = p.getOriginPos().distanceToSqr(eye0);
            if (d < nearestSq) { nearestSq = d; nearest = p; }
        }
        for (Entity e : level.entitiesForRendering()) {
            if (e instanceof Portal p) {
                double d = p.getOriginPos().distanceToSqr(eye0);
                if (d < nearestSq) { nearestSq = d; nearest = p; }
            }
        }
        if (nearest == null) {
            if (ticks == 80) ImmersivePortalsSodiumPatch.LOGGER.info("[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] render self-test: no portals (global or entity) found in this world to face.");
            return;
        }

        Vec3 eye = player.getEyePosition();
        Vec3 to = nearest.getOriginPos().subtract(eye);
        double horiz = Math.sqrt(to.x * to.x + to.z * to.z);
        // With the portal one block along +x, to is (1, 0, 0), so yaw is atan2(-1, 0), which is
        // -90 degrees. Pitch is negated, so a portal above the eye gives a negative pitch.
        float yaw = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(to.y, horiz));
        player.setYRot(yaw);
        player.setXRot(pitch);
        // Setting the previous-tick rotations as well keeps the interpolated view from sweeping in
        // from the old angle.
        player.yRotO = yaw;
        player.xRotO = pitch;
        ImmersivePortalsSodiumPatch.LOGGER.info("[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] render self-test: facing nearest portal at {} ({} blocks away) - watch for 'portal terrain drive OK'.",
                nearest.getOriginPos(), String.format(Locale.ROOT, "%.0f", Math.sqrt(nearestSq)));
    }
}
