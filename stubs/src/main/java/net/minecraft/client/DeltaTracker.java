// Stand-in for Minecraft's DeltaTracker (not the real class): the frame's partial-tick timing.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getGameTimeDeltaTicks();
}
