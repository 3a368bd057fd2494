// Stand-in for Immersive Portals' ImmPtlChunkTracking (not the real class): per-player chunk watching and extra loaders.
package qouteall.imm_ptl.core.chunk_loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class ImmPtlChunkTracking {
    public static class PlayerInfo {
        public final List<ChunkLoader> additionalChunkLoaders = new ArrayList<>();
        public final List<Long> watchedChunks = new ArrayList<>();
    }

    private static final Map<UUID, PlayerInfo> playerInfoMap = new HashMap<>();

    public static PlayerInfo getPlayerInfo(ServerPlayer player) {
        return playerInfoMap.computeIfAbsent(player.getUUID(), k -> new PlayerInfo());
    }

    public static void addPerPlayerAdditionalChunkLoader(ServerPlayer player, ChunkLoader chunkLoader) {
        getPlayerInfo(player).additionalChunkLoaders.add(chunkLoader);
    }

    public static void removePerPlayerAdditionalChunkLoader(ServerPlayer player, ChunkLoader chunkLoader) {
        getPlayerInfo(player).additionalChunkLoaders.remove(chunkLoader);
    }

    public static void removePlayerFromChunkTrackersAndEntityTrackers(ServerPlayer player) {
        getPlayerInfo(player).watchedChunks.clear();
    }

    private static int getDelayUnloadGenerationForPlayer(ServerPlayer player) {
        // The more chunks a player watches, the sooner unwatched ones are dropped.
        int watched = getPlayerInfo(player).watchedChunks.size();
        return watched > 2000 ? 1 : watched > 1000 ? 2 : 3;
    }
}
