package dev.welratia.twilightforest.mixin;

import dev.welratia.twilightforest.PortalFog;

import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.client.event.FogHandler;

/**
 * Fog that follows the portal: FogHandler's fog rendering is replaced by the pass-aware fog,
 * and the patched fog state is dropped when its level unloads.
 */
@Mixin(value = FogHandler.class, remap = false)
public abstract class FogHandlerPortalMixin {

    @Inject(method = "renderFog", at = @At("HEAD"), cancellable = true)
    private static void mic$fogForThisPass(ViewportEvent.RenderFog event, CallbackInfo ci) {
        PortalFog.apply(event);
        // Cancelling at HEAD means FogHandler's own fog code never runs, so PortalFog.apply is the
        // only fog set for this event.
        ci.cancel();
    }

    /**
     * This is not cancellable, so the original unloadFog still runs after the patched state is
     * dropped.
     */
    @Inject(method = "unloadFog", at = @At("HEAD"))
    private static void mic$dropPatchedFogState(
            LevelEvent.Unload event, CallbackInfo ci) {
        PortalFog.onLevelUnload(event.getLevel());
    }
}
