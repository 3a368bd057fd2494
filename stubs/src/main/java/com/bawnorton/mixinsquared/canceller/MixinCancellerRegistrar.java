// Stand-in for MixinSquared's MixinCancellerRegistrar (not the real class): keeps the registered cancellers.
package com.bawnorton.mixinsquared.canceller;

import com.bawnorton.mixinsquared.api.MixinCanceller;

import java.util.ArrayList;
import java.util.List;

public final class MixinCancellerRegistrar {
    private static final List<MixinCanceller> CANCELLERS = new ArrayList<>();

    private MixinCancellerRegistrar() {}

    public static void register(MixinCanceller canceller) {
        CANCELLERS.add(canceller);
    }

    public static List<MixinCanceller> getCancellers() {
        return List.copyOf(CANCELLERS);
    }
}
