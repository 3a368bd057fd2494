// Stand-in for Minecraft's LevelAccessor (not the real class): read/write access to a level (no members modelled).
package net.minecraft.world.level;

public interface LevelAccessor {
}
