package dev.welratia.veil;

import dev.welratia.core.RequiredModsMixinPlugin;

/**
 * Fixes where Immersive Portals and Veil overlap: Veil's vanilla shader processor recompiles the
 * vanilla shaders without Immersive Portals' portal clip plane ({@code VanillaShaderProcessor.modify}),
 * so things drawn with them are not cut at portals. Loads only when both mods are present.
 */
public final class ImmersivePortalsVeilMixinPlugin extends RequiredModsMixinPlugin {
	private static final String PATCH_NAME = "Immersive Portals x Veil";

	public ImmersivePortalsVeilMixinPlugin() {
		super(PATCH_NAME, "imm_ptl", "veil");
	}

	@Override
	public void onLoad(String mixinPackage) {
		// The superclass load runs first. The extra line is logged only when both mod ids passed
		// to super are present.
		super.onLoad(mixinPackage);

		if (allPresent("imm_ptl", "veil")) {
			LOGGER.info("[Make it Compatible] patch '{}' active - vanilla shaders Veil recompiles keep Immersive Portals' portal clip plane.", PATCH_NAME);
		}
	}
}
