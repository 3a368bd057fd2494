/*
 * Checks that Twilight Forest's fog, locked-biome weather and aurora follow the dimension and
 * camera of a portal pass into the forest, while the player's own view keeps its own results. Each
 * test gets a fresh fixture: a home overworld, a forest level given TF's render info, the player
 * at the origin of the home level, and a portal. Every helper runs its TF call inside
 * `through(portal, forest, camera, ...)` and hands the result back out through a one-element array
 * or a field read. Fog override depends on the order of events, because the handler latches its
 * dimension across calls.
 */
package dev.welratia.twilightforest;

import static dev.welratia.core.render.Passes.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.welratia.host.Start;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer.FogMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.portal.Portal;
import twilightforest.client.TwilightForestRenderInfo;
import twilightforest.client.event.ClientGameEvents;
import twilightforest.client.event.FogHandler;
import twilightforest.client.renderer.TFWeatherRenderer;
import twilightforest.config.TFConfig;

class TwilightForestPortalTest {
    private static final Vec3 CAMERA = new Vec3(1000, 64, 1000);
    private static final Vec3 UNLOADED = new Vec3(0, 400, 0);
    private final ClientLevel home = level("minecraft:overworld");
    private final ClientLevel forest = level("twilightforest:twilight_forest");
    private final Portal portal;
    private final ClientGameEvents events = new ClientGameEvents();
    /**
     * The configured aurora biome list; tests add a biome to it and remove it again in `finally`,
     * so the shared list is left as it was found.
     */
    private final List<Holder<Biome>> auroraBiomes = TFConfig.getValidAuroraBiomes(null);

    TwilightForestPortalTest() {
        set(forest, "effects", new TwilightForestRenderInfo());
        // Places the player in the home level at the origin, so any lookup against the player's
        // own position reads the overworld rather than the forest.
        main(home, Vec3.ZERO);
        portal = portal();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    private ViewportEvent.RenderFog fog(FogMode mode) {
        // The event starts with near 10 and far 200, so any far plane that is still 200 afterwards
        // was left alone by the handler.
        var event = new ViewportEvent.RenderFog(mode, FogType.NONE, null, 10, 200);
        call(FogHandler.class, "renderFog", event);
        return event;
    }

    private boolean fogOverridden(Vec3 camera, FogMode mode) {
        // A lambda can't assign a local, so the cancel flag comes out of the pass through a
        // one-element array.
        boolean[] canceled = new boolean[1];
        through(portal, forest, camera, () -> canceled[0] = fog(mode).isCanceled());
        return canceled[0];
    }

    /** The aurora counter the portal view draws with (TF hands it to its shader as alpha). */
    private float portalAurora(Vec3 camera) {
        set(events, "auroraAlpha", 0F);
        // The counter is zeroed first so the value read back comes only from this draw inside the
        // pass at `camera`.
        through(portal, forest, camera, () -> call(events, "renderAurora", stage(RenderLevelStageEvent.Stage.AFTER_WEATHER)));
        // The stored alpha is scaled by 120 to get back to the tick counter, so an alpha of 0.5
        // reads as 60.
        return (float) get(events, "auroraAlpha") * 120;
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) Start.tickClient();
    }

    /**
     * Calls a TFWeatherRenderer method reflectively inside a forest pass at `camera` and returns
     * its result, which is null for void methods.
     */
    private Object locked(String method, Vec3 camera, Object... args) {
        Object[] result = new Object[1];
        through(portal, forest, camera, () -> result[0] = call(TFWeatherRenderer.class, method, args));
        return result[0];
    }

    @Test
    void portalIntoTheSpookyForestGetsItsFogAndWeatherWhileThePlayersViewKeepsItsOwn() {
        biome(forest, BlockPos.containing(CAMERA), "twilightforest:spooky_forest");
        through(portal, forest, CAMERA, () -> {
            // The first event's result is thrown away; only the second is checked, in line with
            // the one-event delay tested below.
            fog(FogMode.FOG_TERRAIN);
            var terrain = fog(FogMode.FOG_TERRAIN);
            assertTrue(terrain.isCanceled());
            // Spooky forest fog inside the pass: far plane 100 and near plane 75, replacing the 10
            // and 200 the event started with.
            assertEquals(100, terrain.getFarPlaneDistance());
            assertEquals(75, terrain.getNearPlaneDistance());
        });
        // Outside the pass the same handler leaves the far plane at the 200 it was given.
        assertEquals(200, fog(FogMode.FOG_TERRAIN).getFarPlaneDistance());

        // Protection boxes belong to the player's dimension; the locked-biome scan starts at the pass camera.
        TFWeatherRenderer.setProtectedBoxes(List.of(CAMERA));
        set(TFWeatherRenderer.class, "lastStructureCamera", null);
        // With a protected box at the pass camera, the structure pass finishes without setting
        // `lastStructureCamera`.
        locked("renderLockedStructure", CAMERA, 0, 1F, null, CAMERA);
        assertNull(get(TFWeatherRenderer.class, "lastStructureCamera"));
        @SuppressWarnings("unchecked")
        var lockedBiomes = (Set<ResourceKey<Biome>>) get(TFWeatherRenderer.class, "lockedBiomes");
        // Dark forest is placed at (1000, 0, 1000), in the same column as the pass camera, so the
        // nearby-locked-biome check run from that camera finds it.
        var darkForest = biome(forest, new BlockPos(1000, 0, 1000), "twilightforest:dark_forest").key();
        lockedBiomes.add(darkForest);
        try {
            assertEquals(true, locked("isNearLockedBiome", CAMERA, forest, Minecraft.getInstance().player));
            // Without a pass, the check runs for the player at the origin of the home level and
            // finds no locked biome.
            assertEquals(false, call(TFWeatherRenderer.class, "isNearLockedBiome", forest, Minecraft.getInstance().player));
        } finally {
            // Removed in `finally` so the shared locked set does not carry this biome into other
            // tests.
            lockedBiomes.remove(darkForest);
        }
    }

    @Test
    void fogOverridesOnlyOnceItsDimensionHasLatchedAndUnloadingUnlatches() {
        // Unloading the forest clears any latch left from construction or an earlier test.
        call(FogHandler.class, "unloadFog", new LevelEvent.Unload(forest));
        assertFalse(fogOverridden(UNLOADED, FogMode.FOG_SKY));
        assertFalse(fogOverridden(UNLOADED, FogMode.FOG_TERRAIN));
        // Even a sky event over loaded ground is not overridden on the event that latches the
        // dimension.
        assertFalse(fogOverridden(CAMERA, FogMode.FOG_SKY));
        // Terrain fog follows the latched sky even over unloaded ground, one event later.
        assertFalse(fogOverridden(UNLOADED, FogMode.FOG_TERRAIN));
        // The second terrain event after the latch is overridden, and sky fog now is too, even
        // over unloaded ground.
        assertTrue(fogOverridden(UNLOADED, FogMode.FOG_TERRAIN));
        assertTrue(fogOverridden(UNLOADED, FogMode.FOG_SKY));
        call(FogHandler.class, "unloadFog", new LevelEvent.Unload(forest));
        // A second unload clears the latch, so sky fog over loaded ground is once again not
        // overridden on the first event.
        assertFalse(fogOverridden(CAMERA, FogMode.FOG_SKY));
    }

    @Test
    void portalViewsAuroraRampsOnePerTickClampsAtSixtyHoldsWhilePausedAndIsOffWithoutAuroraBiomes() {
        var glacier = biome(forest, BlockPos.containing(CAMERA), "twilightforest:glacier");
        auroraBiomes.add(glacier);
        try {
            // One draw at the camera, which stands in glacier, lets the ticks ramp the counter.
            portalAurora(CAMERA);
            ticks(70);
            // After 70 ticks the counter reads 60 rather than 70, so it stops at 60.
            assertEquals(60, portalAurora(Vec3.ZERO), 1e-4);
            ticks(2);
            // Drawn from (0, 0, 0), outside the glacier, the counter falls 60 → 58 over two ticks.
            assertEquals(58, portalAurora(Vec3.ZERO), 1e-4);
            set(Minecraft.getInstance(), "pause", true);
            ticks(2);
            set(Minecraft.getInstance(), "pause", false);
            // Two ticks spent paused leave it at 58.
            assertEquals(58, portalAurora(Vec3.ZERO), 1e-4);
            // The player's own view keeps the player's aurora.
            set(events, "auroraAlpha", 0F);
            call(events, "renderAurora", stage(RenderLevelStageEvent.Stage.AFTER_WEATHER));
            // The player's own draw leaves the counter at the 0 it was given.
            assertEquals(0F, get(events, "auroraAlpha"));
        } finally {
            auroraBiomes.remove(glacier);
        }
        portalAurora(Vec3.ZERO);
        ticks(1);
        // With glacier back out of the list, one tick takes the counter from 58 to 0 rather than
        // 57, so without aurora biomes the aurora is off.
        assertEquals(0, portalAurora(Vec3.ZERO), 1e-4);
    }
}
