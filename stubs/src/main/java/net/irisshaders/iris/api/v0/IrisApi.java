// Stand-in for Iris's IrisApi (not the real class): the public Iris API entry point.
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.apiimpl.IrisApiV0Impl;

public interface IrisApi {
    IrisApiConfig getConfig();

    static IrisApi getInstance() {
        return IrisApiV0Impl.INSTANCE;
    }

    boolean isShaderPackInUse();

    boolean isRenderingShadowPass();
}
