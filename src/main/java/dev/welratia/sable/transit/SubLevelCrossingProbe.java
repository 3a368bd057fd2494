/*
 * Logs, on each client tick once registered, every live sub-level that sits in the current client
 * level or another loaded level and is found straddling a portal at its logical pose. The levels
 * to scan come from SubLevelClientDimensions.loadedLevelsAround. For each hit,
 * SubLevelStraddleDiagnostics.noteAlways receives the hull id, the level it is in and the
 * dimension last recorded for it. It also receives the portal's id, origin and destination.
 */
package dev.welratia.sable.transit;

import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.welratia.sable.render.SubLevelStraddle;
import dev.welratia.sable.render.SubLevelStraddleDiagnostics;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Development probe ({@code WELRATIA_CROSSING_PROBE}): each client tick, reports every hull in the
 * loaded levels that straddles a portal, with the portal.
 */
public final class SubLevelCrossingProbe {

    private SubLevelCrossingProbe() {
    }

    /**
     * Registers the tick listener.
     */
    public static void register() {
        // Each call adds one more listener, so calling register twice would run tick twice per
        // client tick.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
        ImmersivePortalsSablePatch.LOGGER.warn(
                ImmersivePortalsSablePatch.LOG_PREFIX + "WELRATIA_CROSSING_PROBE is set - hulls straddling portals will be reported.");
    }

    private static void tick() {
        final Minecraft minecraft = Minecraft.getInstance();
        // With no client level loaded there is nothing to scan, so the tick returns at once.
        if (minecraft.level == null) {
            return;
        }
        for (final Level level : SubLevelClientDimensions.loadedLevelsAround(minecraft.level)) {
            if (!(SubLevelContainer.getContainer(level) instanceof final ClientSubLevelContainer container)) {
                continue;
            }
            // Iterates a snapshot of the container's sub-levels rather than the live collection.
            for (final ClientSubLevel subLevel : List.copyOf(container.getAllSubLevels())) {
                // A removed hull is treated as straddling nothing, so it is never reported.
                final Portal portal = subLevel.isRemoved() ? null
                        : SubLevelStraddle.findStraddledPortal(subLevel, subLevel.logicalPose());
                if (portal != null) {
                    // Reported once: the diagnostics skip a message already seen.
                    SubLevelStraddleDiagnostics.noteAlways("probe: hull {} in {} (recorded {}) straddles portal {} at {} -> {} {}",
                            subLevel.getUniqueId(), level.dimension().location(),
                            SubLevelClientDimensions.dimensionOf(subLevel.getUniqueId()),
                            portal.getUUID(), portal.getOriginPos(), portal.getDestDim().location(), portal.getDestPos());
                }
            }
        }
    }
}
