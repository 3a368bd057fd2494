package dev.welratia.dh.mixin;

import dev.welratia.dh.PortalDhState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Makes {@code isRenderingPortal} report {@code false} to Distant Horizons during portal passes,
 *  so its LODs are drawn inside portal views. */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.core.wrapperInterfaces.modAccessor.AbstractImmersivePortalsAccessor",
        remap = false)
public abstract class DhPortalAccessorIsRenderingMixin {

    /**
     * Outside portal passes, or when the feature is off, the original result is kept.
     */
    @Inject(method = "isRenderingPortal", at = @At("HEAD"), cancellable = true, require = 0)
    private void welratia$lodsInPortalViews(CallbackInfoReturnable<Boolean> cir) {
        if (PortalDhState.hideFromDh()) {
            cir.setReturnValue(false);
        }
    }
}
