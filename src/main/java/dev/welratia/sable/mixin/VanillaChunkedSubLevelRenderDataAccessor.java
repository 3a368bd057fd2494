package dev.welratia.sable.mixin;

import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to the {@link SectionRenderDispatcher} a Sable sub-level's vanilla render data builds
 * its sections through.
 */
@Mixin(value = VanillaChunkedSubLevelRenderData.class, remap = false)
public interface VanillaChunkedSubLevelRenderDataAccessor {

    @Accessor("sectionRenderDispatcher")
    SectionRenderDispatcher mic$getSectionRenderDispatcher();
}
