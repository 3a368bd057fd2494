// Stand-in for Minecraft's GameRenderer (not the real class): renders a frame from the main camera.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class GameRenderer {
    private void bobView(PoseStack poseStack, float partialTicks) {
        if (this.minecraft.cameraEntity instanceof Player player) {
            float walked = -(player.walkDist + (player.walkDist - player.walkDistO) * partialTicks);
            float bob = player.oBob + (player.bob - player.oBob) * partialTicks;
            // Only the sideways and vertical sway is applied here; vanilla also rolls and pitches
            // the view with the bob.
            poseStack.translate((float) Math.sin(walked * Math.PI) * bob * 0.5F,
                -Math.abs((float) Math.cos(walked * Math.PI) * bob), 0.0F);
        }
    }

    private static ShaderInstance positionColorShader = new ShaderInstance("position_color");

    public static ShaderInstance getPositionColorShader() {
        return positionColorShader;
    }

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }
}
