// Stand-in for Voxy's IrisVoxyRenderPipelineData (not the real class): a shader pipeline's Voxy data and its bound pipeline.
package me.cortex.voxy.client.iris;

import me.cortex.voxy.client.core.IrisVoxyRenderPipeline;

public class IrisVoxyRenderPipelineData {
    public IrisVoxyRenderPipeline thePipeline;
}
