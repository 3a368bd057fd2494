// Stand-in for Voxy's IGetVoxyRenderSystem (not the real class): a level renderer holding a Voxy render system.
package me.cortex.voxy.client.core;

public interface IGetVoxyRenderSystem {
    VoxyRenderSystem getVoxyRenderSystem();
}
