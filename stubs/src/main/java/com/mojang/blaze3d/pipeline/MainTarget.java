// Stand-in for Blaze3D's MainTarget (not the real class): the window's framebuffer.
package com.mojang.blaze3d.pipeline;

public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super(true);
        resize(width, height, false);
    }
}
