// Stand-in for Voxy's HierarchicalOcclusionTraverser (not the real class): the LOD traversal handed to a pipeline.
package me.cortex.voxy.client.core.rendering.hierachical;

public class HierarchicalOcclusionTraverser {
}
