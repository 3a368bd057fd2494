/*
 * Hands a label and the mod ids imm_ptl and atmospherics to the required-mods mixin plugin base.
 */
package dev.welratia.remoteworld;

import dev.welratia.core.RequiredModsMixinPlugin;

public final class AtmosphericsRemoteWorldMixinPlugin extends RequiredModsMixinPlugin {

    public AtmosphericsRemoteWorldMixinPlugin() {
        super("Immersive Portals x Atmospherics remote-world mist", "imm_ptl", "atmospherics");
    }
}
