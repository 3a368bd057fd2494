package dev.welratia.sable.transit;

import dev.welratia.sable.DeferredSubLevelRenderData;
import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client side of sub-level portal transit: after a hull crosses a portal, the hull that replaces it
 * in the destination level has its render data built once it is present, and until then its mesh
 * handover is pending (no straddle compiles run for it).
 */
public final class SubLevelPortalTransitClient {

    /**
     * Transferred hull id to whether its failed build was handed to the deferred render data.
     */
    private static final Map<UUID, Boolean> PENDING = new ConcurrentHashMap<>();

    private SubLevelPortalTransitClient() {
    }

    /**
     * Registers the tick listener.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
    }

    /**
     * Notes a mesh handover pending for the hull that replaces the one that crossed.
     */
    public static void handle(final SubLevelPortalTeleportPayload payload) {
        PENDING.put(payload.transferredId(), false);
        ImmersivePortalsSablePatch.LOGGER.info(
                ImmersivePortalsSablePatch.LOG_PREFIX + "hull {} crossed portal {} into {} as hull {} - mesh handover pending.",
                payload.originId(), payload.portalId(), payload.destination().location(), payload.transferredId());
    }

    /**
     * @return whether the sub-level's render data is still awaited after a crossing
     */
    public static boolean isMeshHandoverPending(final ClientSubLevel subLevel) {
        return subLevel != null && PENDING.containsKey(subLevel.getUniqueId());
    }

    /**
     * Ends the mesh handover of a sub-level whose render data has been built.
     */
    public static void onReplacementFinalized(final ClientSubLevel subLevel) {
        if (PENDING.remove(subLevel.getUniqueId()) != null) {
            ImmersivePortalsSablePatch.LOGGER.info(
                    ImmersivePortalsSablePatch.LOG_PREFIX + "mesh handover for hull {} finalized.", subLevel.getUniqueId());
        }
    }

    /**
     * Removes the sub-level the server stopped tracking from the client level that holds it.
     */
    public static void handleStopTracking(final SubLevelStopTrackingPayload payload) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        final ClientSubLevel subLevel = SubLevelClientDimensions.find(minecraft.level, payload.subLevelId());
        if (subLevel == null) {
            return;
        }
        SubLevelContainer.getContainer(subLevel.getLevel()).removeSubLevel(subLevel, SubLevelRemovalReason.UNLOADED);
        PENDING.remove(payload.subLevelId());
        ImmersivePortalsSablePatch.LOGGER.info(
                ImmersivePortalsSablePatch.LOG_PREFIX + "stopped tracking hull {} in {}.",
                payload.subLevelId(), subLevel.getLevel().dimension().location());
    }

    private static void tick() {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || PENDING.isEmpty()) {
            return;
        }
        for (final Map.Entry<UUID, Boolean> entry : PENDING.entrySet()) {
            if (entry.getValue()) {
                continue;
            }
            final ClientSubLevel subLevel = SubLevelClientDimensions.find(minecraft.level, entry.getKey());
            if (subLevel == null) {
                continue;
            }
            try {
                subLevel.updateRenderData();
                onReplacementFinalized(subLevel);
            } catch (final Throwable t) {
                // Retried by the deferred render data, which finalizes on success.
                entry.setValue(true);
                DeferredSubLevelRenderData.retryLater(subLevel);
            }
        }
    }
}
