/*
 * Keeps on the client the portal bindings and reverse-portal marks that arrive through the handle
 * methods. On each client tick it re-places every bound portal found in the client worlds from its
 * sub-level's render pose, using the same place routine as the server. Marked reverse portals are
 * skipped, and a sub-level's marks are dropped once no binding for it is left.
 */
package dev.welratia.sable.mount;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.portal.Portal;

/**
 * Client side of {@link SubLevelMountedPortals}: keeps the bindings the server sent and, each
 * client tick, moves every bound portal with its sub-level's render pose. Reverse portals of
 * mounted ones are marked and never moved.
 */
public final class SubLevelMountedPortalsClient {

    /** Bound portal id -> binding. */
    private static final Map<UUID, MountedPortalBindingPayload> BINDINGS = new HashMap<>();
    /** Reverse portal id -> sub-level its partner is mounted on. */
    private static final Map<UUID, UUID> REVERSE_MARKS = new HashMap<>();

    private SubLevelMountedPortalsClient() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
    }

    public static void handle(MountedPortalBindingPayload payload) {
        // A later binding for the same portal replaces the earlier one.
        BINDINGS.put(payload.portalId(), payload);
    }

    /** The sub-level the portal is bound to, or null. */
    public static UUID boundSubLevel(UUID portalId) {
        final MountedPortalBindingPayload binding = BINDINGS.get(portalId);
        return binding == null ? null : binding.subLevelId();
    }

    public static void handleUnbind(MountedPortalUnbindPayload payload) {
        final MountedPortalBindingPayload removed = BINDINGS.remove(payload.portalId());
        // Marks are keyed by portal but cleared by sub-level, so they survive while another portal
        // stays bound to the same sub-level. For example, with two portals on hull H, the first
        // unbind keeps H's marks and the second clears them.
        if (removed != null && BINDINGS.values().stream().noneMatch(b -> b.subLevelId().equals(removed.subLevelId()))) {
            REVERSE_MARKS.values().removeIf(removed.subLevelId()::equals);
        }
    }

    public static void handleReverseMark(MountedPortalReverseMarkPayload payload) {
        REVERSE_MARKS.put(payload.portalId(), payload.subLevelId());
    }

    private static void tick() {
        // With no bindings there is nothing to place, so the scan of the worlds is skipped.
        if (BINDINGS.isEmpty()) {
            return;
        }
        // The loaded client worlds are copied into a list, and the player's current level is added
        // if it is absent, so a bound portal in the current world is still moved.
        final List<ClientLevel> levels = new ArrayList<>(ClientWorldLoader.getClientWorlds());
        final ClientLevel current = Minecraft.getInstance().level;
        if (current != null && !levels.contains(current)) {
            levels.add(current);
        }
        for (ClientLevel level : levels) {
            final SubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) {
                continue;
            }
            for (Entity entity : level.entitiesForRendering()) {
                if (!(entity instanceof Portal portal) || REVERSE_MARKS.containsKey(portal.getUUID())) {
                    continue;
                }
                final MountedPortalBindingPayload binding = BINDINGS.get(portal.getUUID());
                // If the binding's sub-level is missing from this level's container or has been
                // removed, the portal is left where it was.
                if (binding != null && container.getSubLevel(binding.subLevelId()) instanceof ClientSubLevel hull
                        && !hull.isRemoved()) {
                    SubLevelMountedPortals.place(portal, hull.renderPose(), binding.rawOrigin(), binding.rawAxisW(),
                            binding.rawAxisH(), binding.baseRotation());
                }
            }
        }
    }
}
