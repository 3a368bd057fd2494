// Stand-in for Voxy's IrisUtil (not the real class): whether Iris is installed and a shader pack is on.
package me.cortex.voxy.client.core.util;

import net.irisshaders.iris.api.v0.IrisApi;
import net.neoforged.fml.loading.LoadingModList;

public class IrisUtil {
    public static final boolean IRIS_INSTALLED = LoadingModList.get().getModFileById("iris") != null;

    public static boolean irisShaderPackEnabled() {
        return IRIS_INSTALLED && IrisApi.getInstance().isShaderPackInUse();
    }

    public static void disableIrisShaders() {
        if (IRIS_INSTALLED) {
            IrisApi.getInstance().getConfig().setShadersEnabledAndApply(false);
        }
    }
}
