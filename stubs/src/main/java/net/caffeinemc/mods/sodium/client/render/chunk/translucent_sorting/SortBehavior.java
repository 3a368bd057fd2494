// Stand-in for Sodium's SortBehavior (not the real enum): the translucent sorting mode.
package net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting;

public enum SortBehavior {
    DYNAMIC_DEFER_NEARBY_ZERO_FRAMES
}
