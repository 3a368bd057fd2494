// Stand-in for Simple Clouds's CloudsRenderPipeline (not the real class): the stages a cloud render pipeline draws.
package dev.nonamecrackers2.simpleclouds.client.renderer.pipeline;

import dev.nonamecrackers2.simpleclouds.client.renderer.SimpleCloudsRenderer;

import org.joml.Matrix4f;

public interface CloudsRenderPipeline {
    void afterSky(SimpleCloudsRenderer renderer, Matrix4f projMat, Matrix4f camMat, float partialTick);

    void beforeWeather(SimpleCloudsRenderer renderer, Matrix4f projMat, Matrix4f camMat, float partialTick);

    void afterLevel(SimpleCloudsRenderer renderer, Matrix4f projMat, Matrix4f camMat, float partialTick);
}
