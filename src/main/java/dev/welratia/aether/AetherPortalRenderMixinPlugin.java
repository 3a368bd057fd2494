package dev.welratia.aether;

import dev.welratia.core.RequiredModsMixinPlugin;

/**
 * Gates the Immersive Portals x The Aether bridge so it only loads when both mods are present.
 */
public final class AetherPortalRenderMixinPlugin extends RequiredModsMixinPlugin {
    /**
     * The first argument is a display label; the rest are the mod ids this bridge depends on.
     */
    public AetherPortalRenderMixinPlugin() {
        super("Immersive Portals x The Aether", "aether", "imm_ptl");
    }
}
