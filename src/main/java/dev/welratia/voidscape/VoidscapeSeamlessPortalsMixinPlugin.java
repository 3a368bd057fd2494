package dev.welratia.voidscape;

import dev.welratia.core.RequiredModsMixinPlugin;

/**
 * Applies the Voidscape seamless-portal mixins only when both Voidscape and Immersive Portals are installed.
 */
public final class VoidscapeSeamlessPortalsMixinPlugin extends RequiredModsMixinPlugin {

    public VoidscapeSeamlessPortalsMixinPlugin() {
        super("Immersive Portals x Voidscape seamless portals", "voidscape", "imm_ptl");
    }
}
