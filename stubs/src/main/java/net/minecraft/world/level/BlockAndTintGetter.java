// Stand-in for Minecraft's BlockAndTintGetter (not the real class): block, light and tint reads (no members modelled).
package net.minecraft.world.level;

public interface BlockAndTintGetter {
}
