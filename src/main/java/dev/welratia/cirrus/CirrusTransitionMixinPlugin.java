/*
 * Mixin plugin that supplies RequiredModsMixinPlugin's constructor with a feature label and the
 * Cirrus mod ID.
 */
package dev.welratia.cirrus;

import dev.welratia.core.ModIds;
import dev.welratia.core.RequiredModsMixinPlugin;

public final class CirrusTransitionMixinPlugin extends RequiredModsMixinPlugin {

    public CirrusTransitionMixinPlugin() {
        super("Cirrus time-transition convergence", ModIds.CIRRUS);
    }
}
