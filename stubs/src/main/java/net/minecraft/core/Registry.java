// Stand-in for Minecraft's Registry (not the real class): a keyed collection of game objects.
package net.minecraft.core;

public interface Registry<T> {
}
