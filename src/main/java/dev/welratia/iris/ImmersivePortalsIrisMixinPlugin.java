/*
 * Gives its base class the patch name and the two mod ids this patch needs, and on load also logs
 * which copy fallback the patch enables when both mods are present.
 */
package dev.welratia.iris;

import dev.welratia.core.RequiredModsMixinPlugin;

/**
 * Mixin plugin for the Immersive Portals Iris colour/depth copy path.
 */
public final class ImmersivePortalsIrisMixinPlugin extends RequiredModsMixinPlugin {

    private static final String PATCH_NAME = "Immersive Portals x Iris";

    public ImmersivePortalsIrisMixinPlugin() {
        // onLoad checks the same pair of ids before it logs.
        super(PATCH_NAME, "imm_ptl", "iris");
    }

    @Override
    public void onLoad(String mixinPackage) {
        // The base class's own load handling runs first, before the extra notice.
        super.onLoad(mixinPackage);
        if (allPresent("imm_ptl", "iris")) {
            LOGGER.info(
                    "[Make it Compatible] patch '{}' active - Immersive Portals' "
                            + "depth/colour copies under a shader pack fall back to a "
                            + "framebuffer blit whenever the two textures' internal formats differ.",
                    PATCH_NAME);
        }
    }
}
