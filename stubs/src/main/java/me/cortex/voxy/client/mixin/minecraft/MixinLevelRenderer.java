// Stand-in for Voxy's MixinLevelRenderer (not the real class): a level renderer gets its Voxy render system when its level is set.
package me.cortex.voxy.client.mixin.minecraft;

import me.cortex.voxy.client.core.IGetVoxyRenderSystem;
import me.cortex.voxy.client.core.VoxyRenderSystem;
import me.cortex.voxy.client.core.rendering.section.MDICViewport;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, remap = false)
public class MixinLevelRenderer implements IGetVoxyRenderSystem {
    @Unique
    private VoxyRenderSystem renderer;

    @Inject(method = "setLevel", at = @At("TAIL"))
    private void voxy$createRenderer(ClientLevel level, CallbackInfo ci) {
        this.renderer = level == null ? null : new VoxyRenderSystem(() -> new MDICViewport(0));
    }

    @Override
    public VoxyRenderSystem getVoxyRenderSystem() {
        return this.renderer;
    }
}
