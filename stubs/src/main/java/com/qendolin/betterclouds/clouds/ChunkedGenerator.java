// Stand-in for Better Clouds's ChunkedGenerator (not the real class): generates cloud chunks around the camera into a back buffer.
package com.qendolin.betterclouds.clouds;

import com.qendolin.betterclouds.config.Config;

import org.joml.Vector3d;

public class ChunkedGenerator {
    private int allocatedChunkSize = -1;
    private boolean allocatedFancy;
    private final Vector3d origin = new Vector3d();
    private long time;
    private float cloudiness;
    private boolean pending;
    private int generatedBack;
    private int generatedFront;

    public boolean reallocateIfStale(Config config, boolean fancy) {
        if (this.allocatedChunkSize == config.chunkSize && this.allocatedFancy == fancy)
            return false;
        this.allocatedChunkSize = config.chunkSize;
        this.allocatedFancy = fancy;
        return true;
    }

    public void update(Vector3d camPos, long cloudTicks, int ticks, float partialTick, Config config, float cloudiness) {
        this.origin.set(camPos);
        this.time = cloudTicks;
        this.cloudiness = cloudiness;
        this.pending = true;
    }

    public void generate() {
        if (!this.pending)
            return;
        this.generatedBack = Math.round(this.cloudiness * this.allocatedChunkSize);
        this.pending = false;
    }

    public void swap() {
        int front = this.generatedFront;
        this.generatedFront = this.generatedBack;
        this.generatedBack = front;
    }

    public int instanceCount() {
        return this.generatedFront;
    }
}
