// Stand-in for Iris's PipelineManager (not the real class): one pipeline per dimension; the prepared one is current.
package net.irisshaders.iris.pipeline;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;

public class PipelineManager {
    private final Function<NamespacedId, WorldRenderingPipeline> pipelineFactory;
    private final Map<NamespacedId, WorldRenderingPipeline> pipelinesPerDimension = new HashMap<>();
    private WorldRenderingPipeline pipeline = null;

    public PipelineManager(Function<NamespacedId, WorldRenderingPipeline> pipelineFactory) {
        this.pipelineFactory = pipelineFactory;
    }

    public WorldRenderingPipeline preparePipeline(NamespacedId currentDimension) {
        // Unlike Iris, building a new pipeline here resets no frame counter or timer.
        pipeline = pipelinesPerDimension.computeIfAbsent(currentDimension, pipelineFactory);
        return pipeline;
    }

    public WorldRenderingPipeline getPipelineNullable() {
        return pipeline;
    }
}
