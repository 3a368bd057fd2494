package dev.welratia.dh.mixin;

import dev.welratia.dh.PortalDhState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Tells {@link PortalDhState} which live level a Distant Horizons client level's
 *  {@code clientTick} is running for, so the position calls made under it can be attributed to
 *  that level. */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.core.level.DhClientLevel", remap = false)
public abstract class DhClientLevelTickMixin {

    @Inject(method = "clientTick", at = @At("HEAD"), require = 0)
    private void welratia$beginLevelTick(CallbackInfo ci) {
        PortalDhState.beginLevelTick(welratia$levelWrapper());
    }

    @Inject(method = "clientTick", at = @At("RETURN"), require = 0)
    private void welratia$endLevelTick(CallbackInfo ci) {
        PortalDhState.endLevelTick();
    }

    private Object welratia$levelWrapper() {
        try {
            // Reflective, so this mixin has no compile-time link to Distant Horizons. Null here
            // leaves no ticking level for this tick.
            return this.getClass().getMethod("getClientLevelWrapper").invoke(this);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
