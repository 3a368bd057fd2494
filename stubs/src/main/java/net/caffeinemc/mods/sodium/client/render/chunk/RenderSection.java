// Stand-in for Sodium's RenderSection (not the real class): one 16x16x16 section and its render flags.
package net.caffeinemc.mods.sodium.client.render.chunk;

import net.caffeinemc.mods.sodium.client.render.chunk.data.BuiltSectionInfo;

public class RenderSection {
    private final int chunkX, chunkY, chunkZ;
    private int flags;

    public RenderSection(int chunkX, int chunkY, int chunkZ) {
        this.chunkX = chunkX;
        this.chunkY = chunkY;
        this.chunkZ = chunkZ;
    }

    // true when the section's render state changed
    public boolean setInfo(BuiltSectionInfo info) {
        int newFlags = info == null ? 0 : info.flags;
        boolean changed = newFlags != this.flags;
        this.flags = newFlags;
        return changed;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getChunkX() {
        return this.chunkX;
    }

    public int getChunkY() {
        return this.chunkY;
    }

    public int getChunkZ() {
        return this.chunkZ;
    }
}
