// Stand-in for MixinSquared's MixinSquaredBootstrap (not the real class): its init hook, nothing to set up here.
package com.bawnorton.mixinsquared;

public final class MixinSquaredBootstrap {
    private MixinSquaredBootstrap() {}

    public static void init() {
    }
}
