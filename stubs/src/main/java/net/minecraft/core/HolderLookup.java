// Stand-in for Minecraft's HolderLookup (not the real interface): registry lookups; only its Provider is passed on.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
