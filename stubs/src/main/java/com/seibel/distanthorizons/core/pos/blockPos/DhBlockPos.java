// Stand-in for Distant Horizons' DhBlockPos (not the real class): an immutable block position.
package com.seibel.distanthorizons.core.pos.blockPos;

public class DhBlockPos {
    public final int x;
    public final int y;
    public final int z;

    public DhBlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
