// Stand-in for Minecraft's MinecraftServer (not the real class): the server owning the levels and players.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public abstract class MinecraftServer {
    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    private final Commands commands = new Commands();

    public void execute(Runnable task) {
        // Runs the task at once on the calling thread, while Minecraft queues it for the server
        // thread when called from elsewhere.
        task.run();
    }

    public Commands getCommands() {
        return commands;
    }

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this) {};

    /** Creates the overworld and the nether, as createLevels does. */
    protected MinecraftServer() {
        for (ResourceKey<Level> dimension : java.util.List.of(Level.OVERWORLD, Level.NETHER)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    public final ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public final ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
