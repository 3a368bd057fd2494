// Stand-in for Sodium's GLRenderDevice (not the real class): tracks managed-code state, hands out command lists.
package net.caffeinemc.mods.sodium.client.gl.device;

public class GLRenderDevice implements RenderDevice {
    private static boolean isActive;

    static void enterManagedCode() {
        if (isActive) throw new IllegalStateException("Already in managed code");
        isActive = true;
    }

    static void exitManagedCode() {
        if (!isActive) throw new IllegalStateException("Not in managed code");
        isActive = false;
    }

    @Override
    public CommandList createCommandList() {
        if (!isActive) throw new IllegalStateException("Tried to access device from unmanaged code!");
        return () -> {};
    }
}
