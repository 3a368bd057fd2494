package dev.welratia.sodium;

import com.bawnorton.mixinsquared.MixinSquaredBootstrap;
import com.bawnorton.mixinsquared.canceller.MixinCancellerRegistrar;

import dev.welratia.core.RequiredModsMixinPlugin;

/**
 * Mixin config plugin for the Immersive Portals x Sodium 0.8 patch. On a Sodium 0.8 generation
 * build it cancels Immersive Portals' Sodium-0.6-era compat mixins listed in
 * {@link ImmersivePortalsSodiumPatch#IP_BROKEN_SODIUM_MIXINS}, and it only applies this layer's
 * own mixins when that generation is detected.
 */
public final class ImmersivePortalsSodiumMixinPlugin extends RequiredModsMixinPlugin {
    private static final String PATCH_NAME = "Immersive Portals x Sodium 0.8";

    public ImmersivePortalsSodiumMixinPlugin() {
        super(PATCH_NAME, "imm_ptl", "sodium");
    }

    @Override
    public void onLoad(String mixinPackage) {
        super.onLoad(mixinPackage);
        // Without both mods there is nothing to cancel, and the Sodium version is not probed.
        if (!allPresent("imm_ptl", "sodium")) {
            return;
        }
        // On older Sodium generations Immersive Portals' own Sodium compat stays in charge.
        if (!ImmersivePortalsSodiumPatch.sodiumIsGeneration08()) {
            LOGGER.info("[Make it Compatible] patch '{}' dormant - the installed Sodium is not the 0.8 generation (see the detected-version line above), Immersive Portals' own Sodium compat applies unchanged.", PATCH_NAME);
            return;
        }
        // MixinSquared is initialised before a canceller is registered with it.
        MixinSquaredBootstrap.init();
        // Cancel Immersive Portals' Sodium compat mixins that do not fit Sodium 0.8.
        MixinCancellerRegistrar.register((targets, mixin) ->
                ImmersivePortalsSodiumPatch.IP_BROKEN_SODIUM_MIXINS.contains(mixin));
        LOGGER.info("[Make it Compatible] patch '{}' active - cancelled Immersive Portals' Sodium-0.6-era occlusion + viewport mixins; re-applying their behaviour against Sodium 0.8.", PATCH_NAME);
    }

    /**
     * Both the base-class check and the generation must pass. On pre-0.8 Sodium none of this
     * layer's mixins apply, and onLoad cancels nothing.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // This layer's mixins only apply on the Sodium 0.8 generation.
        return super.shouldApplyMixin(targetClassName, mixinClassName)
                && ImmersivePortalsSodiumPatch.sodiumIsGeneration08();
    }
}
