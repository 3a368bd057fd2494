// Stand-in for MixinSquared's MixinCanceller (not the real interface): decides whether a mixin is cancelled.
package com.bawnorton.mixinsquared.api;

import java.util.List;

public interface MixinCanceller {
    boolean shouldCancel(List<String> targetClassNames, String mixinClassName);
}
