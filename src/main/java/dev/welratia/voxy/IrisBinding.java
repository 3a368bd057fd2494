package dev.welratia.voxy;

import dev.welratia.voxy.mixin.IrisVoxyRenderPipelineAccessor;
import dev.welratia.voxy.mixin.VoxyRenderSystemAccessor;

import me.cortex.voxy.client.core.AbstractRenderPipeline;
import me.cortex.voxy.client.core.IrisVoxyRenderPipeline;
import me.cortex.voxy.client.core.NormalRenderPipeline;
import me.cortex.voxy.client.core.VoxyRenderSystem;
import me.cortex.voxy.client.core.util.IrisUtil;
import me.cortex.voxy.client.iris.IGetIrisVoxyPipelineData;
import me.cortex.voxy.client.iris.IrisVoxyRenderPipelineData;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Iris access isolated behind its own class, so sessions without Iris never load Iris classes.
 */
final class IrisBinding {

    private IrisBinding() {}

    /** Whether an Iris shader pack is enabled. */
    static boolean shadersOn() {
        return IrisUtil.irisShaderPackEnabled();
    }

    private static IrisVoxyRenderPipelineData dataOf(final WorldRenderingPipeline pipeline) {
        // A null pipeline or one without Voxy data yields null, since instanceof is false for
        // null.
        return pipeline instanceof IGetIrisVoxyPipelineData holder ? holder.voxy$getPipelineData() : null;
    }

    /** The {@link IrisVoxyRenderPipelineData} carried by the currently installed Iris shader pipeline. */
    static IrisVoxyRenderPipelineData currentData() {
        return dataOf(Iris.getPipelineManager().getPipelineNullable());
    }

    /**
     * The Iris shader pipeline of {@code dimension}. {@link PipelineManager#preparePipeline preparePipeline}
     * switches the current pipeline, so the previous dimension's pipeline is prepared again afterwards.
     */
    static WorldRenderingPipeline pipelineOf(final ResourceKey<Level> dimension) {
        final PipelineManager manager = Iris.getPipelineManager();
        final NamespacedId before = Iris.getCurrentDimension();
        // Iris names dimensions by namespace and path, e.g. minecraft:the_nether becomes namespace
        // "minecraft", path "the_nether".
        final NamespacedId target = new NamespacedId(dimension.location().getNamespace(), dimension.location().getPath());
        final WorldRenderingPipeline pipeline = manager.preparePipeline(target);
        // The previous pipeline is re-prepared only after a real switch; with no previous
        // dimension, or when the target was already current, nothing is restored.
        if (before != null && !before.equals(target)) {
            manager.preparePipeline(before);
        }
        return pipeline;
    }

    /**
     * Whether the shader pipeline of {@code forDimension} (or the current one when {@code null}) already
     * carries a Voxy render pipeline.
     */
    static boolean slotTaken(final ResourceKey<Level> forDimension) {
        final IrisVoxyRenderPipelineData data = forDimension != null
                ? dataOf(pipelineOf(forDimension))
                : currentData();
        // No data or data without a pipeline means the slot is free.
        return data != null && data.thePipeline != null;
    }

    /**
     * Whether the render system's Iris pipeline is bound to the data of the currently installed shader
     * pipeline (identity comparison).
     */
    static boolean boundToCurrent(final VoxyRenderSystem system) {
        final AbstractRenderPipeline pipeline = ((VoxyRenderSystemAccessor) system).mic$pipeline();
        if (pipeline instanceof IrisVoxyRenderPipeline irisPipeline) {
            final IrisVoxyRenderPipelineData data = currentData();
            // Identity rather than equals: only the exact data object of the installed pipeline
            // counts as bound.
            return data != null && data == ((IrisVoxyRenderPipelineAccessor) irisPipeline).mic$data();
        }
        return false;
    }

    /**
     * Whether, with shaders on, the render system uses the plain pipeline or an Iris pipeline bound to
     * data other than the current shader pipeline's.
     */
    static boolean isStale(final VoxyRenderSystem system) {
        if (!shadersOn()) return false;
        final AbstractRenderPipeline pipeline = ((VoxyRenderSystemAccessor) system).mic$pipeline();
        // With shaders on, the plain pipeline is always stale.
        if (pipeline instanceof NormalRenderPipeline) return true;
        if (pipeline instanceof IrisVoxyRenderPipeline irisPipeline) {
            final IrisVoxyRenderPipelineData data = currentData();
            // When the current data is unknown this reports not stale, so no rebind is triggered
            // without a target; pipeline types other than these two are never stale.
            return data != null && data != ((IrisVoxyRenderPipelineAccessor) irisPipeline).mic$data();
        }
        return false;
    }
}
