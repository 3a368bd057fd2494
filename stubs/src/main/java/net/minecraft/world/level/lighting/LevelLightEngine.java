// Stand-in for Minecraft's LevelLightEngine (not the real class): a level's block and sky light engine (no light modelled).
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
