package dev.welratia.aeronautics;

import dev.welratia.core.RequiredModsMixinPlugin;

/**
 * Applies the balloon lift trim mixin when Create Aeronautics, Sable and Immersive Portals are loaded.
 */
public final class AeronauticsLiftTrimMixinPlugin extends RequiredModsMixinPlugin {

    public AeronauticsLiftTrimMixinPlugin() {
        super("Create Aeronautics balloon lift across portals", "aeronautics", "sable", "imm_ptl");
    }
}
