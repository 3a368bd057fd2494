// Stand-in for Voxy's AbstractRenderPipeline (not the real class): base of the LOD shading pipelines.
package me.cortex.voxy.client.core;

import java.util.function.BooleanSupplier;

import me.cortex.voxy.client.core.rendering.hierachical.AsyncNodeManager;
import me.cortex.voxy.client.core.rendering.hierachical.HierarchicalOcclusionTraverser;
import me.cortex.voxy.client.core.rendering.hierachical.NodeCleaner;

public abstract class AbstractRenderPipeline {
    protected AbstractRenderPipeline(AsyncNodeManager nodeManager, NodeCleaner nodeCleaner,
                                     HierarchicalOcclusionTraverser traversal, BooleanSupplier frexSupplier) {
    }
}
