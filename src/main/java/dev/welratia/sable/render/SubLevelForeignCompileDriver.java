/*
 * Runs on each client tick while a level is loaded and the straddle renderer is enabled. It walks
 * every loaded level around the player's level except the player's own, and asks
 * SubLevelStraddleRender to make sure each live sub-level with vanilla chunked render data has its
 * sections compiled. Any throwable during the pass turns the feature off through
 * disableAfterError.
 */
package dev.welratia.sable.render;

import dev.welratia.sable.transit.SubLevelClientDimensions;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Compiles the sections of sub-levels in loaded levels other than the player's, which Sable's own
 * renderer never compiles, so they are ready when drawn through a portal.
 */
public final class SubLevelForeignCompileDriver {

    private SubLevelForeignCompileDriver() {
    }

    /**
     * Registers the tick listener.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
    }

    private static void tick() {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !SubLevelStraddleRender.isEnabled()) {
            return;
        }
        try {
            for (final Level level : SubLevelClientDimensions.loadedLevelsAround(minecraft.level)) {
                if (level == minecraft.level
                        || !(SubLevelContainer.getContainer(level) instanceof final ClientSubLevelContainer container)) {
                    continue;
                }
                // The loop runs over a copy, so changes to the container's sub-levels while
                // sections compile do not touch the iteration.
                for (final ClientSubLevel subLevel : List.copyOf(container.getAllSubLevels())) {
                    if (!subLevel.isRemoved()
                            && subLevel.getRenderData() instanceof final VanillaChunkedSubLevelRenderData chunked) {
                        SubLevelStraddleRender.ensureSectionsCompiled(chunked);
                    }
                }
            }
        } catch (final Throwable t) {
            // Because Throwable is caught, errors such as linkage failures also end in disabling
            // the feature instead of propagating out of the tick listener.
            SubLevelStraddleRender.disableAfterError("compiling foreign sub-level sections", t);
        }
    }
}
