// Stand-in for NeoForge's RenderLevelStageEvent (not the real class): fired at each stage of level rendering.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.bus.api.Event;
import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    public PoseStack getPoseStack() {
        return poseStack;
    }

    public Camera getCamera() {
        return camera;
    }

    private final Stage stage;
    private final LevelRenderer levelRenderer;
    private final PoseStack poseStack;
    private final DeltaTracker partialTick;
    private final Camera camera;

    /**
     * This stub drops the model-view and projection matrices, render tick and frustum, which
     * NeoForge keeps behind getters.
     */
    public RenderLevelStageEvent(Stage stage, LevelRenderer levelRenderer, PoseStack poseStack, Matrix4f modelViewMatrix, Matrix4f projectionMatrix, int renderTick, DeltaTracker partialTick, Camera camera, Frustum frustum) {
        this.stage = stage;
        this.levelRenderer = levelRenderer;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public Stage getStage() {
        return stage;
    }

    public DeltaTracker getPartialTick() {
        return partialTick;
    }

    public static class Stage {
        public static final Stage AFTER_ENTITIES = new Stage("neoforge:after_entities");
        public static final Stage AFTER_PARTICLES = new Stage("neoforge:after_particles");
        public static final Stage AFTER_WEATHER = new Stage("neoforge:after_weather");

        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
