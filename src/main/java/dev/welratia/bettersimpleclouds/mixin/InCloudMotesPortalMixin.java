package dev.welratia.bettersimpleclouds.mixin;

import dev.bettersimpleclouds.immersion.InCloudImmersionPatch;
import dev.welratia.simpleclouds.PortalCloudState;

import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses BSC's in-cloud motes during a portal pass by cancelling its render-stage hook at the head,
 * so the motes stay out of portal views. Skipped when Vivecraft is loaded.
 */
@Mixin(value = InCloudImmersionPatch.class, remap = false)
public abstract class InCloudMotesPortalMixin {

    /**
     * cancellable = true is required for ci.cancel(); Mixin rejects a cancel on a non-cancellable
     * callback.
     */
    @Inject(method = "onRenderStage", at = @At("HEAD"), cancellable = true)
    private void mic$noMotesInPortalViews(RenderLevelStageEvent event, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole onRenderStage body for this event, not only the mote
        // drawing; main passes and Vivecraft sessions run it as usual.
        if (!PortalCloudState.isVivecraftLoaded() && PortalCloudState.isSecondaryWorldPass()) ci.cancel();
    }
}
