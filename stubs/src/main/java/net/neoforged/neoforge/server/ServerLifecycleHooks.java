// Stand-in for NeoForge's ServerLifecycleHooks (not the real class): knows the currently running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /**
     * Only stores the server; NeoForge's also posts ServerAboutToStartEvent.
     */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }
}
