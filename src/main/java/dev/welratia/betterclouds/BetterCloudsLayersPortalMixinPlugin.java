package dev.welratia.betterclouds;

import dev.welratia.core.RequiredModsMixinPlugin;

/**
 * Gates the Better Clouds extra-decks portal-view compat on Immersive Portals, Better Clouds and
 * {@code micvoxy} all being present.
 */
public final class BetterCloudsLayersPortalMixinPlugin extends RequiredModsMixinPlugin {
    /**
     * The compat is gated on all three ids; the javadoc requires every one of them to be present.
     */
    public BetterCloudsLayersPortalMixinPlugin() {
        super("Better Clouds extra decks in portal views", "imm_ptl", "betterclouds", "micvoxy");
    }
}
