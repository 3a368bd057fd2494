// Stand-in for Minecraft's FogRenderer (not the real class): sets the shader fog range for the camera.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.world.level.material.FogType;

public class FogRenderer {
    public static void setupFog(Camera camera, FogRenderer.FogMode fogMode, float farPlaneDistance, boolean shouldCreateFog, float partialTick) {
        // Mob effects such as blindness are not checked here, though Minecraft's fog setup applies
        // them.
        FogType fogType = camera.getFluidInCamera();
        float start;
        float end;
        if (fogType == FogType.LAVA) {
            start = 0.25F;
            end = 1.0F;
        } else if (fogType == FogType.WATER) {
            start = -8.0F;
            end = 96.0F;
        } else if (fogMode == FogRenderer.FogMode.FOG_SKY) {
            start = 0.0F;
            end = farPlaneDistance;
        } else {
            float distance = shouldCreateFog ? farPlaneDistance / 2.0F : farPlaneDistance;
            start = distance - Math.min(distance * 0.1F, 64.0F);
            end = distance;
        }
        RenderSystem.setShaderFogStart(start);
        RenderSystem.setShaderFogEnd(end);
    }

    public enum FogMode {
        FOG_SKY, FOG_TERRAIN
    }
}
