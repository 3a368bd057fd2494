/*
 * Intercepts two Immersive Portals render-target copy helpers at their start and queries each
 * side's texture internal format. Only when the formats differ does it replace the copy with its
 * own GL path and cancel the original. Each helper saves the GL bindings it changes and restores
 * them afterwards, so surrounding rendering sees the same state. Two static flags limit the log to
 * once per mismatch kind.
 */
package dev.welratia.iris.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Avoid OpenGL copy operations that require matching texture internal formats.
 *
 * <p>{@code IPIrisHelper.newCopyDepthStencil} and {@code IPIrisHelper.copyColor}
 * copy between two render targets. This mixin checks the actual GL texture
 * formats at the call site and, only when they differ, copies colour by a
 * framebuffer blit and depth by {@code glCopyTexSubImage2D}, which converts
 * between depth formats where a depth blit must match them.
 * The original copy path remains untouched when the formats match.</p>
 */
@Mixin(targets = "qouteall.imm_ptl.core.compat.iris_compatibility.IPIrisHelper", remap = false)
public abstract class IPIrisHelperBlitCopyMixin {

    private static final Logger micip$LOG = LoggerFactory.getLogger("welratia/iris");

    private static boolean micip$loggedDepth = false;
    private static boolean micip$loggedColor = false;

    /**
     * Reads the internal format of mip level 0 by temporarily binding the texture to
     * GL_TEXTURE_2D, then rebinds whatever was bound before, so the caller's texture state is
     * unchanged.
     */
    private static int micip$internalFormat(int textureId) {
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GlStateManager._bindTexture(textureId);
        int format = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
        GlStateManager._bindTexture(previous);
        return format;
    }

    private static void micip$blit(RenderTarget from, RenderTarget to, int mask) {
        int prevRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int prevDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, from.frameBufferId);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, to.frameBufferId);
        // Stretches the whole source rectangle onto the whole destination with nearest filtering,
        // so differing sizes are scaled rather than cropped; for example, 1920x1080 into 960x540
        // samples roughly every other pixel.
        GL30.glBlitFramebuffer(0, 0, from.width, from.height, 0, 0, to.width, to.height, mask, GL11.GL_NEAREST);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevRead);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, prevDraw);
    }

    private static void micip$copyDepth(RenderTarget from, RenderTarget to) {
        int prevRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int prevTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, from.frameBufferId);
        GlStateManager._bindTexture(to.getDepthTextureId());
        // Copies from the bound read framebuffer into the depth texture bound to GL_TEXTURE_2D at
        // offset 0,0. The size is clamped to the smaller of the two targets, so 1920x1080 into
        // 1280x720 copies only a 1280x720 region starting at the origin.
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0,
                Math.min(from.width, to.width), Math.min(from.height, to.height));
        GlStateManager._bindTexture(prevTexture);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevRead);
    }

    @Inject(method = "newCopyDepthStencil", at = @At("HEAD"), cancellable = true)
    private static void micip$depthByTexCopyWhenFormatsDiffer(RenderTarget from, RenderTarget to, CallbackInfo ci) {
        int fromFormat = micip$internalFormat(from.getDepthTextureId());
        int toFormat = micip$internalFormat(to.getDepthTextureId());
        // With equal formats the callback stays uncancelled, so Immersive Portals' own copy runs.
        if (fromFormat == toFormat) {
            return;
        }
        if (!micip$loggedDepth) {
            micip$loggedDepth = true;
            micip$LOG.info("[Make it Compatible] Immersive Portals x Iris: depth formats differ (0x{} vs 0x{}); "
                    + "copying depth by glCopyTexSubImage2D instead of glCopyImageSubData.",
                    Integer.toHexString(fromFormat), Integer.toHexString(toFormat));
        }
        micip$copyDepth(from, to);
        // Cancelling skips the original body, which would otherwise repeat the copy.
        ci.cancel();
    }

    @Inject(method = "copyColor", at = @At("HEAD"), cancellable = true)
    private static void micip$colorByBlitWhenFormatsDiffer(RenderTarget from, RenderTarget to, CallbackInfo ci) {
        int fromFormat = micip$internalFormat(from.getColorTextureId());
        int toFormat = micip$internalFormat(to.getColorTextureId());
        if (fromFormat == toFormat) {
            return;
        }
        if (!micip$loggedColor) {
            micip$loggedColor = true;
            micip$LOG.info("[Make it Compatible] Immersive Portals x Iris: colour formats differ (0x{} vs 0x{}); "
                    + "copying colour by framebuffer blit instead of glCopyImageSubData.",
                    Integer.toHexString(fromFormat), Integer.toHexString(toFormat));
        }
        // Only the colour bit is blitted, so the destination's depth and stencil are left as they
        // were.
        micip$blit(from, to, GL11.GL_COLOR_BUFFER_BIT);
        ci.cancel();
    }
}
