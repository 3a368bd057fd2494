package dev.welratia.sodium.mixin;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the private {@code RenderSectionManager.level} (the world being meshed) read-only.
 */
@Mixin(value = RenderSectionManager.class, remap = false)
public interface RenderSectionManagerLevelAccessor {
    /**
     * Mixin generates this getter; with remap off, "level" must match Sodium's field name exactly.
     */
    @Accessor("level")
    ClientLevel mic$getLevel();
}
