package dev.welratia.undergardenportals;

import dev.welratia.core.RequiredModsMixinPlugin;

/**
 * Loads the Immersive Portals x The Undergarden seamless-portal patch only when both mods are present.
 */
public final class UndergardenSeamlessPortalsMixinPlugin extends RequiredModsMixinPlugin {
    public UndergardenSeamlessPortalsMixinPlugin() {
        // The required mod ids are the same as the portal-render patch's. Only the patch name
        // differs.
        super("Immersive Portals x The Undergarden (seamless portals)", "undergarden", "imm_ptl");
    }
}
