// Stand-in for The Aether's AetherSkyRenderEffects (not the real class): Aether dimension effects with a cached cloud mesh.
package com.aetherteam.aether.client.renderer.level;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public class AetherSkyRenderEffects extends DimensionSpecialEffects {
    private int prevCloudX = Integer.MIN_VALUE;
    private int prevCloudY = Integer.MIN_VALUE;
    private int prevCloudZ = Integer.MIN_VALUE;
    private Vec3 prevCloudColor = Vec3.ZERO;
    /** Set when the cloud mesh has to be rebuilt (the real class rebuilds its vertex buffer). */
    private boolean generateClouds = true;

    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, double camX, double camY, double camZ, Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {
        double cloudX = (camX + (ticks + partialTick) * 0.03F) / 12.0;
        double cloudZ = camZ / 12.0 + 0.33;
        int x = Mth.floor(cloudX);
        int y = Mth.floor((float) (128.0 - camY + 0.33) / 4.0F);
        int z = Mth.floor(cloudZ);
        Vec3 color = level.getCloudColor(partialTick);
        if (x != this.prevCloudX || y != this.prevCloudY || z != this.prevCloudZ || color.distanceToSqr(this.prevCloudColor) > 2.0E-4) {
            this.prevCloudX = x;
            this.prevCloudY = y;
            this.prevCloudZ = z;
            this.prevCloudColor = color;
            this.generateClouds = true;
        }
        return true;
    }
}
