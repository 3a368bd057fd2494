// Stand-in for NeoForge's ServerStoppingEvent (not the real class): fired when the server begins to stop, before its last save.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
