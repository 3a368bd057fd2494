/*
 * Passes RequiredModsMixinPlugin a label and the single mod id imm_ptl through its constructor.
 */
package dev.welratia.dimensions;

import dev.welratia.core.RequiredModsMixinPlugin;

public final class ImmersivePortalsDimensionBridgeMixinPlugin extends RequiredModsMixinPlugin {
    public ImmersivePortalsDimensionBridgeMixinPlugin() {
        super("Immersive Portals dimension-change bridge", "imm_ptl");
    }
}
