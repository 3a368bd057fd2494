/*
 * Passes a fixed label and the identifier "imm_ptl" to its parent's constructor; all other
 * behaviour is inherited.
 */
package dev.welratia.immptl;

import dev.welratia.core.RequiredModsMixinPlugin;

public final class ImmersivePortalsChunkStabilityMixinPlugin extends RequiredModsMixinPlugin {
    public ImmersivePortalsChunkStabilityMixinPlugin() {
        super("Immersive Portals chunk stability", "imm_ptl");
    }
}
