package dev.welratia.sable.render;

import dev.welratia.sable.DeferredSubLevelRenderData;
import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.welratia.sable.transit.SubLevelClientDimensions;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Re-arms sub-level rendering after a renderer reload.
 *
 * <p>A reload is noted through {@link #requestAll(String)} and handled on the next client tick:</p>
 *
 * <ul>
 *   <li>the foreign sky light is told about the reload;</li>
 *   <li>every client sub-level in the loaded levels around the player re-runs
 *       {@code updateRenderData} and is noted for a full recompile. A sub-level whose update
 *       throws is handed to {@link DeferredSubLevelRenderData} to be retried later.</li>
 * </ul>
 */
public final class SubLevelRenderRearm {

    /**
     * Volatile so a request made on another thread is seen by the next tick. Only the latest
     * reason is kept, so several requests before one tick collapse into a single rebuild.
     */
    private static volatile String pendingReason;

    private SubLevelRenderRearm() {
    }

    /**
     * Registers the tick listener.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
    }

    /**
     * Notes that everything drawn so far is stale. Safe to call from any thread.
     *
     * @param reason what happened, for the log
     */
    public static void requestAll(final String reason) {
        SubLevelRenderRearm.pendingReason = reason;
    }

    private static void tick() {
        final String reason = SubLevelRenderRearm.pendingReason;
        if (reason == null) {
            return;
        }
        // Cleared before the level check, so a request made while no level is loaded is dropped,
        // not carried over.
        SubLevelRenderRearm.pendingReason = null;

        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        // Refresh the foreign sky light before the hulls rebuild against it.
        SubLevelForeignSkyLight.onRendererReload();

        int hulls = 0;
        for (final Level housing : SubLevelClientDimensions.loadedLevelsAround(minecraft.level)) {
            if (SubLevelContainer.getContainer(housing) instanceof final ClientSubLevelContainer container) {
                // Iterates over a snapshot so the loop is unaffected if the container's collection
                // changes while render data is rebuilt or retried.
                for (final var iterator = List.copyOf(container.getAllSubLevels()).iterator(); iterator
                        .hasNext();) {
                    final ClientSubLevel subLevel = iterator.next();
                    if (subLevel.isRemoved()) {
                        continue;
                    }
                    try {
                        subLevel.updateRenderData();
                        // Reached only if updateRenderData returned normally, so a failed
                        // sub-level is neither noted for a full recompile nor counted.
                        SubLevelForeignSkyLight.noteFullRecompile(subLevel.getUniqueId());
                        // Catching Throwable keeps one failing sub-level from stopping the rest of
                        // the loop.
                        hulls++;
                    } catch (final Throwable t) {
                        // Leave the sub-level to be retried later through the deferred render data.
                        DeferredSubLevelRenderData.retryLater(subLevel);
                    }
                }
            }
        }

        // Nothing is logged when no sub-level was rebuilt, including when every update failed.
        if (hulls > 0) {
            ImmersivePortalsSablePatch.LOGGER.info(
                    "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] renderer reload ({}): "
                            + "rebuilt render data for {} hull(s) against the live dispatcher.",
                    reason, hulls);
        }
    }
}
