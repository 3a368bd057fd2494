package dev.welratia.zoom;

import dev.welratia.WelraTiaConfig;

import java.lang.reflect.Method;

/**
 * Reflects out to CinematicZoom so the look-speed can be scaled while the player is zoomed
 * in. This is a *soft* coupling: CinematicZoom is never required at compile or run time.
 * If it isn't installed (or its API differs) every call degrades to "no scaling".
 *
 * <p>The reflected methods are looked up once and cached.
 */
public final class ZoomSensitivity {

    private static final String ZOOM_MANAGER = "com.kubepixel.cinematiczoom.ZoomManager";

    private enum Lookup { UNTRIED, OK, FAILED }

    /**
     * Only UNTRIED triggers resolve(), so once FAILED the lookup is never retried.
     */
    private static Lookup lookup = Lookup.UNTRIED;
    private static Method isZoomActive;
    private static Method getCurrentFovMul;

    private ZoomSensitivity() {}

    /**
     * Multiplier to apply to the look-speed. 1.0 whenever scaling is disabled,
     * CinematicZoom is absent, or the camera isn't currently zoomed in.
     */
    public static double lookFactor() {
        // Checked before resolving, so no reflection happens while scaling is off.
        if (!WelraTiaConfig.scaleLookWithZoom()) return 1.0;
        if (lookup == Lookup.UNTRIED) resolve();
        if (lookup != Lookup.OK) return 1.0;
        try {
            // A wrong return type or null fails the cast and lands in the catch below.
            if (!(boolean) isZoomActive.invoke(null)) return 1.0;
            double fovMul = (double) getCurrentFovMul.invoke(null);
            // fovMul is "fraction of base FOV": 1.0 = no zoom, smaller = more zoomed in.
            // Values outside (0, 1) mean no scaling.
            if (!(fovMul > 0.0) || fovMul >= 1.0) return 1.0;
            // Example: fovMul 0.25 with strength 0.5 gives 0.5; strength 0 gives 1.0.
            return Math.pow(fovMul, WelraTiaConfig.zoomLookStrength());
        } catch (Throwable t) {
            // One failed call disables scaling for the rest of the run.
            lookup = Lookup.FAILED;
            return 1.0;
        }
    }

    /** True while CinematicZoom reports an active zoom. False whenever the mod is absent. */
    public static boolean isZoomActive() {
        if (lookup == Lookup.UNTRIED) resolve();
        if (lookup != Lookup.OK) return false;
        try {
            return (boolean) isZoomActive.invoke(null);
        } catch (Throwable t) {
            lookup = Lookup.FAILED;
            return false;
        }
    }

    private static void resolve() {
        try {
            Class<?> manager = Class.forName(ZOOM_MANAGER);
            isZoomActive = manager.getMethod("isZoomActive");
            getCurrentFovMul = manager.getMethod("getCurrentFovMul");
            lookup = Lookup.OK;
        } catch (Throwable t) {
            // Catching Throwable also covers linkage errors, not just a missing class or method.
            lookup = Lookup.FAILED;
        }
    }
}
