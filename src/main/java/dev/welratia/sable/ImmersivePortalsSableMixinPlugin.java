package dev.welratia.sable;

import dev.welratia.core.RequiredModsMixinPlugin;

/**
 * Applies the Sable mixins when Sable and Immersive Portals are loaded (the Veil one also needs
 * Veil), and registers the MixinSquared annotation adjuster that turns off the conflicting
 * Immersive Portals and Sable handlers.
 */
public final class ImmersivePortalsSableMixinPlugin extends RequiredModsMixinPlugin {

    private static final String VEIL_ONLY = "dev.welratia.sable.mixin.VeilRedirectedPacketLevelMixin";

    public ImmersivePortalsSableMixinPlugin() {
        super("Immersive Portals x Sable", "sable", "imm_ptl");
    }

    @Override
    public void onLoad(final String mixinPackage) {
        super.onLoad(mixinPackage);
        // MixinSquared reads adjusters as the other mods' mixins load, so this must happen now.
        if (allPresent("sable", "imm_ptl")) {
            ImmersivePortalsSableAnnotationAdjuster.register();
        }
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        return super.shouldApplyMixin(targetClassName, mixinClassName)
                && (!VEIL_ONLY.equals(mixinClassName) || allPresent("veil"));
    }
}
