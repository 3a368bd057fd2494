// Stand-in for Voxy's ChunkBoundRenderer (not the real class): the set of vanilla-drawn sections masking LODs, with delayed removal.
package me.cortex.voxy.client.core.rendering;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import me.cortex.voxy.client.core.AbstractRenderPipeline;

public class ChunkBoundRenderer {
    private static final int REMOVAL_DELAY_FRAMES = 12;

    private final LongOpenHashSet bounds = new LongOpenHashSet();
    private final LongOpenHashSet addQueue = new LongOpenHashSet();
    private final LongOpenHashSet remQueue = new LongOpenHashSet();
    private final LongArrayList[] delayedRemovalQueue = new LongArrayList[REMOVAL_DELAY_FRAMES];
    private int delayQueueIndex = 0;

    public ChunkBoundRenderer(AbstractRenderPipeline pipeline) {
        for (int i = 0; i < REMOVAL_DELAY_FRAMES; i++) {
            this.delayedRemovalQueue[i] = new LongArrayList();
        }
    }

    public void addSection(long pos) {
        for (LongArrayList queue : this.delayedRemovalQueue) {
            if (queue.rem(pos)) {
                return;
            }
        }
        if (!this.remQueue.remove(pos)) {
            this.addQueue.add(pos);
        }
    }

    public void removeSection(long pos) {
        if (!this.addQueue.remove(pos) && this.bounds.contains(pos)) {
            this.delayedRemovalQueue[this.delayQueueIndex].add(pos);
        }
    }

    public void removeSectionImmediate(long pos) {
        if (this.addQueue.remove(pos)) {
            return;
        }
        for (LongArrayList queue : this.delayedRemovalQueue) {
            queue.rem(pos);
        }
        if (this.bounds.contains(pos)) {
            this.remQueue.add(pos);
        }
    }

    public void render(Viewport<?> viewport) {
        int oldestSlot = (this.delayQueueIndex + 1) % REMOVAL_DELAY_FRAMES;
        LongArrayList oldestQueue = this.delayedRemovalQueue[oldestSlot];
        if (!oldestQueue.isEmpty()) {
            this.remQueue.addAll(oldestQueue);
            oldestQueue.clear();
        }
        this.delayQueueIndex = oldestSlot;

        if (!this.remQueue.isEmpty()) {
            this.bounds.removeAll(this.remQueue);
            this.remQueue.clear();
        }
        if (!this.addQueue.isEmpty()) {
            this.bounds.addAll(this.addQueue);
            this.addQueue.clear();
        }
    }
}
