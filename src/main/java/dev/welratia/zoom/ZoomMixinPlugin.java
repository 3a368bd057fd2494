package dev.welratia.zoom;

import dev.welratia.core.RequiredModsMixinPlugin;

/**
 * Mixin gate for the CinematicZoom look-speed scaling: the mixins it guards are only
 * applied when the {@code cinematiczoom} mod is present.
 */
public final class ZoomMixinPlugin extends RequiredModsMixinPlugin {

    /**
     * The label names the gated feature; "cinematiczoom" is the mod id that must be present.
     */
    public ZoomMixinPlugin() { super("CinematicZoom look-speed scaling", "cinematiczoom"); }
}
