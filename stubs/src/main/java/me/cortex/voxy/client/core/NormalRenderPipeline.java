// Stand-in for Voxy's NormalRenderPipeline (not the real class): the plain (no shader pack) LOD pipeline.
package me.cortex.voxy.client.core;

import java.util.function.BooleanSupplier;

import me.cortex.voxy.client.core.rendering.hierachical.AsyncNodeManager;
import me.cortex.voxy.client.core.rendering.hierachical.HierarchicalOcclusionTraverser;
import me.cortex.voxy.client.core.rendering.hierachical.NodeCleaner;

public class NormalRenderPipeline extends AbstractRenderPipeline {
    public NormalRenderPipeline(AsyncNodeManager nodeManager, NodeCleaner nodeCleaner,
                                HierarchicalOcclusionTraverser traversal, BooleanSupplier frexSupplier) {
        super(nodeManager, nodeCleaner, traversal, frexSupplier);
    }
}
