// Stand-in for Minecraft's ShaderInstance (not the real class): a loaded core shader program.
package net.minecraft.client.renderer;

public class ShaderInstance {
    /**
     * The name is ignored here; Minecraft's ShaderInstance loads and compiles the named program.
     */
    public ShaderInstance(String name) {
    }
}
