/*
 * Runs at the start of each RenderTarget.clear call and cancels the call when PortalCloudState
 * asks, so the target keeps its current contents.
 */
package dev.welratia.simpleclouds.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import dev.welratia.simpleclouds.PortalCloudState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RenderTarget.class)
public abstract class RenderTargetPortalClearMixin
{
    /**
     * Cancels the clear whenever {@link PortalCloudState} says this target
     * has to be kept.
     */
    @Inject(method = "clear", at = @At("HEAD"), cancellable = true)
    private void mic$keepMainViewDuringPortalClouds(boolean clearError, CallbackInfo ci)
    {
        // The double cast through Object is needed because the compiler sees the mixin class,
        // while at runtime this is the RenderTarget being cleared.
        if (PortalCloudState.shouldSkipMainTargetClear((RenderTarget) (Object) this))
            ci.cancel();
    }
}
