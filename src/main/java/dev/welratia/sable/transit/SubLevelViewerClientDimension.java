package dev.welratia.sable.transit;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Server-side record, per player, of the dimension the player was in when its client was last
 * sent the sub-level dimensions (by the anchor seed or a dimension record).
 */
public final class SubLevelViewerClientDimension {

    private static final Map<UUID, ResourceKey<Level>> LAST_REPORTED = new ConcurrentHashMap<>();

    private SubLevelViewerClientDimension() {
    }

    /** Notes that {@code player}'s client was just told the sub-level dimensions. */
    static void note(final ServerPlayer player) {
        LAST_REPORTED.put(player.getUUID(), player.serverLevel().dimension());
    }

    /** The dimension of the last report to this player's client, or null when there was none. */
    public static ResourceKey<Level> lastReported(final ServerPlayer player) {
        return LAST_REPORTED.get(player.getUUID());
    }

    public static void forget(final ServerPlayer player) {
        LAST_REPORTED.remove(player.getUUID());
    }
}
