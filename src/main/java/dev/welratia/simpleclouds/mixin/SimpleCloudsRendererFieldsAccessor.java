/*
 * Exposes a getter and setter for each of four private SimpleCloudsRenderer fields: fog start, fog
 * end, the cull frustum and the pipeline for the current pass.
 */
package dev.welratia.simpleclouds.mixin;

import dev.nonamecrackers2.simpleclouds.client.renderer.SimpleCloudsRenderer;
import dev.nonamecrackers2.simpleclouds.client.renderer.pipeline.CloudsRenderPipeline;

import net.minecraft.client.renderer.culling.Frustum;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Direct field access to the per-renderer state that is saved and restored
 * around a secondary-world pass.
 */
@Mixin(value = SimpleCloudsRenderer.class, remap = false)
public interface SimpleCloudsRendererFieldsAccessor
{
    /**
     * With remap off, each accessor string must match the field name exactly, or applying the
     * mixin fails.
     */
    @Accessor("fogStart")
    float mic$getFogStart();

    @Accessor("fogStart")
    void mic$setFogStart(float value);

    @Accessor("fogEnd")
    float mic$getFogEnd();

    @Accessor("fogEnd")
    void mic$setFogEnd(float value);

    /**
     * The setter only swaps the field's reference, so it installs whatever frustum it is given,
     * null included.
     */
    @Accessor("cullFrustum")
    Frustum mic$getCullFrustum();

    @Accessor("cullFrustum")
    void mic$setCullFrustum(Frustum value);

    @Accessor("renderPipelineThisPass")
    CloudsRenderPipeline mic$getRenderPipelineThisPass();

    @Accessor("renderPipelineThisPass")
    void mic$setRenderPipelineThisPass(CloudsRenderPipeline value);
}
