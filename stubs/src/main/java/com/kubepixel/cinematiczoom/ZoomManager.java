// Stand-in for CinematicZoom's ZoomManager (not the real class): whether the camera is zoomed and by what FOV factor.
package com.kubepixel.cinematiczoom;

public final class ZoomManager {
    public static boolean zoomActive;
    public static double currentFovMul = 1.0;

    private ZoomManager() {
    }

    public static boolean isZoomActive() {
        return zoomActive;
    }

    public static double getCurrentFovMul() {
        return currentFovMul;
    }
}
