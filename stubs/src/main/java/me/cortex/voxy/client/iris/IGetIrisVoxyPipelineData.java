// Stand-in for Voxy's IGetIrisVoxyPipelineData (not the real class): an Iris pipeline carrying Voxy data.
package me.cortex.voxy.client.iris;

public interface IGetIrisVoxyPipelineData {
    IrisVoxyRenderPipelineData voxy$getPipelineData();
}
