// Stand-in for The Aether's LevelClientHooks (not the real class): dungeon block overlays for creative players.
package com.aetherteam.aether.client.event.hooks;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public class LevelClientHooks {
    /** Player position the overlays were last laid out around (the real class draws overlay quads there). */
    private static BlockPos overlayCenter;

    public static void renderDungeonBlockOverlays(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Camera camera, Frustum frustum, Minecraft minecraft) {
        if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES && minecraft.level != null && minecraft.player != null) {
            overlayCenter = minecraft.player.blockPosition();
        }
    }
}
