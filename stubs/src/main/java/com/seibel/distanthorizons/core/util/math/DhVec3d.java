// Stand-in for Distant Horizons' DhVec3d (not the real class): a 3D position type.
package com.seibel.distanthorizons.core.util.math;

public class DhVec3d {
}
