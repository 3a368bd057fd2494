package dev.welratia.sodium.mixin;

import net.caffeinemc.mods.sodium.client.world.LevelSlice;
import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes Sodium's private {@code LevelSlice.level} field (its world-meshing
 * {@code ClientLevel}) read-only.
 */
@Mixin(value = LevelSlice.class, remap = false)
public interface LevelSliceLevelAccessor {
    /**
     * Mixin generates this getter; with remap off, "level" must match Sodium's field name exactly.
     */
    @Accessor("level")
    ClientLevel mic$getLevel();
}
