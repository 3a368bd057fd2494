// Stand-in for Voxy's VoxyRenderSystem (not the real class): per-world LOD renderer; sets up a viewport and draws it.
package me.cortex.voxy.client.core;

import java.util.function.Supplier;

import me.cortex.voxy.client.core.model.ModelBakerySubsystem;
import me.cortex.voxy.client.core.rendering.ChunkBoundRenderer;
import me.cortex.voxy.client.core.rendering.RenderDistanceTracker;
import me.cortex.voxy.client.core.rendering.Viewport;
import me.cortex.voxy.client.core.rendering.ViewportSelector;
import me.cortex.voxy.client.core.rendering.hierachical.AsyncNodeManager;
import me.cortex.voxy.client.core.rendering.hierachical.HierarchicalOcclusionTraverser;
import me.cortex.voxy.client.core.rendering.hierachical.NodeCleaner;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;

import org.joml.Matrix4f;

public class VoxyRenderSystem {
    private final ModelBakerySubsystem modelService = new ModelBakerySubsystem();
    private final RenderDistanceTracker renderDistanceTracker = new RenderDistanceTracker();
    public final ChunkBoundRenderer chunkBoundRenderer;
    private final ViewportSelector<?> viewportSelector;
    private final AbstractRenderPipeline pipeline;

    // The real one builds its world engine and section renderer; here the viewport factory stands for the latter.
    public <T extends Viewport<?>> VoxyRenderSystem(Supplier<T> viewportCreator) {
        this.pipeline = RenderPipelineFactory.createPipeline(new AsyncNodeManager(), new NodeCleaner(),
                new HierarchicalOcclusionTraverser(), () -> false);
        this.viewportSelector = new ViewportSelector<>(viewportCreator);
        this.chunkBoundRenderer = new ChunkBoundRenderer(this.pipeline);
    }

    public Viewport<?> setupViewport(ChunkRenderMatrices matrices, double cameraX, double cameraY, double cameraZ) {
        Viewport<?> viewport = this.getViewport();
        if (viewport == null) {
            return null;
        }
        viewport.setProjection(new Matrix4f(matrices.projection()))
                .setModelView(new Matrix4f(matrices.modelView()))
                .setCamera(cameraX, cameraY, cameraZ)
                .update();
        return viewport;
    }

    public void renderOpaque(Viewport<?> viewport) {
        if (viewport == null) {
            return;
        }
        this.chunkBoundRenderer.render(viewport);
        this.renderDistanceTracker.setCenterAndProcess(viewport.cameraX, viewport.cameraZ);
        this.modelService.tick(900_000);
    }

    public Viewport<?> getViewport() {
        return this.viewportSelector.getViewport();
    }
}
