/*
 * Configures the shared RequiredModsMixinPlugin with a display name and the mod ids simpleclouds
 * and imm_ptl.
 */
package dev.welratia.simpleclouds;

import dev.welratia.core.RequiredModsMixinPlugin;

public final class ImmersivePortalsCloudsMixinPlugin extends RequiredModsMixinPlugin {

    public ImmersivePortalsCloudsMixinPlugin() {
        super("Immersive Portals x Simple Clouds", "simpleclouds", "imm_ptl");
    }
}
