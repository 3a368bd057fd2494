package dev.welratia.voidscape;

import dev.welratia.core.RequiredModsMixinPlugin;

/**
 * Applies the Voidscape mixins only when both Voidscape and Immersive Portals are installed.
 */
public final class ImmersivePortalsVoidscapeMixinPlugin extends RequiredModsMixinPlugin {

    public ImmersivePortalsVoidscapeMixinPlugin() {
        // "voidscape" and "imm_ptl" are the mod ids that must both be present; the first argument
        // is only the label.
        super("Immersive Portals x Voidscape", "voidscape", "imm_ptl");
    }
}
