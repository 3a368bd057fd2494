/*
 * Gives get and set access to the private renderSectionManager field of Sodium's world renderer,
 * so callers can read or swap its manager.
 */
package dev.welratia.sodium.mixin;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = SodiumWorldRenderer.class, remap = false)
public interface SodiumWorldRendererManagerAccessor {
    @Accessor("renderSectionManager")
    RenderSectionManager mic$getRenderSectionManager();

    /**
     * Writes the field directly; the renderer is not told of the swap.
     */
    @Accessor("renderSectionManager")
    void mic$setRenderSectionManager(RenderSectionManager manager);
}
