// Stand-in for Minecraft's RegistryAccess (not the real class): access to a level's registries (none are modelled).
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
