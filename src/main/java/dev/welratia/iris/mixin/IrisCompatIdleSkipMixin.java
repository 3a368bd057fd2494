package dev.welratia.iris.mixin;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.CHelper;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Skips {@code onBeforeHandRendering} of the Iris-compatibility portal
 * renderer when no portal is within range of the client and no portal
 * is currently being rendered.
 */
@Mixin(targets = "qouteall.imm_ptl.core.compat.iris_compatibility.IrisCompatibilityPortalRenderer",
       remap = false)
public abstract class IrisCompatIdleSkipMixin {

    /** Range used for the nearby-portal check. */
    private static final double micip$SEARCH_RANGE = 128.0;

    /**
     * With require = 0, loading continues if the method is absent. The composite is skipped only
     * when no portal pass is running and no portal is near.
     */
    @Inject(method = "onBeforeHandRendering", at = @At("HEAD"),
            cancellable = true, require = 0)
    private void micip$skipCompositeWithoutPortals(Matrix4f modelView, CallbackInfo ci) {
        // Never skip while a portal pass is in progress.
        if (PortalRendering.isRendering()) return;

        // findAny stops at the first portal within micip$SEARCH_RANGE, so a single nearby portal
        // is enough to keep the composite.
        if (CHelper.getClientNearbyPortals(micip$SEARCH_RANGE).findAny().isEmpty()) {
            ci.cancel();
        }
    }
}
