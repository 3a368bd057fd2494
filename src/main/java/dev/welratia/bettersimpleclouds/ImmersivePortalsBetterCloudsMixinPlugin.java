package dev.welratia.bettersimpleclouds;

import dev.welratia.core.RequiredModsMixinPlugin;

/** Mixin plugin requiring both Better Simple Clouds and Immersive Portals. */
public final class ImmersivePortalsBetterCloudsMixinPlugin extends RequiredModsMixinPlugin {
    public ImmersivePortalsBetterCloudsMixinPlugin() {
        // The display name, then the mod ids that must all be present for these mixins to apply.
        super("Immersive Portals x Better Simple Clouds", "bettersimpleclouds", "imm_ptl");
    }
}
