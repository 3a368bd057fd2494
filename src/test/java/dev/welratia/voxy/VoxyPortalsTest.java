/*
 * Checks how the Voxy integration behaves under Immersive Portals passes. It covers the forced
 * compatibility render mode, one Voxy viewport per portal view with its clip plane in slot 4, and
 * chunk-bound flushes that run once per frame. It also checks that only the main Sodium terrain
 * feeds Voxy's chunk bounds, that nested layers get their own framebuffers, and that a portal
 * world's Voxy renderer binds to that world's Iris pipeline. Most tests set up a viewer with
 * `viewerLevel()` and open portal layers with push/pop in `try`/`finally`.
 * `RenderStates.frameIndex` increments mark frame boundaries.
 */
package dev.welratia.voxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welratia.TestHost;
import dev.welratia.WelraTiaConfig;
import dev.welratia.core.render.Passes;
import dev.welratia.host.Start;
import dev.welratia.voxy.mixin.VoxyRenderSystemAccessor;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.lang.reflect.Field;
import java.util.List;

import me.cortex.voxy.client.core.IGetVoxyRenderSystem;
import me.cortex.voxy.client.core.VoxyRenderSystem;
import me.cortex.voxy.client.core.rendering.ChunkBoundRenderer;
import me.cortex.voxy.client.core.rendering.Viewport;
import me.cortex.voxy.client.core.rendering.section.MDICViewport;
import me.cortex.voxy.client.iris.IGetIrisVoxyPipelineData;

import net.caffeinemc.mods.sodium.client.gl.device.RenderDevice;
import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder;
import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.IPGlobal;
import qouteall.imm_ptl.core.compat.sodium_compatibility.SodiumInterface;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.SecondaryFrameBuffer;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.RenderStates;
import qouteall.imm_ptl.core.render.renderer.RendererUsingFrameBuffer;

class VoxyPortalsTest {
    /** A 2x2 portal at the origin of {@code level}, facing +z, leading to {@code destination} in the same dimension. */
    private static Portal portal(ClientLevel level, Vec3 destination) {
        // Orientation axes x and y give a portal plane facing +z, with its destination in the
        // portal's own dimension.
        final Portal portal = new Portal(Portal.ENTITY_TYPE, level);
        portal.dimensionTo = level.dimension();
        portal.destination = destination;
        portal.setOrientation(new Vec3(1, 0, 0), new Vec3(0, 1, 0));
        portal.width = portal.height = 2;
        return portal;
    }

    private static ClientLevel viewerLevel() {
        // Boots the host, then makes a fresh overworld both the current level and the original
        // player dimension.
        TestHost.boot();
        final ClientLevel level = new ClientLevel(Level.OVERWORLD);
        Minecraft.getInstance().level = level;
        RenderStates.originalPlayerDimension = Level.OVERWORLD;
        return level;
    }

    @Test
    void compatibilityRenderModeIsEnforcedFromLoadAndEveryTick() {
        // Booting reports why the stencil renderer is replaced.
        assertTrue(TestHost.boot().contains("the default stencil renderer corrupts Voxy's LOD terrain"));
        // Distant Horizons' bridge enforces the same mode: turn it off so only Voxy's is left.
        WelraTiaConfig.DISTANT_HORIZONS_IN_PORTAL_VIEWS.set(false);
        try {
            IPGlobal.renderMode = IPGlobal.RenderMode.normal;
            // One client tick puts the render mode back from `normal` to `compatibility`.
            Start.tickClient();
            assertEquals(IPGlobal.RenderMode.compatibility, IPGlobal.renderMode);
        } finally {
            // Restored in `finally` so other tests still see the Distant Horizons bridge enabled.
            WelraTiaConfig.DISTANT_HORIZONS_IN_PORTAL_VIEWS.set(true);
        }
    }

    @Test
    void eachPortalViewGetsItsOwnViewportWithTheClipPlaneInSlot4() {
        final ClientLevel level = viewerLevel();
        final VoxyRenderSystem system = new VoxyRenderSystem(() -> new MDICViewport(0));
        final Viewport<?> main = system.getViewport();
        final Portal a = portal(level, new Vec3(0, 64, 10));
        PortalRendering.pushPortalLayer(a);
        try {
            // Inside a portal layer the system hands out a viewport other than the main one, and
            // the same object on each later call.
            final Viewport<?> ofA = system.getViewport();
            assertNotSame(main, ofA);
            assertSame(ofA, system.getViewport());
            PortalRendering.popPortalLayer();
            // A second portal object with the same geometry still gets its own viewport.
            PortalRendering.pushPortalLayer(portal(level, new Vec3(0, 64, 10)));
            // Camera at (1, 2, 3); the destination (0, 64, 10) relative to it is (-1, 62, 7); with
            // normal (0, 0, -1), 0·(-1) + 0·62 + (-1)·7 + d = 0 gives d = 7, so the plane is (0,
            // 0, -1, 7).
            final Viewport<?> ofB = system.setupViewport(new ChunkRenderMatrices(new Matrix4f(), new Matrix4f()), 1, 2, 3);
            assertFalse(ofB == ofA || ofB == main);
            // The portal's clip plane: normal (0, 0, -1) through (0, 64, 10), relative to the camera at (1, 2, 3).
            assertTrue(ofB.frustumPlanes[4].equals(new Vector4f(0, 0, -1, 7), 1e-6f), ofB.frustumPlanes[4].toString());
            // Seen from another dimension, the first view of each frame takes the default viewport.
            Minecraft.getInstance().level = new ClientLevel(Level.NETHER);
            // A new frame with the current level in the Nether: the first request gets the main
            // viewport and the next gets B's again.
            RenderStates.frameIndex++;
            assertSame(main, system.getViewport());
            assertSame(ofB, system.getViewport());
        } finally {
            PortalRendering.popPortalLayer();
        }
    }

    @Test
    void chunkBoundsFlushOncePerFrame() throws Exception {
        TestHost.boot();
        final VoxyRenderSystem system = new VoxyRenderSystem(() -> new MDICViewport(0));
        final ChunkBoundRenderer renderer = system.chunkBoundRenderer;
        // `bounds` is private, so it is read through reflection to see what has been flushed.
        final Field field = ChunkBoundRenderer.class.getDeclaredField("bounds");
        field.setAccessible(true);
        final LongOpenHashSet bounds = (LongOpenHashSet) field.get(renderer);
        final Viewport<?> viewport = system.getViewport();
        RenderStates.frameIndex++;
        renderer.addSection(1);
        // The first render of this frame flushes section 1 into the bounds.
        renderer.render(viewport);
        renderer.addSection(2);
        // Adding 2 and removing 1 after the flush are only queued.
        renderer.removeSection(1);
        // Further passes in the same frame (portal views) neither flush nor age the delayed removals.
        for (int pass = 0; pass < 12; pass++) {
            renderer.render(viewport);
        }
        // After twelve extra passes in the same frame, 1 is still present and 2 has not been
        // added.
        assertTrue(bounds.contains(1));
        assertFalse(bounds.contains(2));
        RenderStates.frameIndex++;
        renderer.render(viewport);
        // The next frame's render flushes the queued add of 2.
        assertTrue(bounds.contains(2));
    }

    @Test
    void onlyTheMainTerrainFeedsVoxysChunkBounds() {
        final ClientLevel level = viewerLevel();
        final Minecraft mc = Minecraft.getInstance();
        mc.levelRenderer.setLevel(level);
        // The add queue of the level renderer's own Voxy system, read through Passes' reflective
        // `get`.
        final LongOpenHashSet added = (LongOpenHashSet) Passes.get(
                ((IGetVoxyRenderSystem) mc.levelRenderer).getVoxyRenderSystem().chunkBoundRenderer, "addQueue");
        final SodiumWorldRenderer sodium = new SodiumWorldRenderer(mc);
        // Sodium's level setup runs between enter and exit of managed code, with the exit in
        // `finally`.
        RenderDevice.enterManagedCode();
        try {
            sodium.setLevel(level);
        } finally {
            RenderDevice.exitManagedCode();
        }
        final Runnable main = () -> sodium.setupTerrain(new Camera(), new net.caffeinemc.mods.sodium.client.render.viewport.Viewport(), false, false);
        // A portal pass: a layer is pushed and a new Sodium context is switched in around the same
        // terrain setup, then switched again afterwards.
        final Runnable pass = () -> {
            PortalRendering.pushPortalLayer(portal(level, Vec3.ZERO));
            try {
                final Object context = SodiumInterface.invoker.createNewContext(12);
                SodiumInterface.invoker.switchContextWithCurrentWorldRenderer(context);
                main.run();
                SodiumInterface.invoker.switchContextWithCurrentWorldRenderer(context);
            } finally {
                PortalRendering.popPortalLayer();
            }
        };
        final long section = SectionPos.asLong(0, 0, 0);
        ChunkTrackerHolder.get(level).onChunkStatusAdded(0, 0, 1);
        pass.run();
        // Chunk (0, 0) has just become tracked, but a portal pass does not queue its section.
        assertFalse(added.contains(section));
        main.run();
        // The main terrain setup queues it.
        assertTrue(added.contains(section));
        ChunkTrackerHolder.get(level).onChunkStatusRemoved(0, 0, 1);
        pass.run();
        // After the chunk is untracked, a portal pass leaves the queued section in place.
        assertTrue(added.contains(section));
        main.run();
        // Only the main setup takes it out of the queue.
        assertFalse(added.contains(section));
    }

    @Test
    void nestedLayersGetTheirOwnFramebufferAndRestoreTheOuterOne() throws Exception {
        final ClientLevel level = viewerLevel();
        Minecraft.getInstance().player = new LocalPlayer(level, null);
        // A portal entity in the level gives the renderer something to draw.
        level.addEntity(portal(level, new Vec3(0, 64, 10)));
        final RendererUsingFrameBuffer renderer = new RendererUsingFrameBuffer();
        final Field field = RendererUsingFrameBuffer.class.getDeclaredField("secondaryFrameBuffer");
        field.setAccessible(true);
        final SecondaryFrameBuffer own = (SecondaryFrameBuffer) field.get(renderer);
        own.prepare(); // what prepareRendering does before its GL framebuffer check
        final int maxLayer = IPGlobal.maxPortalLayer;
        // The layer limit is set to 3 for this call and restored in `finally`, along with the
        // player.
        IPGlobal.maxPortalLayer = 3;
        try {
            renderer.onBeforeTranslucentRendering(new Matrix4f());
        } finally {
            IPGlobal.maxPortalLayer = maxLayer;
            Minecraft.getInstance().player = null;
        }
        final List<SecondaryFrameBuffer> layers = renderer.compositedBuffers;
        // Three composited buffers, all distinct, with the renderer's own buffer last and back in
        // its field.
        assertEquals(3, layers.size());
        assertEquals(3, layers.stream().distinct().count());
        assertSame(own, layers.get(2));
        assertSame(own, field.get(renderer));
    }

    @Test
    void aPortalWorldsVoxyRendererBindsToThatWorldsShaderPipeline() {
        viewerLevel();
        final PipelineManager pipelines = Iris.getPipelineManager();
        final WorldRenderingPipeline viewer = pipelines.preparePipeline(Iris.OVERWORLD);
        final ResourceKey<Level> far = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("welratia", "voxy_far"));
        // Loading the far world gives it its own world renderer and Voxy system.
        ClientWorldLoader.getWorld(far);
        final VoxyRenderSystem system = ((IGetVoxyRenderSystem) ClientWorldLoader.getWorldRenderer(far)).getVoxyRenderSystem();
        // Loading it leaves the viewer's pipeline active.
        assertSame(viewer, pipelines.getPipelineNullable());
        final WorldRenderingPipeline ofFar = pipelines.preparePipeline(new NamespacedId("welratia", "voxy_far"));
        pipelines.preparePipeline(Iris.OVERWORLD);
        // The far world's Voxy system holds the pipeline prepared for `welratia:voxy_far`, even
        // after the overworld's is prepared again.
        assertSame(((VoxyRenderSystemAccessor) system).mic$pipeline(),
                ((IGetIrisVoxyPipelineData) ofFar).voxy$getPipelineData().thePipeline);
    }
}
