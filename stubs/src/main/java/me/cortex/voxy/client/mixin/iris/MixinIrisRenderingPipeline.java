// Stand-in for Voxy's MixinIrisRenderingPipeline (not the real class): a shader pack's pipeline carries Voxy's pipeline data.
package me.cortex.voxy.client.mixin.iris;

import me.cortex.voxy.client.iris.IGetIrisVoxyPipelineData;
import me.cortex.voxy.client.iris.IrisVoxyRenderPipelineData;

import net.irisshaders.iris.pipeline.IrisRenderingPipeline;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = IrisRenderingPipeline.class, remap = false)
public class MixinIrisRenderingPipeline implements IGetIrisVoxyPipelineData {
    @Unique
    private final IrisVoxyRenderPipelineData voxy$pipelineData = new IrisVoxyRenderPipelineData();

    @Override
    public IrisVoxyRenderPipelineData voxy$getPipelineData() {
        return this.voxy$pipelineData;
    }
}
