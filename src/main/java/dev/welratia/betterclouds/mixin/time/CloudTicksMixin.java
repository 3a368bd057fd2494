/*
 * Routes the Better Clouds renderer's cloud tick count through CloudClock: the value returned by
 * getCloudTicks inside prepare is replaced by CloudClock.smooth, and setWorld triggers
 * CloudClock.reset.
 */
package dev.welratia.betterclouds.mixin.time;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.qendolin.betterclouds.clouds.Renderer;

import dev.welratia.betterclouds.CloudClock;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Smooth out cloud time-skips, see {@link CloudClock}.
 */
@Mixin(value = Renderer.class, remap = false)
public abstract class CloudTicksMixin {
    /**
     * With require = 0 the mixin still applies if prepare has no getCloudTicks call, and ticks
     * then pass through unsmoothed.
     */
    @ModifyExpressionValue(
            method = "prepare",
            at = @At(value = "INVOKE", target = "Lcom/qendolin/betterclouds/clouds/Renderer;getCloudTicks(I)J"),
            require = 0)
    private long welratia$smoothTimeSkips(long raw) {
        return CloudClock.smooth(raw);
    }

    /** Resets the cloud clock when the renderer's world changes. */
    @Inject(method = "setWorld", at = @At("HEAD"))
    private void welratia$resetClockOnWorldChange(ClientLevel world, CallbackInfo ci) {
        // Runs at HEAD, so the reset happens before the renderer's own setWorld body.
        CloudClock.reset();
    }
}
