// Stand-in for Minecraft's SectionPos (not the real class): packing of 16-block section coordinates.
package net.minecraft.core;

public class SectionPos {
    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }
}
