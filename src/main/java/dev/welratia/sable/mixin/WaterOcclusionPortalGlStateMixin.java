/*
 * Wraps the water-occlusion renderer's preRenderTranslucent so that, during portal rendering,
 * OpenGL state it may change is put back. The head hook reads the draw and read framebuffer
 * bindings, cull-face mode and depth-clamp flag into instance fields. The return hook writes those
 * values back and clears the guard. Outside portal rendering both hooks return at once, so the
 * call runs untouched.
 */
package dev.welratia.sable.mixin;

import dev.ryanhcode.sable.render.water_occlusion.WaterOcclusionRenderer;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL32C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Prevents the water-occlusion pass from leaking framebuffer, culling, or depth-clamp state while a portal is
 * being rendered.
 */
@Mixin(value = WaterOcclusionRenderer.class, remap = false)
public abstract class WaterOcclusionPortalGlStateMixin {

    /**
     * Set at entry only while a portal is rendering and cleared by the restore, so a return
     * without a guarded entry restores nothing.
     */
    @Unique
    private boolean welratia$guarded;

    @Unique
    private int welratia$drawFbo;

    @Unique
    private int welratia$readFbo;

    @Unique
    private int welratia$cullFaceMode;

    @Unique
    private boolean welratia$depthClamp;

    @Inject(method = "preRenderTranslucent", at = @At("HEAD"))
    private void welratia$captureGlState(CallbackInfo ci) {
        this.welratia$guarded = PortalRendering.isRendering();
        if (!this.welratia$guarded) {
            return;
        }

        this.welratia$drawFbo = GL11C.glGetInteger(GL30C.GL_DRAW_FRAMEBUFFER_BINDING);
        this.welratia$readFbo = GL11C.glGetInteger(GL30C.GL_READ_FRAMEBUFFER_BINDING);
        this.welratia$cullFaceMode = GL11C.glGetInteger(GL11C.GL_CULL_FACE_MODE);
        this.welratia$depthClamp = GL11C.glIsEnabled(GL32C.GL_DEPTH_CLAMP);
    }

    @Inject(method = "preRenderTranslucent", at = @At("RETURN"))
    private void welratia$restoreGlState(CallbackInfo ci) {
        if (!this.welratia$guarded) {
            return;
        }
        this.welratia$guarded = false;

        // Draw and read targets are restored separately because OpenGL lets them be bound to
        // different framebuffers.
        GL30C.glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, this.welratia$drawFbo);
        GL30C.glBindFramebuffer(GL30C.GL_READ_FRAMEBUFFER, this.welratia$readFbo);
        GL11C.glCullFace(this.welratia$cullFaceMode);

        // Depth clamp is a capability toggled by enable/disable rather than a stored value, so the
        // saved flag picks which call to make.
        if (this.welratia$depthClamp) {
            GL11C.glEnable(GL32C.GL_DEPTH_CLAMP);
        } else {
            GL11C.glDisable(GL32C.GL_DEPTH_CLAMP);
        }
    }
}
