// Stand-in for Voxy's RenderPipelineFactory (not the real class): picks the Iris or the plain LOD pipeline.
package me.cortex.voxy.client.core;

import java.util.function.BooleanSupplier;

import me.cortex.voxy.client.core.rendering.hierachical.AsyncNodeManager;
import me.cortex.voxy.client.core.rendering.hierachical.HierarchicalOcclusionTraverser;
import me.cortex.voxy.client.core.rendering.hierachical.NodeCleaner;
import me.cortex.voxy.client.core.util.IrisUtil;
import me.cortex.voxy.client.iris.IGetIrisVoxyPipelineData;
import me.cortex.voxy.client.iris.IrisVoxyRenderPipelineData;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;

public class RenderPipelineFactory {
    public static AbstractRenderPipeline createPipeline(AsyncNodeManager nodeManager, NodeCleaner nodeCleaner,
                                                        HierarchicalOcclusionTraverser traversal, BooleanSupplier frexSupplier) {
        AbstractRenderPipeline pipeline = null;
        if (IrisUtil.IRIS_INSTALLED) {
            pipeline = createIrisPipeline(nodeManager, nodeCleaner, traversal, frexSupplier);
        }
        if (pipeline == null) {
            pipeline = new NormalRenderPipeline(nodeManager, nodeCleaner, traversal, frexSupplier);
        }
        return pipeline;
    }

    private static AbstractRenderPipeline createIrisPipeline(AsyncNodeManager nodeManager, NodeCleaner nodeCleaner,
                                                             HierarchicalOcclusionTraverser traversal, BooleanSupplier frexSupplier) {
        WorldRenderingPipeline irisPipe = Iris.getPipelineManager().getPipelineNullable();
        if (irisPipe instanceof IGetIrisVoxyPipelineData holder) {
            IrisVoxyRenderPipelineData data = holder.voxy$getPipelineData();
            if (data == null) {
                return null;
            }
            try {
                return new IrisVoxyRenderPipeline(data, nodeManager, nodeCleaner, traversal, frexSupplier);
            } catch (RuntimeException e) {
                IrisUtil.disableIrisShaders();
                return null;
            }
        }
        return null;
    }
}
