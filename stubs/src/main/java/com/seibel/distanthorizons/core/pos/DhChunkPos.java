// Stand-in for Distant Horizons' DhChunkPos (not the real class): an immutable chunk position.
package com.seibel.distanthorizons.core.pos;

public class DhChunkPos {
    public final int x;
    public final int z;

    public DhChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }
}
