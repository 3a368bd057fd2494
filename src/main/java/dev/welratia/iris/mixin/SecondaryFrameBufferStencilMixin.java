package dev.welratia.iris.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After {@code SecondaryFrameBuffer.prepare}, enables a stencil attachment on
 * {@code fb} when the main render target has one and {@code fb} does not, so
 * both targets share the same depth format.
 */
@Mixin(targets = "qouteall.imm_ptl.core.render.SecondaryFrameBuffer", remap = false)
public abstract class SecondaryFrameBufferStencilMixin {

    @Shadow
    public TextureTarget fb;

    /**
     * Runs at RETURN so it acts on the fb that prepare has just set up; a null fb is left alone.
     */
    @Inject(method = "prepare", at = @At("RETURN"), require = 0)
    private void micip$matchMainDepthFormat(CallbackInfo ci) {
        if (fb == null) return;
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        if (main != null && main.isStencilEnabled() && !fb.isStencilEnabled()) {
            // Stencil is only ever enabled here, never disabled, so fb keeps it even if main later
            // has none.
            fb.enableStencil();
        }
    }
}
