// Stand-in for Distant Horizons' DhVec3d (not the real class): a 3D double vector.
package com.seibel.distanthorizons.core.util.math;

public class DhVec3d {
    public final double x;
    public final double y;
    public final double z;

    public DhVec3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
