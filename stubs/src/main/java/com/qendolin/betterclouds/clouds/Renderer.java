// Stand-in for Better Clouds's Renderer (not the real class): prepares the cloud generator and shaders each frame, then renders.
package com.qendolin.betterclouds.clouds;

import com.qendolin.betterclouds.clouds.shaders.ShaderParameters;
import com.qendolin.betterclouds.config.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.joml.Vector3d;

public class Renderer {
    private final Resources res = new Resources();
    private final ChunkedGenerator generator = new ChunkedGenerator();
    private final Config config;
    private final boolean fancy;
    private ClientLevel world;
    private int renderedInstances;

    public Renderer(Config config, boolean fancy) {
        this.config = config;
        this.fancy = fancy;
    }

    public void setWorld(ClientLevel world) {
        this.world = world;
    }

    public void reload(ResourceManager resourceManager) {
        this.res.reloadShaders(resourceManager, new ShaderParameters(this.fancy, this.config.chunkSize));
    }

    private long getCloudTicks(int ticks) {
        return this.world == null ? ticks : this.world.getGameTime();
    }

    public PrepareResult prepare(Matrix4f modelView, Matrix4f projection, int ticks, float partialTick, Vector3d camPos) {
        if (this.world == null)
            return PrepareResult.NO_RENDER;
        ShaderParameters parameters = new ShaderParameters(this.fancy, this.config.chunkSize);
        if (!parameters.equals(this.res.shaderParameters()))
            this.res.reloadShaders(Minecraft.getInstance().getResourceManager(), parameters);
        if (this.res.failedToLoadCritical())
            return PrepareResult.FATAL_ERROR;
        this.generator.reallocateIfStale(this.config, this.fancy);
        long cloudTicks = this.getCloudTicks(ticks);
        this.generator.update(camPos, cloudTicks, ticks, partialTick, this.config, this.config.cloudiness);
        this.generator.generate();
        this.generator.swap();
        return PrepareResult.RENDER;
    }

    public void render(int ticks, float partialTick, Vector3d camPos, Vector3d frustumPos, Frustum frustum) {
        this.renderedInstances = this.res.failedToLoadCritical() ? 0 : this.generator.instanceCount();
    }

    public enum PrepareResult {
        NO_RENDER, RENDER, FATAL_ERROR
    }
}
