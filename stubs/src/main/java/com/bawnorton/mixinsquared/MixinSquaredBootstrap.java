// Stand-in for MixinSquared's MixinSquaredBootstrap (not the real class): registers the handler selector once.
package com.bawnorton.mixinsquared;

import com.bawnorton.mixinsquared.selector.HandlerSelector;

import org.spongepowered.asm.mixin.injection.selectors.TargetSelector;

public final class MixinSquaredBootstrap {
    private static boolean initialized;

    private MixinSquaredBootstrap() {}

    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        TargetSelector.register(HandlerSelector.class, "MixinSquared");
    }
}
