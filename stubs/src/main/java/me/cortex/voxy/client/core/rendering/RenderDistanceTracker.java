// Stand-in for Voxy's RenderDistanceTracker (not the real class): follows the camera's LOD centre.
package me.cortex.voxy.client.core.rendering;

public class RenderDistanceTracker {
    private int centerX = Integer.MIN_VALUE;
    private int centerZ = Integer.MIN_VALUE;

    // true when the centre moved, i.e. top-level LOD sections had to be re-evaluated
    public boolean setCenterAndProcess(double x, double z) {
        int cx = ((int) Math.floor(x)) >> 9;
        int cz = ((int) Math.floor(z)) >> 9;
        if (cx == centerX && cz == centerZ) {
            return false;
        }
        centerX = cx;
        centerZ = cz;
        return true;
    }
}
