package dev.welratia.betterclouds;

import dev.welratia.core.RequiredModsMixinPlugin;

/**
 * Gates the {@link CloudClock} time-skip smoothing on Better Clouds being present.
 */
public final class CloudTimeSmoothingMixinPlugin extends RequiredModsMixinPlugin {
    /**
     * The only mod id required is betterclouds.
     */
    public CloudTimeSmoothingMixinPlugin() {
        super("Better Clouds time-skip smoothing", "betterclouds");
    }
}
