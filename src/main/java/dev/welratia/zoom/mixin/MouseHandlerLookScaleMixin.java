package dev.welratia.zoom.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.welratia.zoom.ZoomSensitivity;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Scales the mouse turn by {@link ZoomSensitivity#lookFactor()} while CinematicZoom is zoomed in.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerLookScaleMixin {

    @WrapOperation(
            method = "turnPlayer(D)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
    private void mic$scaleTurnWithZoom(LocalPlayer player, double yRot, double xRot, Operation<Void> original) {
        final double factor = ZoomSensitivity.lookFactor();
        original.call(player, yRot * factor, xRot * factor);
    }
}
