package dev.welratia.twilightforest.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.welratia.core.render.PassLevel;
import dev.welratia.twilightforest.PortalProtectionHaze;

import java.util.List;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.client.renderer.TFWeatherRenderer;

/**
 * TF weather effects follow the player instead of the pass: protection boxes are skipped in
 * passes where they don't belong, and the locked-biome scan starts from the pass camera.
 */
@Mixin(value = TFWeatherRenderer.class, remap = false)
public abstract class TFWeatherRendererPortalMixin {
    /**
     * This runs before the boxes are stored. It is not cancellable, so the boxes are still set as
     * usual.
     */
    @Inject(method = "setProtectedBoxes", at = @At("HEAD"))
    private static void mic$recordBoxDimension(List<?> boxes, CallbackInfo ci) {
        PortalProtectionHaze.onProtectedBoxesReceived();
    }

    @Inject(method = "renderLockedStructure", at = @At("HEAD"), cancellable = true)
    private static void mic$skipForeignProtectionBoxes(
            int ticks, float partialTick, LightTexture lightTexture,
            Vec3 camPos, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole locked-structure render for this pass.
        if (PortalProtectionHaze.skipForThisPass()) {
            ci.cancel();
        }
    }

    /** Scans from the pass camera rather than the player in a secondary pass. */
    @ModifyExpressionValue(
            method = "isNearLockedBiome",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;getX()D"))
    private static double mic$scanFromPassCameraX(double playersX) {
        // Only secondary passes move the scan to the pass camera. The main pass keeps the player's
        // X.
        return PassLevel.isSecondaryPass()
                ? PassLevel.cameraPos().x
                : playersX;
    }

    /**
     * This must match the X handling. Otherwise the scan point would mix camera and player
     * coordinates.
     */
    @ModifyExpressionValue(
            method = "isNearLockedBiome",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;getZ()D"))
    private static double mic$scanFromPassCameraZ(double playersZ) {
        return PassLevel.isSecondaryPass()
                ? PassLevel.cameraPos().z
                : playersZ;
    }
}
