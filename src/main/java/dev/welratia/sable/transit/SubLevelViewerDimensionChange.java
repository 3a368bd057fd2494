/*
 * Once per server tick, each player's current dimension is compared with the one last recorded for
 * them in LATCHED_DIMENSION, and AWAY_TICKS counts consecutive ticks spent elsewhere. When that
 * count reaches settleThreshold, the new dimension is recorded and the player is removed from the
 * tracking set of every live sub-level in every server level, with a stop-tracking payload sent
 * for each one dropped. The tick work is skipped while SubLevelHomeContainerSync.enabled() is
 * true, logout clears both maps, and isSettled reads the same state for other callers. register
 * must run for any of this to happen.
 */
package dev.welratia.sable.transit;

import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import qouteall.imm_ptl.core.McHelper;
import qouteall.imm_ptl.core.portal.Portal;

public final class SubLevelViewerDimensionChange {

    /**
     * Wait before re-latching when a portal is near the player; FAST_SETTLE_TICKS applies when
     * none is found.
     */
    private static final int SETTLE_TICKS = 40;
    private static final int FAST_SETTLE_TICKS = 5;
    /**
     * Until a player's tickCount reaches this, isSettled stays false for a player whose client has
     * not yet reported a dimension.
     */
    private static final int CLIENT_DIMENSION_REPORT_GRACE_TICKS = 60;
    private static final double PORTAL_MOUTH_RANGE = 6.0;

    private static final Map<UUID, ResourceKey<Level>> LATCHED_DIMENSION = new HashMap<>();

    private static final Map<UUID, Integer> AWAY_TICKS = new HashMap<>();

    private SubLevelViewerDimensionChange() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(SubLevelViewerDimensionChange::onServerTick);
        NeoForge.EVENT_BUS.addListener(SubLevelViewerDimensionChange::onPlayerLoggedOut);
    }

    private static void onServerTick(final ServerTickEvent.Post event) {
        if (SubLevelHomeContainerSync.enabled()) {
            return;
        }

        final MinecraftServer server = event.getServer();
        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            final UUID id = player.getUUID();
            final ResourceKey<Level> current = player.serverLevel().dimension();

            // putIfAbsent returns null for a player seen for the first time, so that player is
            // latched to the current dimension at once and counts as settled.
            final ResourceKey<Level> latched = LATCHED_DIMENSION.putIfAbsent(id, current);
            if (latched == null || latched == current) {
                AWAY_TICKS.remove(id);
                continue;
            }

            // Counts one per tick away; for example, with no portal nearby, the fifth consecutive
            // tick away reaches FAST_SETTLE_TICKS and triggers the re-latch.
            final int away = AWAY_TICKS.merge(id, 1, Integer::sum);
            if (away >= settleThreshold(player)) {
                AWAY_TICKS.remove(id);
                LATCHED_DIMENSION.put(id, current);
                relatchTracking(server, player);
            }
        }
    }

    private static int settleThreshold(final ServerPlayer player) {
        try {
            // Any portal entity inside the player's box grown by PORTAL_MOUTH_RANGE on each side
            // selects the longer wait, and the predicate accepts every portal found.
            final List<Portal> nearby = McHelper.findEntitiesByBox(Portal.class, player.serverLevel(),
                    player.getBoundingBox().inflate(PORTAL_MOUTH_RANGE), 22.0, p -> true);
            return nearby.isEmpty() ? FAST_SETTLE_TICKS : SETTLE_TICKS;
        } catch (final Exception ignored) {
            return SETTLE_TICKS;
        }
    }

    private static void onPlayerLoggedOut(final PlayerEvent.PlayerLoggedOutEvent event) {
        LATCHED_DIMENSION.remove(event.getEntity().getUUID());
        AWAY_TICKS.remove(event.getEntity().getUUID());
        if (event.getEntity() instanceof ServerPlayer player) {
            SubLevelViewerClientDimension.forget(player);
        }
    }

    public static boolean isSettled(final ServerPlayer player) {
        // The grace check runs first, so even with SubLevelHomeContainerSync enabled a new player
        // stays unsettled until their client reports or the grace ticks pass.
        if (SubLevelViewerClientDimension.lastReported(player) == null
                && player.tickCount < CLIENT_DIMENSION_REPORT_GRACE_TICKS) {
            return false;
        }
        if (SubLevelHomeContainerSync.enabled()) {
            return true;
        }
        final ResourceKey<Level> latched = LATCHED_DIMENSION.get(player.getUUID());
        // A player with no latch yet counts as settled.
        return latched == null || latched == player.serverLevel().dimension();
    }

    private static void relatchTracking(final MinecraftServer server, final ServerPlayer player) {
        int dropped = 0;
        for (final ServerLevel level : server.getAllLevels()) {
            if (SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container) {
                for (final SubLevel subLevel : List.copyOf(container.getAllSubLevels())) {
                    // remove returns true only if the player was tracking this sub-level, so one
                    // payload is sent and counted per dropped entry.
                    if (subLevel instanceof ServerSubLevel serverSubLevel
                            && !serverSubLevel.isRemoved()
                            && serverSubLevel.getTrackingPlayers().remove(player.getUUID())) {
                        PacketDistributor.sendToPlayer(player,
                                new SubLevelStopTrackingPayload(serverSubLevel.getUniqueId()));
                        dropped++;
                    }
                }
            }
        }
        if (dropped > 0) {
            ImmersivePortalsSablePatch.LOGGER.info(
                    "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] {} changed dimension - re-latching {} tracked sub-level(s) into the new level's container.",
                    player.getScoreboardName(), dropped);
        }
    }
}
