/*
 * Clamps from below three range values that Immersive Portals' PerformanceLevel returns, so
 * callers never receive less than the floor, whatever level is selected; larger returned values
 * pass through unchanged.
 */
package dev.welratia.immptl.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import qouteall.imm_ptl.core.chunk_loading.PerformanceLevel;

@Mixin(value = PerformanceLevel.class, remap = false)
public abstract class PerformanceLevelFloorMixin {

    @ModifyReturnValue(method = "getVisiblePortalRangeChunks", at = @At("RETURN"), remap = false)
    private static int mic$floorVisiblePortalRange(int original) {
        // For example, a returned 4 becomes 8, while 12 stays 12.
        return Math.max(original, 8);
    }

    @ModifyReturnValue(method = "getIndirectVisiblePortalRangeChunks", at = @At("RETURN"), remap = false)
    private static int mic$floorIndirectVisiblePortalRange(int original) {
        return Math.max(original, 2);
    }

    @ModifyReturnValue(method = "getIndirectLoadingRadiusCap", at = @At("RETURN"), remap = false)
    private static int mic$floorIndirectLoadingRadiusCap(int original) {
        return Math.max(original, 32);
    }
}
