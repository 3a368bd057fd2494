/*
 * Passes RequiredModsMixinPlugin a display label and the mod ids create_submarine and imm_ptl
 * through its constructor.
 */
package dev.welratia.createsubmarine;

import dev.welratia.core.RequiredModsMixinPlugin;

public final class CreateSubmarinePocketFogMixinPlugin extends RequiredModsMixinPlugin {
    public CreateSubmarinePocketFogMixinPlugin() {
        super("Immersive Portals x Create: Submarine", "create_submarine", "imm_ptl");
    }
}
