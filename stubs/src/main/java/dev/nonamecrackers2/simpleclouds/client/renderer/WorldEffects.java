// Stand-in for Simple Clouds's WorldEffects (not the real class): the storminess at the camera.
package dev.nonamecrackers2.simpleclouds.client.renderer;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class WorldEffects {
    private float storminessAtCamera;
    private float storminess;
    private float storminessO;

    public void renderPost(Matrix4f camMat, float partialTick, double camX, double camY, double camZ, float rainLevel) {
        this.storminessAtCamera = Mth.clamp(rainLevel, 0.0F, 1.0F);
    }

    public float getStorminessSmoothed(float partialTick) {
        return Mth.lerp(partialTick, this.storminessO, this.storminess);
    }
}
