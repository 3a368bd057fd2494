/*
 * Mirrors each real hull that straddles a portal with a ghost hull in the portal's destination
 * level, keyed by the real hull's id. Each server tick rebuilds the set of live straddles. Every
 * present, non-ghost hull is tested against nearby portals. A ghost is spawned on the first tick
 * of a straddle and moved to the mapped pose on later ticks. It is removed once the portal
 * changes, the ghost was removed, or the straddle ends. STRADDLES and GHOST_IDS are shared state
 * kept in step by spawnGhost and removeGhost, and other classes read them through straddleOf,
 * straddles and isGhost. register must run for any of this to happen.
 */
package dev.welratia.sable.transit;

import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * While a hull straddles a portal, keeps a ghost hull (a kinematic copy with the same blocks) in
 * the portal's destination level at the portal-mapped pose, following the real hull every tick,
 * so the part beyond the doorway is there on the far side. The ghost goes when the straddle ends,
 * the hull crosses or the server stops (before its last save).
 */
public final class SubLevelGhostBodies {

    /** A hull straddling {@code portal} and its ghost beyond it. */
    record Straddle(ServerSubLevel real, ServerSubLevel ghost, Portal portal) {
    }

    /** Real hull id to its straddle. */
    private static final Map<UUID, Straddle> STRADDLES = new HashMap<>();
    /**
     * Ids of the ghosts now alive; isGhost reads it so the tick loops here and in the portal
     * transit skip ghosts instead of treating them as real hulls.
     */
    private static final Set<UUID> GHOST_IDS = new HashSet<>();

    private SubLevelGhostBodies() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(SubLevelGhostBodies::onServerTick);
        // removeGhost drops each ghost's id from GHOST_IDS as well, so after this both maps are
        // empty.
        NeoForge.EVENT_BUS.addListener((final ServerStoppingEvent event) -> {
            STRADDLES.values().forEach(SubLevelGhostBodies::removeGhost);
            STRADDLES.clear();
        });
    }

    public static boolean isGhost(final SubLevel subLevel) {
        return GHOST_IDS.contains(subLevel.getUniqueId());
    }

    /** The straddle of this real hull, or null when it straddles no portal. */
    static Straddle straddleOf(final SubLevel real) {
        return STRADDLES.get(real.getUniqueId());
    }

    /**
     * This is the map's live values view, not a copy, so callers see every change a later tick
     * makes.
     */
    static Collection<Straddle> straddles() {
        return STRADDLES.values();
    }

    private static void onServerTick(final ServerTickEvent.Post event) {
        final MinecraftServer server = event.getServer();
        // Ids of real hulls that still straddle a portal this tick; any stored straddle whose key
        // is missing from it is torn down after the scan.
        final Set<UUID> live = new HashSet<>();
        for (final ServerLevel level : server.getAllLevels()) {
            if (!(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container)) {
                continue;
            }
            // A snapshot, so spawnGhost can allocate into this same container (a portal leading
            // back into this level) without changing the collection being walked.
            for (final SubLevel subLevel : List.copyOf(container.getAllSubLevels())) {
                // Ghosts are skipped, or a ghost standing near a portal in the destination could
                // spawn a ghost of its own.
                if (!(subLevel instanceof ServerSubLevel real) || real.isRemoved() || isGhost(real)) {
                    continue;
                }
                final Portal portal = SubLevelPortalTransit.findStraddledPortal(level, real);
                Straddle straddle = STRADDLES.get(real.getUniqueId());
                // When the portal differs from the stored one (including none at all) or the ghost
                // was removed elsewhere, the old ghost goes; clearing straddle lets a new ghost
                // for the new portal spawn below in the same tick.
                if (straddle != null && (portal != straddle.portal() || straddle.ghost().isRemoved())) {
                    removeGhost(STRADDLES.remove(real.getUniqueId()));
                    straddle = null;
                }
                if (portal == null) {
                    continue;
                }
                final Pose3d mapped = SubLevelPortalTransit.mappedPose(portal, real.logicalPose());
                if (straddle == null) {
                    straddle = spawnGhost(server, real, portal, mapped);
                    // No destination level or no server container there: the hull stays out of
                    // live and out of STRADDLES, and spawning is tried again next tick.
                    if (straddle == null) {
                        continue;
                    }
                } else {
                    // The ghost's pose is updated in place, and updateBoundingBox then refreshes
                    // its bounds for the new pose.
                    straddle.ghost().logicalPose().position().set(mapped.position());
                    straddle.ghost().logicalPose().orientation().set(mapped.orientation());
                    straddle.ghost().updateBoundingBox();
                }
                live.add(real.getUniqueId());
            }
        }
        // Iterator removal lets the map shrink during the walk; a hull removed by crossing is
        // skipped above, never reaches live, and so loses its ghost here.
        final Iterator<Map.Entry<UUID, Straddle>> iterator = STRADDLES.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<UUID, Straddle> entry = iterator.next();
            if (!live.contains(entry.getKey())) {
                iterator.remove();
                removeGhost(entry.getValue());
            }
        }
    }

    private static Straddle spawnGhost(final MinecraftServer server, final ServerSubLevel real, final Portal portal, final Pose3d mapped) {
        final ServerLevel destination = server.getLevel(portal.getDestDim());
        if (destination == null || !(SubLevelContainer.getContainer(destination) instanceof ServerSubLevelContainer container)) {
            return null;
        }
        // The ghost gets its own new id at the mapped pose; copyBlocks then fills its plot and
        // sets its bounds.
        final ServerSubLevel ghost = (ServerSubLevel) container.allocateNewSubLevel(mapped);
        SubLevelPortalTransit.copyBlocks(real, ghost);
        // The id is registered before the next tick, so that tick's loop already skips the ghost.
        GHOST_IDS.add(ghost.getUniqueId());
        final Straddle straddle = new Straddle(real, ghost, portal);
        STRADDLES.put(real.getUniqueId(), straddle);
        ImmersivePortalsSablePatch.LOGGER.info(ImmersivePortalsSablePatch.LOG_PREFIX
                        + "hull {} straddles portal {} - ghost {} stands in {}.",
                real.getUniqueId(), portal.getUUID(), ghost.getUniqueId(), destination.dimension().location());
        return straddle;
    }

    private static void removeGhost(final Straddle straddle) {
        final ServerSubLevel ghost = straddle.ghost();
        GHOST_IDS.remove(ghost.getUniqueId());
        // The container removal is skipped when the ghost is already removed, for instance when a
        // tick found it removed and is replacing it.
        if (!ghost.isRemoved() && SubLevelContainer.getContainer(ghost.getLevel()) instanceof ServerSubLevelContainer container) {
            container.removeSubLevel(ghost, SubLevelRemovalReason.REMOVED);
        }
        ImmersivePortalsSablePatch.LOGGER.info(ImmersivePortalsSablePatch.LOG_PREFIX
                + "hull {} no longer straddles portal {} - ghost {} removed.",
                straddle.real().getUniqueId(), straddle.portal().getUUID(), ghost.getUniqueId());
    }
}
