// Stand-in for Iris's WorldRenderingPipeline (not the real class): the rendering pipeline of one dimension.
package net.irisshaders.iris.pipeline;

public interface WorldRenderingPipeline {
}
