// Stand-in for Sodium's RenderDevice (not the real interface): the GL device, usable only inside managed code.
package net.caffeinemc.mods.sodium.client.gl.device;

public interface RenderDevice {
    RenderDevice INSTANCE = new GLRenderDevice();

    static void enterManagedCode() {
        GLRenderDevice.enterManagedCode();
    }

    static void exitManagedCode() {
        GLRenderDevice.exitManagedCode();
    }

    CommandList createCommandList();
}
