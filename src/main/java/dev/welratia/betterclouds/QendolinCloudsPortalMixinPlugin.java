package dev.welratia.betterclouds;

import dev.welratia.core.RequiredModsMixinPlugin;

/** Gates the IP x Better Clouds portal-view compat on both mods being present. */
public final class QendolinCloudsPortalMixinPlugin extends RequiredModsMixinPlugin {
    /**
     * Both imm_ptl and betterclouds must be present.
     */
    public QendolinCloudsPortalMixinPlugin() {
        super("Better Clouds portal views", "imm_ptl", "betterclouds");
    }
}
