/*
 * Mixin plugin that passes the shared required-mods base a display label and the mod ids
 * distanthorizons and imm_ptl.
 */
package dev.welratia.dh;

import dev.welratia.core.RequiredModsMixinPlugin;

public final class DistantHorizonsPortalsMixinPlugin extends RequiredModsMixinPlugin {
    public DistantHorizonsPortalsMixinPlugin() {
        super("Distant Horizons x Immersive Portals", "distanthorizons", "imm_ptl");
    }
}
