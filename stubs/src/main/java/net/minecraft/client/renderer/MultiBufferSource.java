// Stand-in for Minecraft's MultiBufferSource (not the real class): hands out vertex buffers per render type.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
