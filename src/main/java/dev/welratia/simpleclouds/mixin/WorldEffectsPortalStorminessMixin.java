package dev.welratia.simpleclouds.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.welratia.simpleclouds.PortalCloudState;
import dev.welratia.simpleclouds.PortalStorminess;
import dev.nonamecrackers2.simpleclouds.client.renderer.WorldEffects;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives secondary-world passes their own storminess value through
 * {@link PortalStorminess}; main passes and Vivecraft keep the normal value.
 */
@Mixin(value = WorldEffects.class, remap = false)
public abstract class WorldEffectsPortalStorminessMixin
{
    /**
     * Shadowed so the camera storminess left by renderPost can be read once it returns.
     */
    @Shadow
    private float storminessAtCamera;

    /**
     * Records the storminess sampled at the camera during a secondary-world
     * pass.
     */
    @Inject(method = "renderPost", at = @At("TAIL"))
    private void bsc$samplePortalStorminess(Matrix4f camMat, float partialTick,
                                             double camX, double camY, double camZ,
                                             float rainLevel, CallbackInfo ci)
    {
        if (PortalCloudState.isVivecraftLoaded())
            return;
        if (PortalCloudState.isSecondaryWorldPass())
        {
            // At TAIL, renderPost has already updated storminessAtCamera for this pass.
            PortalStorminess.sample(this.storminessAtCamera);
            return;
        }
    }

    /**
     * During a secondary-world pass, returns the portal's smoothed storminess
     * instead of the main view's.
     */
    @WrapMethod(method = "getStorminessSmoothed")
    private float bsc$portalStorminess(float partialTick,
                                        Operation<Float> original)
    {
        // The original runs first on every path, so its side effects happen even when its result
        // is replaced.
        float mainView = original.call(partialTick);
        if (PortalCloudState.isVivecraftLoaded())
            return mainView;
        if (PortalCloudState.isSecondaryWorldPass())
            return PortalStorminess.smoothed(partialTick, mainView);
        return mainView;
    }
}
