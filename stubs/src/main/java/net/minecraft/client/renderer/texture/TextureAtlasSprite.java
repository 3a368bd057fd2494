// Stand-in for Minecraft's TextureAtlasSprite (not the real class): one sprite of a texture atlas (no members modelled).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
