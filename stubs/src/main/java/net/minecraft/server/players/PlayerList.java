// Stand-in for Minecraft's PlayerList (not the real class): the players connected to a server.
package net.minecraft.server.players;
import java.util.ArrayList;
import java.util.List;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public abstract class PlayerList {
    public List<ServerPlayer> getPlayers() {
        return new ArrayList<>(playersByUUID.values());
    }

    private final MinecraftServer server;
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public ServerPlayer getPlayer(UUID playerUUID) {
        return playersByUUID.get(playerUUID);
    }
}
