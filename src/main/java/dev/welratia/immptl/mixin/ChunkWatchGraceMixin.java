package dev.welratia.immptl.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;

/**
 * Raises the per-player delayed-unload generation that Immersive Portals
 * resolves to at least 4. Larger values pass through unchanged, so this
 * only acts as a floor and never as a cap.
 */
@Mixin(value = ImmPtlChunkTracking.class, remap = false)
public abstract class ChunkWatchGraceMixin {

    @ModifyReturnValue(method = "getDelayUnloadGenerationForPlayer", at = @At("RETURN"), remap = false)
    private static int mic$floorUnloadGrace(int original) {
        // A floor only: a resolved generation of 2 becomes 4, while 10 stays 10.
        return Math.max(original, 4);
    }
}
