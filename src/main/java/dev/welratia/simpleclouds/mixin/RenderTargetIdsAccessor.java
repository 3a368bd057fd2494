package dev.welratia.simpleclouds.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Direct access to a render target's color texture and depth buffer GL ids.
 */
@Mixin(RenderTarget.class)
public interface RenderTargetIdsAccessor
{
    /**
     * Each getter/setter pair maps onto one field. Setting an id only changes the field; no GL
     * object is created or deleted here.
     */
    @Accessor("colorTextureId")
    int mic$getColorTextureId();

    @Accessor("colorTextureId")
    void mic$setColorTextureId(int id);

    @Accessor("depthBufferId")
    int mic$getDepthBufferId();

    @Accessor("depthBufferId")
    void mic$setDepthBufferId(int id);
}
