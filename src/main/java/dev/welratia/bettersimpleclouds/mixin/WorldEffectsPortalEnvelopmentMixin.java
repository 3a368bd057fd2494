package dev.welratia.bettersimpleclouds.mixin;

import dev.welratia.bettersimpleclouds.PortalEnvelopment;
import dev.welratia.simpleclouds.PortalCloudState;
import dev.nonamecrackers2.simpleclouds.client.renderer.WorldEffects;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Samples the portal envelopment at the camera position at the end of every secondary-pass
 * {@code WorldEffects.renderPost}, so the value follows each rendered frame.
 */
@Mixin(value = WorldEffects.class, remap = false)
public abstract class WorldEffectsPortalEnvelopmentMixin {

    /**
     * TAIL runs after renderPost's own work, and the camX/camY/camZ arguments are the camera of
     * the pass being drawn, not the player's.
     */
    @Inject(method = "renderPost", at = @At("TAIL"))
    private void mic$samplePortalEnvelopment(Matrix4f camMat, float partialTick,
            double camX, double camY, double camZ, float scale, CallbackInfo ci) {
        //No sampling while Vivecraft is loaded.
        if (PortalCloudState.isVivecraftLoaded()) return;
        // Main-pass frames never sample here, so the portal value is only ever fed from portal
        // views.
        if (PortalCloudState.isSecondaryWorldPass()) {
            PortalEnvelopment.sample(camX, camY, camZ);
            return;
        }
    }
}
