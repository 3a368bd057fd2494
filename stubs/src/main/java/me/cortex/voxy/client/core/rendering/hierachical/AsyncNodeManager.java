// Stand-in for Voxy's AsyncNodeManager (not the real class): the LOD node manager handed to a pipeline.
package me.cortex.voxy.client.core.rendering.hierachical;

public class AsyncNodeManager {
}
