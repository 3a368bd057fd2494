package dev.welratia.zoom.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.welratia.WelraTiaConfig;
import dev.welratia.zoom.ZoomSensitivity;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips view bobbing while CinematicZoom is zoomed in and {@code steadyZoomView} is on.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererSteadyZoomMixin {

    @Inject(method = "bobView(Lcom/mojang/blaze3d/vertex/PoseStack;F)V", at = @At("HEAD"), cancellable = true)
    private void mic$steadyZoomView(PoseStack poseStack, float partialTicks, CallbackInfo ci) {
        if (WelraTiaConfig.steadyZoomView() && ZoomSensitivity.isZoomActive()) {
            ci.cancel();
        }
    }
}
