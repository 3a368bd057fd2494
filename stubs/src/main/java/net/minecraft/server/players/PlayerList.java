// Stand-in for Minecraft's PlayerList (not the real class): the players connected to a server.
package net.minecraft.server.players;
import java.util.ArrayList;
import java.util.List;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public abstract class PlayerList {
    public List<ServerPlayer> getPlayers() {
        return new ArrayList<>(playersByUUID.values());
    }

    private final MinecraftServer server;
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: it is added to its level and the login event is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        playersByUUID.put(player.getUUID(), player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: the logout event is posted and it is dropped. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playersByUUID.remove(player.getUUID());
    }

    public ServerPlayer getPlayer(UUID playerUUID) {
        return playersByUUID.get(playerUUID);
    }
}
