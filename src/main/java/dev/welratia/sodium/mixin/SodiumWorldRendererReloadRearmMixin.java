/*
 * Hooks the end of Sodium's world renderer setLevel and reload. Each hook asks SubLevelRenderRearm
 * to re-arm every sub-level, passing a label that names the trigger.
 */
package dev.welratia.sodium.mixin;

import dev.welratia.sable.render.SubLevelRenderRearm;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Re-arms sub-level rendering when Sodium's world renderer switches level or reloads.
 */
@Mixin(value = SodiumWorldRenderer.class, remap = false)
public abstract class SodiumWorldRendererReloadRearmMixin {

    /**
     * At TAIL the re-arm request follows setLevel's own work, so it sees the renderer state the
     * method leaves behind.
     */
    @Inject(method = "setLevel", at = @At("TAIL"))
    private void mic$rearmOnLevelSwitch(CallbackInfo ci) {
        SubLevelRenderRearm.requestAll("sodium world renderer level switch");
    }

    /**
     * Same re-arm request, issued after reload has finished its body.
     */
    @Inject(method = "reload", at = @At("TAIL"))
    private void mic$rearmOnReload(CallbackInfo ci) {
        SubLevelRenderRearm.requestAll("sodium world renderer reload");
    }
}
