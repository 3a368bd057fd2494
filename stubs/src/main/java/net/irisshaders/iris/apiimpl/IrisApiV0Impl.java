// Stand-in for Iris's IrisApiV0Impl (not the real class): answers the API from the loaded pack and the shadow pass state.
package net.irisshaders.iris.apiimpl;

import net.irisshaders.iris.api.v0.IrisApiConfig;
import net.irisshaders.iris.api.v0.IrisApi;

public class IrisApiV0Impl implements IrisApi {
    // turning shaders off unloads the pack, as the real apply (a reload without shaders) does
    private final IrisApiConfig config = new IrisApiConfig() {
        @Override
        public void setShadersEnabledAndApply(boolean enabled) {
            if (!enabled) {
                currentPackName = null;
            }
        }
    };

    @Override
    public IrisApiConfig getConfig() {
        return config;
    }

    public static final IrisApiV0Impl INSTANCE = new IrisApiV0Impl();

    private String currentPackName;
    private boolean renderingShadowPass;

    @Override
    public boolean isShaderPackInUse() {
        return currentPackName != null;
    }

    @Override
    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }
}
