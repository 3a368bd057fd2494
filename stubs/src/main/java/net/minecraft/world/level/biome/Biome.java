// Stand-in for Minecraft's Biome (not the real class): a biome's settings (none are modelled).
package net.minecraft.world.level.biome;

public final class Biome {
}
