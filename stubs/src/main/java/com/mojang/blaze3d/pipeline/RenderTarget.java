// Stand-in for Blaze3D's RenderTarget (not the real class): a framebuffer with its size.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private boolean stencilEnabled;

    public void enableStencil() {
        this.stencilEnabled = true;
    }

    public boolean isStencilEnabled() {
        return this.stencilEnabled;
    }

    public int viewWidth;
    public int viewHeight;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    private int clearCount;

    public int getColorTextureId() {
        return this.colorTextureId;
    }

    public int getDepthTextureId() {
        return this.depthBufferId;
    }

    /**
     * Blaze3D's clear also clears the colour and depth buffers through GL; this stub only calls
     * the empty bindWrite and counts calls.
     */
    public void clear(boolean clearError) {
        this.bindWrite(true);
        this.clearCount++;
    }

    public int frameBufferId = -1;

    public void bindWrite(boolean setViewport) {
        // the real one binds frameBufferId as GL_FRAMEBUFFER (and sets the viewport)
    }

    public void destroyBuffers() {
        this.frameBufferId = -1;
    }

    public int width;
    public int height;

    public RenderTarget(boolean useDepth) {
    }

    public void resize(int width, int height, boolean clearError) {
        this.width = width;
        this.height = height;
        this.viewWidth = width;
        this.viewHeight = height;
    }
}
