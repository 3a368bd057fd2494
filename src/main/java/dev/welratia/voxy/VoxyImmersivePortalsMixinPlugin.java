package dev.welratia.voxy;

import dev.welratia.core.RequiredModsMixinPlugin;

import java.util.Set;

/**
 * Applies the mixins when Voxy, Immersive Portals and Sodium are loaded; the Iris-only ones also need Iris.
 */
public final class VoxyImmersivePortalsMixinPlugin extends RequiredModsMixinPlugin {

    /**
     * Fully qualified mixin class names, matched exactly against mixinClassName.
     */
    private static final Set<String> IRIS_ONLY = Set.of(
            "dev.welratia.voxy.mixin.RenderPipelineFactoryMixin",
            "dev.welratia.voxy.mixin.IrisVoxyRenderPipelineAccessor");

    public VoxyImmersivePortalsMixinPlugin() {
        // Voxy, Immersive Portals and Sodium are required for every mixin; Iris is checked per
        // mixin in shouldApplyMixin.
        super("Voxy x Immersive Portals", "voxy", "imm_ptl", "sodium");
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        // the required-mods gate, plus Iris presence for the Iris-only mixins
        return super.shouldApplyMixin(targetClassName, mixinClassName)
                && (!IRIS_ONLY.contains(mixinClassName) || allPresent("iris"));
    }
}
