package dev.welratia.sable.mixin;

import net.minecraft.client.renderer.ViewArea;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to {@link ViewArea}'s private {@link Level}.
 */
@Mixin(ViewArea.class)
public interface ViewAreaLevelAccessor {

    /**
     * Mixin generates this getter for ViewArea's private field named level.
     */
    @Accessor("level")
    Level mic$getLevel();
}
