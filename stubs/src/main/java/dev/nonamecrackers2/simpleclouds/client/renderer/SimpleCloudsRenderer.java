// Stand-in for Simple Clouds's SimpleCloudsRenderer (not the real class): per-pass fog, culling and pipeline state; runs the render stages.
package dev.nonamecrackers2.simpleclouds.client.renderer;

import dev.nonamecrackers2.simpleclouds.client.mesh.generator.CloudMeshGenerator;
import dev.nonamecrackers2.simpleclouds.client.renderer.pipeline.CloudsRenderPipeline;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.culling.Frustum;

import org.joml.Matrix4f;

public class SimpleCloudsRenderer {
    private static SimpleCloudsRenderer instance;

    private final CloudMeshGenerator meshGenerator;
    private final WorldEffects worldEffects = new WorldEffects();
    private final CloudsRenderPipeline renderPipeline;
    private float fogStart;
    private float fogEnd;
    private Frustum cullFrustum;
    private CloudsRenderPipeline renderPipelineThisPass;

    private SimpleCloudsRenderer(CloudMeshGenerator meshGenerator, CloudsRenderPipeline renderPipeline) {
        this.meshGenerator = meshGenerator;
        this.renderPipeline = renderPipeline;
    }

    public static void initialize(CloudMeshGenerator meshGenerator, CloudsRenderPipeline renderPipeline) {
        instance = new SimpleCloudsRenderer(meshGenerator, renderPipeline);
    }

    public static Optional<SimpleCloudsRenderer> getOptionalInstance() {
        return Optional.ofNullable(instance);
    }

    public CloudMeshGenerator getMeshGenerator() {
        return this.meshGenerator;
    }

    public float[] getCloudColor(float partialTick) {
        float brightness = 1.0F - 0.6F * this.worldEffects.getStorminessSmoothed(partialTick);
        return new float[] { brightness, brightness, brightness };
    }

    public void renderBeforeLevel(Matrix4f projMat, Matrix4f camMat, float partialTick, double camX, double camY, double camZ) {
        this.fogEnd = this.meshGenerator.getCullDistance() * 8.0F;
        this.fogStart = this.fogEnd / 2.0F;
        this.cullFrustum = new Frustum(camMat, projMat);
        this.cullFrustum.prepare(camX, camY, camZ);
        this.renderPipelineThisPass = this.renderPipeline;
    }

    public void renderAfterSky(Matrix4f projMat, Matrix4f camMat, float partialTick, double camX, double camY, double camZ) {
        if (this.renderPipelineThisPass != null)
            this.renderPipelineThisPass.afterSky(this, projMat, camMat, partialTick);
    }

    public void renderBeforeWeather(Matrix4f projMat, Matrix4f camMat, float partialTick, double camX, double camY, double camZ) {
        if (this.renderPipelineThisPass != null)
            this.renderPipelineThisPass.beforeWeather(this, projMat, camMat, partialTick);
    }

    public void renderAfterLevel(Matrix4f projMat, Matrix4f camMat, float partialTick, double camX, double camY, double camZ) {
        if (this.renderPipelineThisPass != null)
            this.renderPipelineThisPass.afterLevel(this, projMat, camMat, partialTick);
        ClientLevel level = Minecraft.getInstance().level;
        float rainLevel = level == null ? 0.0F : level.getRainLevel(partialTick);
        this.worldEffects.renderPost(camMat, partialTick, camX, camY, camZ, rainLevel);
    }

    /**
     * The body is empty in this stub, so no weather is drawn, whereas Simple Clouds draws its own
     * weather here.
     */
    public void renderWeather(LightTexture texture, float partialTick, double camX, double camY, double camZ) {
    }
}
