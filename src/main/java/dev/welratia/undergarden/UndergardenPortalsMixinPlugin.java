package dev.welratia.undergarden;

import dev.welratia.core.RequiredModsMixinPlugin;

/** Loads the Immersive Portals x The Undergarden portal-render patches only when both mods are present. */
public final class UndergardenPortalsMixinPlugin extends RequiredModsMixinPlugin {
    public UndergardenPortalsMixinPlugin() {
        // The first argument is the patch name. undergarden and imm_ptl are the required mod ids.
        super("Immersive Portals x The Undergarden", "undergarden", "imm_ptl");
    }
}
