// Stand-in for Iris's IrisRenderingPipeline (not the real class): the shader pack's rendering pipeline of one dimension.
package net.irisshaders.iris.pipeline;

public class IrisRenderingPipeline implements WorldRenderingPipeline {
}
