// Stand-in for Minecraft's RegistryAccess (not the real class): access to a level's registries (none are modelled).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
