// Stand-in for Voxy's ModelBakerySubsystem (not the real class): bakes queued block models within a time budget.
package me.cortex.voxy.client.core.model;

import java.util.ArrayDeque;
import java.util.Deque;

public class ModelBakerySubsystem {
    private final Deque<Runnable> queue = new ArrayDeque<>();

    public void tick(long budgetNanos) {
        long end = System.nanoTime() + budgetNanos;
        while (!queue.isEmpty() && System.nanoTime() < end) {
            queue.poll().run();
        }
    }
}
