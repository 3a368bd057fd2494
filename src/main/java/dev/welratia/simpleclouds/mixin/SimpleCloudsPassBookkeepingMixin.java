package dev.welratia.simpleclouds.mixin;

import dev.welratia.simpleclouds.PortalCloudState;
import dev.nonamecrackers2.simpleclouds.client.renderer.SimpleCloudsRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Per-pass bookkeeping at the start of every {@code renderBeforeLevel}:
 * records secondary-world passes and saves this renderer's state for them,
 * or signals the start of a main pass. Skipped when Vivecraft is loaded.
 */
@Mixin(value = SimpleCloudsRenderer.class,
        remap = false)
public abstract class SimpleCloudsPassBookkeepingMixin
{
    /**
     * HEAD runs before any of the original body, so the state pushed is what the renderer held
     * before this pass changes it.
     */
    @Inject(method = "renderBeforeLevel", at = @At("HEAD"))
    private void bsc$passBookkeeping(CallbackInfo ci)
    {
        // With Vivecraft loaded, no pass is noted, no state is pushed and no main pass is
        // signalled.
        if (PortalCloudState.isVivecraftLoaded())
            return;
        // Secondary-world pass: note it and push this renderer's per-pass
        // state, popped again after renderAfterLevel.
        if (PortalCloudState.isSecondaryWorldPass())
        {
            PortalCloudState.notePortalPass();
            // Each push must be matched by the popPerPassState in renderAfterLevel for the same
            // pass.
            PortalCloudState.pushPerPassState(this);
            // Returning here keeps a secondary pass from also counting as the start of a main
            // pass.
            return;
        }

        // Main pass.
        PortalCloudState.onMainPassBegin();
    }
}
