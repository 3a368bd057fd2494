// Stand-in for Iris's IrisApiConfig (not the real class): switches shaders on or off through the API.
package net.irisshaders.iris.api.v0;

public interface IrisApiConfig {
    void setShadersEnabledAndApply(boolean enabled);
}
