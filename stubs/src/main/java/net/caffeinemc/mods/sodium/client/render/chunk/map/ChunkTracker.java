// Stand-in for Sodium's ChunkTracker (not the real class): the client chunks ready to mesh.
package net.caffeinemc.mods.sodium.client.render.chunk.map;

import it.unimi.dsi.fastutil.longs.LongCollection;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.world.level.ChunkPos;

public final class ChunkTracker {
    private final LongOpenHashSet ready = new LongOpenHashSet();
    private final LongLinkedOpenHashSet loadQueue = new LongLinkedOpenHashSet();
    private final LongLinkedOpenHashSet unloadQueue = new LongLinkedOpenHashSet();

    /**
     * The flags argument is ignored and a chunk is ready on its own, whereas Sodium's tracker
     * merges flags and waits for neighbouring chunks too.
     */
    public void onChunkStatusAdded(int x, int z, int flags) {
        long key = ChunkPos.asLong(x, z);
        if (ready.add(key)) {
            unloadQueue.remove(key);
            loadQueue.add(key);
        }
    }

    public void onChunkStatusRemoved(int x, int z, int flags) {
        long key = ChunkPos.asLong(x, z);
        if (ready.remove(key) && !loadQueue.remove(key)) {
            unloadQueue.add(key);
        }
    }

    public LongCollection getReadyChunks() {
        return ready;
    }

    public void forEachEvent(ChunkEventHandler loadEventHandler, ChunkEventHandler unloadEventHandler) {
        dispatch(unloadQueue, unloadEventHandler);
        dispatch(loadQueue, loadEventHandler);
    }

    private static void dispatch(LongLinkedOpenHashSet queue, ChunkEventHandler handler) {
        while (!queue.isEmpty()) {
            long key = queue.removeFirstLong();
            handler.apply(ChunkPos.getX(key), ChunkPos.getZ(key));
        }
    }

    public interface ChunkEventHandler {
        void apply(int x, int z);
    }
}
