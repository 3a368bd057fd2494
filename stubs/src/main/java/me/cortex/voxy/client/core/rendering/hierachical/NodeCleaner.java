// Stand-in for Voxy's NodeCleaner (not the real class): the LOD node cleaner handed to a pipeline.
package me.cortex.voxy.client.core.rendering.hierachical;

public class NodeCleaner {
}
