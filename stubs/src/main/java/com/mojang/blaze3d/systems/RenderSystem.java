// Stand-in for Blaze3D's RenderSystem (not the real class): the render state that shaders read.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static net.minecraft.client.renderer.ShaderInstance shader;
    private static float shaderFogStart;

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
        // the real one sets SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE, ZERO
    }

    public static void enableDepthTest() {
    }

    public static void depthMask(boolean flag) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void setShader(java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static void setShaderFogStart(float start) {
        shaderFogStart = start;
    }

    public static float getShaderFogStart() {
        return shaderFogStart;
    }

    public static void setShaderFogEnd(float end) {
    }
}
