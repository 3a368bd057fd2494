// Stand-in for Minecraft's MappedRegistry (not the real class): ids mapped to values, both ways.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    void put(ResourceLocation id, T value) {
        keys.put(value, id);
    }

    @Override
    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }
}
