/*
 * Checks the Sodium 0.8 portal-terrain renderer on the shared test host. Portal passes get their
 * own render-section managers per portal layer, and switching context swaps them into the world
 * renderer and back. A foreign dimension's main manager is adopted while its context is active,
 * and logout or a resource reload drops the portal managers. Tests build a world renderer for a
 * fresh client level, push a portal layer, switch context through the Immersive Portals Sodium
 * interface, drive terrain setup, and check which manager built a section. Further tests cover
 * which mixins are cancelled under 0.8 and not under 0.6, and sublevel render data after reload
 * and level switch.
 */
package dev.welratia.sodium;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bawnorton.mixinsquared.canceller.MixinCancellerRegistrar;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.welratia.RenderTestLog;
import dev.welratia.TestHost;
import dev.welratia.host.Start;
import dev.welratia.sodium.mixin.SodiumWorldRendererManagerAccessor;

import java.util.List;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.gl.device.RenderDevice;
import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.compat.sodium_compatibility.SodiumInterface;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.RenderStates;

class SodiumPortalTerrainTest {
    /**
     * A plain camera and viewport reused for every setupTerrain call; the tests check which
     * manager builds sections, not what is seen.
     */
    private final Camera camera = new Camera();
    private final Viewport viewport = new Viewport();

    /** The world renderer Sodium makes for {@code level} (inside managed code, as the game does). */
    private static SodiumWorldRenderer worldRenderer(ClientLevel level) {
        // Boots the host, then sets the client level and marks the overworld as the original
        // player dimension before Sodium builds the renderer, so a nether renderer still counts as
        // seen from the overworld.
        TestHost.boot();
        Minecraft.getInstance().level = level;
        RenderStates.originalPlayerDimension = Level.OVERWORLD;
        final SodiumWorldRenderer renderer = new SodiumWorldRenderer(Minecraft.getInstance());
        managed(() -> renderer.setLevel(level));
        return renderer;
    }

    private static void managed(Runnable work) {
        // exitManagedCode runs in finally so a throwing task never leaves the device in managed
        // mode.
        RenderDevice.enterManagedCode();
        try {
            work.run();
        } finally {
            RenderDevice.exitManagedCode();
        }
    }

    private static RenderSectionManager current(SodiumWorldRenderer renderer) {
        // The manager the renderer is using right now, read through the accessor; a context switch
        // changes it.
        return ((SodiumWorldRendererManagerAccessor) renderer).mic$getRenderSectionManager();
    }

    /** The manager IP's context switch puts in place for a new context (switched back afterwards). */
    private static RenderSectionManager contextManager(SodiumWorldRenderer renderer) {
        final Object context = SodiumInterface.invoker.createNewContext(12);
        // The same context is passed twice: the first call swaps it in and the second swaps back,
        // so the renderer ends with its own manager again.
        SodiumInterface.invoker.switchContextWithCurrentWorldRenderer(context);
        final RenderSectionManager manager = current(renderer);
        SodiumInterface.invoker.switchContextWithCurrentWorldRenderer(context);
        return manager;
    }

    @Test
    void portalPassBuildsItsOwnTerrainAndMainRebuildsReachIt() {
        assertTrue(TestHost.boot().contains("installed Sodium 0.8 portal-terrain renderer"));
        // Logging out first clears portal managers left by earlier tests, as the logout test shows
        // for its own managers.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        final ClientLevel level = new ClientLevel(Level.OVERWORLD);
        final SodiumWorldRenderer renderer = worldRenderer(level);
        final RenderSectionManager main = current(renderer);
        // Column (0, 0) is reported loaded so there is a section (0, 0, 0) to build.
        ChunkTrackerHolder.get(level).onChunkStatusAdded(0, 0, 1);
        final RenderSectionManager portal;
        PortalRendering.pushPortalLayer(new Portal(Portal.ENTITY_TYPE, level));
        try {
            final Object context = SodiumInterface.invoker.createNewContext(12);
            SodiumInterface.invoker.switchContextWithCurrentWorldRenderer(context);
            portal = current(renderer);
            // Terrain set up inside the context works on the portal manager only.
            renderer.setupTerrain(camera, viewport, false, false);
            SodiumInterface.invoker.switchContextWithCurrentWorldRenderer(context);
        } finally {
            PortalRendering.popPortalLayer();
        }
        assertNotSame(main, portal);
        // After switching back the renderer holds its main manager again.
        assertSame(main, current(renderer));
        assertTrue(portal.isSectionBuilt(0, 0, 0));
        // Sodium's own setup was skipped in the pass: the chunk's load event is left for the main pass.
        assertFalse(main.isSectionBuilt(0, 0, 0));
        // The main pass's own setup then builds the section it missed.
        renderer.setupTerrain(camera, viewport, false, false);
        assertTrue(main.isSectionBuilt(0, 0, 0));
        // A main rebuild must log MIRROR-CONFIRMED, which is how the test sees the rebuild reach
        // the portal manager.
        assertTrue(RenderTestLog.during(() -> main.scheduleRebuild(0, 0, 0, true)).contains("MIRROR-CONFIRMED"));
    }

    @Test
    void contextsArePerLayerAndAForeignDimensionAdoptsItsParkedMainManager() {
        final ClientLevel overworld = new ClientLevel(Level.OVERWORLD);
        final SodiumWorldRenderer renderer = worldRenderer(overworld);
        final Portal portal = new Portal(Portal.ENTITY_TYPE, overworld);
        PortalRendering.pushPortalLayer(portal);
        try {
            final RenderSectionManager layer1 = contextManager(renderer);
            // Within one layer, repeated switches give back the same manager; a nested second
            // layer gets a different one.
            assertSame(layer1, contextManager(renderer));
            PortalRendering.pushPortalLayer(portal);
            try {
                assertNotSame(layer1, contextManager(renderer));
            } finally {
                PortalRendering.popPortalLayer();
            }
            // The nether seen from the overworld: the nether's own main manager is adopted and driven.
            final ClientLevel nether = new ClientLevel(Level.NETHER);
            // A second renderer, for the nether; the client level is now the nether while the
            // original dimension stays the overworld.
            final SodiumWorldRenderer netherRenderer = worldRenderer(nether);
            final RenderSectionManager netherMain = current(netherRenderer);
            ChunkTrackerHolder.get(nether).onChunkStatusAdded(0, 0, 1);
            final Object context = SodiumInterface.invoker.createNewContext(12);
            SodiumInterface.invoker.switchContextWithCurrentWorldRenderer(context);
            netherRenderer.setupTerrain(camera, viewport, false, false);
            // During the pass the renderer's manager is still the nether's main one, and the pass
            // drove it to build (0, 0, 0).
            assertSame(netherMain, current(netherRenderer));
            assertTrue(netherMain.isSectionBuilt(0, 0, 0));
            // Switched back: no longer adopted, so the pass leaves it alone.
            SodiumInterface.invoker.switchContextWithCurrentWorldRenderer(context);
            ChunkTrackerHolder.get(nether).onChunkStatusAdded(1, 0, 1);
            netherRenderer.setupTerrain(camera, viewport, false, false);
            assertFalse(netherMain.isSectionBuilt(1, 0, 0));
        } finally {
            PortalRendering.popPortalLayer();
        }
    }

    @Test
    void logoutAndResourceReloadDropThePortalManagers() {
        final ClientLevel level = new ClientLevel(Level.OVERWORLD);
        final SodiumWorldRenderer renderer = worldRenderer(level);
        ChunkTrackerHolder.get(level).onChunkStatusAdded(0, 0, 1);
        // Each reset gets its own iteration: a portal layer is pushed, a manager is built by
        // PortalTerrainState.drive, then the reset runs.
        for (Runnable reset : List.<Runnable>of(
                () -> NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut()), Start::reloadResources)) {
            PortalRendering.pushPortalLayer(new Portal(Portal.ENTITY_TYPE, level));
            try {
                final RenderSectionManager portal = contextManager(renderer);
                PortalTerrainState.drive(portal, camera, viewport, false);
                assertTrue(portal.isSectionBuilt(0, 0, 0));
                reset.run();
                // The reset cleared the dropped manager's section, and the next switch makes a new
                // manager.
                assertFalse(portal.isSectionBuilt(0, 0, 0));
                assertNotSame(portal, contextManager(renderer));
            } finally {
                PortalRendering.popPortalLayer();
            }
        }
    }

    @Test
    void onlySodium08CancelsExactlyIpsBrokenSodiumMixins() throws Exception {
        TestHost.boot();
        // Every name on the broken list must be cancelled by some registered canceller, while the
        // chunk-builder mixin below must not be.
        for (String mixin : ImmersivePortalsSodiumPatch.IP_BROKEN_SODIUM_MIXINS) {
            assertTrue(MixinCancellerRegistrar.getCancellers().stream().anyMatch(c -> c.shouldCancel(List.of(), mixin)));
        }
        assertFalse(MixinCancellerRegistrar.getCancellers().stream().anyMatch(c -> c.shouldCancel(List.of(),
                "qouteall.imm_ptl.core.compat.mixin.sodium.MixinSodiumChunkBuilder")));
        // A snapshot-style version string does not count as the 0.8 generation.
        assertFalse(ImmersivePortalsSodiumPatch.isGeneration08("snapshot-0"));
        // A child process with Sodium 0.6.13 must log the dormant message and must neither cancel
        // mixins nor install the portal-terrain renderer.
        final String log = TestHost.runChild("imm_ptl,sodium@0.6.13", List.of(), Map.of(), "dev.welratia.host.Start", "1");
        assertTrue(log.contains("dormant - the installed Sodium is not the 0.8 generation"), log);
        assertFalse(log.contains("cancelled Immersive Portals'") || log.contains("portal-terrain"), log);
    }

    @Test
    void levelSwitchAndReloadRearmSubLevelRendering() {
        final ClientLevel level = new ClientLevel(Level.OVERWORLD);
        final SodiumWorldRenderer renderer = worldRenderer(level);
        Start.tickClient();
        final ClientSubLevel hull = (ClientSubLevel) SubLevelContainer.getContainer(level).allocateNewSubLevel(new Pose3d());
        Start.tickClient();
        // A hull allocated before any reload has no render data even after a tick; a reload
        // followed by a tick gives it some.
        assertNull(hull.getRenderData());
        managed(renderer::reload);
        Start.tickClient();
        assertNotNull(hull.getRenderData());
        final ClientSubLevel second = (ClientSubLevel) SubLevelContainer.getContainer(level).allocateNewSubLevel(new Pose3d());
        // Switching to another level and back, then ticking, must also give render data to a hull
        // allocated before the switch.
        managed(() -> renderer.setLevel(new ClientLevel(Level.OVERWORLD)));
        managed(() -> renderer.setLevel(level));
        Start.tickClient();
        assertNotNull(second.getRenderData());
    }
}
