// Stand-in for Sodium's ChunkTrackerHolder (not the real interface): finds the chunk tracker of a client level.
package net.caffeinemc.mods.sodium.client.render.chunk.map;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;

public interface ChunkTrackerHolder {
    /** Stand-in storage: the real tracker lives on ClientLevel through a Sodium mixin. */
    Map<ClientLevel, ChunkTracker> TRACKERS = new WeakHashMap<>();

    static ChunkTracker get(ClientLevel level) {
        synchronized (TRACKERS) {
            return TRACKERS.computeIfAbsent(level, l -> new ChunkTracker());
        }
    }
}
