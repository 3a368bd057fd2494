/*
 * Hands a label and the single mod id imm_ptl to the required-mods mixin plugin base.
 */
package dev.welratia.remoteworld;

import dev.welratia.core.RequiredModsMixinPlugin;

public final class ImmersivePortalsRemoteWorldMixinPlugin extends RequiredModsMixinPlugin {

    public ImmersivePortalsRemoteWorldMixinPlugin() {
        super("Immersive Portals remote-world ambient ticks", "imm_ptl");
    }
}
