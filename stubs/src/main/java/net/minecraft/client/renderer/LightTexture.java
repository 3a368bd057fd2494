// Stand-in for Minecraft's LightTexture (not the real class): the lightmap texture (not modelled).
package net.minecraft.client.renderer;

public class LightTexture {
}
