// Stand-in for Blaze3D's GlStateManager (not the real class): cached GL binding state (no GL calls).
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static int readFramebuffer;
    public static int drawFramebuffer;

    public static void _bindTexture(int texture) {
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
        if (target != 0x8CA8) drawFramebuffer = framebuffer; // GL_READ_FRAMEBUFFER
        if (target != 0x8CA9) readFramebuffer = framebuffer; // GL_DRAW_FRAMEBUFFER
    }
}
