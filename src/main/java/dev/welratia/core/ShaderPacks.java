package dev.welratia.core;

import net.irisshaders.iris.api.v0.IrisApi;
import net.neoforged.fml.ModList;

/**
 * Thin wrapper over Iris's API so consumers don't need to probe for its presence themselves.
 */
public final class ShaderPacks {
    /**
     * null means not checked yet; once set, the result is cached and never rechecked.
     */
    private static Boolean irisPresent;

    private ShaderPacks() {}

    /**
     * True while a shader pack is active. False if Iris isn't installed, no pack is loaded, or Iris's API isn't
     * active yet -- every failure mode is the safe default of "assume vanilla."
     */
    public static boolean inUse() {
        if (irisPresent == null) {
            // If ModList is not available yet, false is cached and Iris is treated as absent from
            // then on.
            irisPresent = ModList.get() != null && ModList.get().isLoaded(ModIds.IRIS);
        }
        if (!irisPresent) {
            return false;
        }
        // Catching Throwable also covers linkage errors raised when Inner resolves Iris classes.
        try {
            return Inner.inUse();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * True only while Iris is running its shadow-map pass. False if Iris is absent or inactive, or if
     * {@link #inUse()} has not yet checked for Iris.
     */
    public static boolean renderingShadowPass() {
        // Only reads the cache and never fills it, so it stays false until inUse() has run once.
        if (irisPresent == null || !irisPresent) {
            return false;
        }
        try {
            return Inner.shadowPass();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Isolates Iris API references in their own nested class so the JVM only resolves them when they are
     * actually called -- which happens only after confirming Iris's presence.
     */
    private static final class Inner {
        static boolean inUse() {
            return IrisApi.getInstance().isShaderPackInUse();
        }

        static boolean shadowPass() {
            return IrisApi.getInstance().isRenderingShadowPass();
        }
    }
}
