// Stand-in for Iris's Iris (not the real class): the pipeline manager and the current dimension's id.
package net.irisshaders.iris;

import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;

public class Iris {
    public static final NamespacedId OVERWORLD = new NamespacedId("minecraft", "overworld");

    private static PipelineManager pipelineManager;

    public static PipelineManager getPipelineManager() {
        if (pipelineManager == null) {
            pipelineManager = new PipelineManager(Iris::createPipeline);
        }
        return pipelineManager;
    }

    // the real one builds the shader pack's pipeline for that dimension (or a vanilla one)
    private static WorldRenderingPipeline createPipeline(NamespacedId dimensionId) {
        return new net.irisshaders.iris.pipeline.IrisRenderingPipeline();
    }

    public static NamespacedId getCurrentDimension() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return OVERWORLD;
        }
        ResourceLocation id = level.dimension().location();
        return new NamespacedId(id.getNamespace(), id.getPath());
    }
}
