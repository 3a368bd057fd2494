// Stand-in for Better Clouds's Resources (not the real class): the cloud shaders and whether their loading failed.
package com.qendolin.betterclouds.clouds;

import com.qendolin.betterclouds.clouds.shaders.ShaderParameters;

import net.minecraft.server.packs.resources.ResourceManager;

public class Resources {
    private ShaderParameters shaderParameters;
    private boolean failedToLoadCritical;

    public ShaderParameters shaderParameters() {
        return this.shaderParameters;
    }

    public boolean failedToLoadCritical() {
        return this.failedToLoadCritical;
    }

    public void reloadShaders(ResourceManager manager, ShaderParameters parameters) {
        this.shaderParameters = parameters;
        this.failedToLoadCritical = manager == null;
    }
}
