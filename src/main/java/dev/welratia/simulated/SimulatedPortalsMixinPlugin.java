package dev.welratia.simulated;

import dev.welratia.core.RequiredModsMixinPlugin;

/**
 * Mixin plugin for the Immersive Portals x Create Aeronautics physics add-on,
 * requiring the simulated, sable and imm_ptl mods.
 */
public final class SimulatedPortalsMixinPlugin
        extends RequiredModsMixinPlugin
{
    public SimulatedPortalsMixinPlugin()
    {
        // The first argument is the display name; the rest are mod ids that must all be loaded.
        super("Immersive Portals x Create Aeronautics physics",
                "simulated", "sable", "imm_ptl");
    }
}
