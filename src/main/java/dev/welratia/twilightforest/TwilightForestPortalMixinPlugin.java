/*
 * Mixin plugin that passes a display label and the two required mod ids to its shared base class.
 */
package dev.welratia.twilightforest;

import dev.welratia.core.RequiredModsMixinPlugin;

public final class TwilightForestPortalMixinPlugin extends RequiredModsMixinPlugin {
    public TwilightForestPortalMixinPlugin() {
        super("Immersive Portals x Twilight Forest", "twilightforest", "imm_ptl");
    }
}
