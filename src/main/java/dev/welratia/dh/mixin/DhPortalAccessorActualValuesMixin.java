package dev.welratia.dh.mixin;

import dev.welratia.dh.PortalDhState;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Adjusts the *actual* values Distant Horizons reads through its Immersive Portals accessor:
 *  <ul>
 *  <li>{@code getActualClientLevelWrapper}/{@code getActualCameraPos} return {@code null} during
 *      a portal pass.</li>
 *  <li>{@code getActualPlayerBlockPos}/{@code getActualPlayerChunkPos} return the recorded
 *      portal-camera position instead of the player's when one applies (see
 *      {@link #portalPosition()}).</li>
 *  </ul> */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.common.wrappers.modAccessor.AbstractImmersivePortalsAccessorCommon",
        remap = false)
public abstract class DhPortalAccessorActualValuesMixin {

    /**
     * Null during a portal pass hides the player's live level from Distant Horizons. hideFromDh()
     * also records the portal camera as a side effect.
     */
    @Inject(method = "getActualClientLevelWrapper", at = @At("HEAD"), cancellable = true, require = 0)
    private void welratia$liveLevelInPortalPass(CallbackInfoReturnable<Object> cir) {
        if (PortalDhState.hideFromDh()) {
            cir.setReturnValue(null);
        }
    }

    @Inject(method = "getActualCameraPos", at = @At("HEAD"), cancellable = true, require = 0)
    private void welratia$liveCameraInPortalPass(CallbackInfoReturnable<Object> cir) {
        if (PortalDhState.hideFromDh()) {
            cir.setReturnValue(null);
        }
    }

    /**
     * Without a reference point, or if the Distant Horizons position cannot be built, the original
     * getter runs unchanged.
     */
    @Inject(method = "getActualPlayerBlockPos", at = @At("HEAD"), cancellable = true, require = 0)
    private void welratia$portalCameraAsPlayerBlockPos(CallbackInfoReturnable<Object> cir) {
        BlockPos pos = portalPosition();
        if (pos == null) {
            return;
        }
        Object dhPos = PortalDhState.dhBlockPos(pos);
        if (dhPos != null) {
            cir.setReturnValue(dhPos);
        }
    }

    /**
     * Same fallback as the block position, using the block's chunk.
     */
    @Inject(method = "getActualPlayerChunkPos", at = @At("HEAD"), cancellable = true, require = 0)
    private void welratia$portalCameraAsPlayerChunkPos(CallbackInfoReturnable<Object> cir) {
        BlockPos pos = portalPosition();
        if (pos == null) {
            return;
        }
        Object dhPos = PortalDhState.dhChunkPos(pos);
        if (dhPos != null) {
            cir.setReturnValue(dhPos);
        }
    }

    /** The reference point for the block/chunk-position getters: the last recorded portal
     *  camera of the current level while a portal pass is running, otherwise the portal camera of
     *  the level whose tick is running (never the player's own level). */
    private static BlockPos portalPosition() {
        // A portal pass takes precedence over a running level tick. This call also records the
        // current camera before it is read.
        if (PortalDhState.hideFromDh()) {
            return PortalDhState.portalCameraBlockPos();
        }
        return PortalDhState.tickingLevelCenter();
    }
}
