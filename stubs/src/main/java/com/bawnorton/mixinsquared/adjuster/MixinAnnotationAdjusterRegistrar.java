// Stand-in for MixinSquared's MixinAnnotationAdjusterRegistrar (not the real class): keeps the registered adjusters.
package com.bawnorton.mixinsquared.adjuster;

import com.bawnorton.mixinsquared.api.MixinAnnotationAdjuster;

import java.util.ArrayList;
import java.util.List;

public final class MixinAnnotationAdjusterRegistrar {
    private static final List<MixinAnnotationAdjuster> ADJUSTERS = new ArrayList<>();

    private MixinAnnotationAdjusterRegistrar() {}

    public static void register(MixinAnnotationAdjuster adjuster) {
        ADJUSTERS.add(adjuster);
    }

    public static List<MixinAnnotationAdjuster> getAdjusters() {
        return List.copyOf(ADJUSTERS);
    }
}
