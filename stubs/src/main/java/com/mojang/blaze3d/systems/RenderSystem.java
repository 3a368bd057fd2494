// Stand-in for Blaze3D's RenderSystem (not the real class): the render state that shaders read.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static boolean blend;
    private static boolean depthTest;
    private static boolean depthMask = true;
    private static boolean cull = true;
    private static net.minecraft.client.renderer.ShaderInstance shader;

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        // the real one sets SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE, ZERO
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void depthMask(boolean flag) {
        depthMask = flag;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void setShader(java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> supplier) {
        shader = supplier.get();
    }

    private static float shaderFogStart;
    private static float shaderFogEnd = 1.0F;

    public static void setShaderFogStart(float start) {
        shaderFogStart = start;
    }

    public static float getShaderFogStart() {
        return shaderFogStart;
    }

    public static void setShaderFogEnd(float end) {
        shaderFogEnd = end;
    }

    public static float getShaderFogEnd() {
        return shaderFogEnd;
    }
}
