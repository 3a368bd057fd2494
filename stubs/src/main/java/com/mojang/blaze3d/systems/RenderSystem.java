// Stand-in for Blaze3D's RenderSystem (not the real class): the render state that shaders read.
package com.mojang.blaze3d.systems;

public class RenderSystem {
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
