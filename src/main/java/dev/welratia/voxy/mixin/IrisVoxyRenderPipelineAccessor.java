/*
 * Mixin implements this interface on Voxy's Iris pipeline class, so casting a pipeline to it reads
 * its private data field.
 */
package dev.welratia.voxy.mixin;

import me.cortex.voxy.client.core.IrisVoxyRenderPipeline;
import me.cortex.voxy.client.iris.IrisVoxyRenderPipelineData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Exposes the pipeline's Iris data.
@Mixin(value = IrisVoxyRenderPipeline.class, remap = false)
public interface IrisVoxyRenderPipelineAccessor {
    @Accessor("data")
    IrisVoxyRenderPipelineData mic$data();
}
