// Stand-in for Sodium's LevelSlice (not the real class): a meshing snapshot of a client level.
package net.caffeinemc.mods.sodium.client.world;

import net.minecraft.client.multiplayer.ClientLevel;

public final class LevelSlice implements net.minecraft.world.level.BlockAndTintGetter {
    private final ClientLevel level;

    public LevelSlice(ClientLevel level) {
        this.level = level;
    }
}
