/*
 * After the portal renderer prepares rendering, reads the OpenGL draw framebuffer binding. If it
 * is zero, meaning the default framebuffer, it binds Minecraft's main render target for writing,
 * so later drawing goes there.
 */
package dev.welratia.voxy.mixin;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.render.renderer.RendererUsingFrameBuffer;

@Mixin(value = RendererUsingFrameBuffer.class, remap = false)
public abstract class RendererUsingFrameBufferRebindMixin {
    // Rebind the main render target only when no draw framebuffer is bound
    // after preparing.
    @Inject(method = "prepareRendering", at = @At("RETURN"))
    private void mic$rebindMainTarget(CallbackInfo ci) {
        if (GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING) == 0) {
            // The false argument tells bindWrite not to reset the viewport.
            Minecraft.getInstance().getMainRenderTarget().bindWrite(false);
        }
    }
}
