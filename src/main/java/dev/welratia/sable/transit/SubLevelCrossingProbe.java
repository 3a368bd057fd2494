package dev.welratia.sable.transit;

import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.welratia.sable.render.SubLevelStraddle;
import dev.welratia.sable.render.SubLevelStraddleDiagnostics;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Development probe ({@code WELRATIA_CROSSING_PROBE}): each client tick, reports every hull in the
 * loaded levels that begins or stops straddling a portal, with the portal.
 */
public final class SubLevelCrossingProbe {

    /**
     * Hull id to the portal it straddled on the previous tick.
     */
    private static final Map<UUID, UUID> STRADDLING = new HashMap<>();

    private SubLevelCrossingProbe() {
    }

    /**
     * Registers the tick listener.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
        ImmersivePortalsSablePatch.LOGGER.warn(
                ImmersivePortalsSablePatch.LOG_PREFIX + "WELRATIA_CROSSING_PROBE is set - hulls straddling portals will be reported.");
    }

    private static void tick() {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            STRADDLING.clear();
            return;
        }
        final Map<UUID, UUID> seen = new HashMap<>();
        for (final Level level : SubLevelClientDimensions.loadedLevelsAround(minecraft.level)) {
            if (!(SubLevelContainer.getContainer(level) instanceof final ClientSubLevelContainer container)) {
                continue;
            }
            for (final ClientSubLevel subLevel : List.copyOf(container.getAllSubLevels())) {
                if (subLevel.isRemoved()) {
                    continue;
                }
                final Pose3dc pose = subLevel.logicalPose();
                final Portal portal = SubLevelStraddle.findStraddledPortal(subLevel, pose);
                if (portal == null) {
                    continue;
                }
                seen.put(subLevel.getUniqueId(), portal.getUUID());
                if (!portal.getUUID().equals(STRADDLING.get(subLevel.getUniqueId()))) {
                    SubLevelStraddleDiagnostics.noteAlways(
                            "probe: hull {} in {} (recorded {}) at {} straddles portal {} at {} -> {} {}",
                            subLevel.getUniqueId(), level.dimension().location(),
                            SubLevelClientDimensions.dimensionOf(subLevel.getUniqueId()),
                            String.format("(%.2f, %.2f, %.2f)", pose.position().x(), pose.position().y(), pose.position().z()),
                            portal.getUUID(), portal.getOriginPos(), portal.getDestDim().location(), portal.getDestPos());
                }
            }
        }
        for (final Map.Entry<UUID, UUID> previous : STRADDLING.entrySet()) {
            if (!previous.getValue().equals(seen.get(previous.getKey()))) {
                SubLevelStraddleDiagnostics.noteAlways("probe: hull {} no longer straddles portal {} (tick {})",
                        previous.getKey(), previous.getValue(), minecraft.level.getGameTime());
            }
        }
        STRADDLING.clear();
        STRADDLING.putAll(seen);
    }
}
