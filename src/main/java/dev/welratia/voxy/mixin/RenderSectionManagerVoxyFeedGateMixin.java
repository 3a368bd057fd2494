/*
 * Wraps the section-change handlers that Voxy's own Sodium mixin injects into the render section
 * manager, using MixinSquared to target those handler methods, and filters their calls into Voxy's
 * chunk-bound renderer. Each of the three wraps uses the same private check, which consults
 * PortalTerrainState. It forwards the add, remove or immediate removal only when the manager is
 * not a portal manager and suppression is off. Otherwise the section change never reaches the
 * renderer.
 */
package dev.welratia.voxy.mixin;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.welratia.sodium.PortalTerrainState;

import me.cortex.voxy.client.core.rendering.ChunkBoundRenderer;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Priority 1500 is above Mixin's default of 1000, so this mixin applies after default-priority
 * mixins such as the Voxy one whose handlers it targets.
 */
@Mixin(value = RenderSectionManager.class, priority = 1500)
public abstract class RenderSectionManagerVoxyFeedGateMixin {
    // Voxy's handlers in MixinRenderSectionManager feed section changes into its
    // ChunkBoundRenderer; these wraps keep portal render section managers (and
    // suppressed phases) from feeding it.

    @TargetHandler(
            mixin = "me.cortex.voxy.client.mixin.sodium.MixinRenderSectionManager",
            name = "voxy$updateOnUpload"
    )
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE", target = "Lme/cortex/voxy/client/core/rendering/ChunkBoundRenderer;addSection(J)V")
    )
    private void mic$gateAddSection(ChunkBoundRenderer renderer, long pos, Operation<Void> original) {
        // When the check fails the section is never added, so sections uploaded by a portal
        // manager do not enter the bounds Voxy tracks.
        if (!mic$isPortalPassManager()) {
            original.call(renderer, pos);
        }
    }

    @TargetHandler(
            mixin = "me.cortex.voxy.client.mixin.sodium.MixinRenderSectionManager",
            name = "voxy$updateOnUpload"
    )
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE", target = "Lme/cortex/voxy/client/core/rendering/ChunkBoundRenderer;removeSection(J)V")
    )
    private void mic$gateRemoveSection(ChunkBoundRenderer renderer, long pos, Operation<Void> original) {
        // Removal on upload is filtered the same way, so a portal manager cannot remove a section
        // that the main manager added.
        if (!mic$isPortalPassManager()) {
            original.call(renderer, pos);
        }
    }

    @TargetHandler(
            mixin = "me.cortex.voxy.client.mixin.sodium.MixinRenderSectionManager",
            name = "voxy$clearBoundOnSectionRemoved"
    )
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE", target = "Lme/cortex/voxy/client/core/rendering/ChunkBoundRenderer;removeSectionImmediate(J)V")
    )
    private void mic$gateRemoveSectionImmediate(ChunkBoundRenderer renderer, long pos, Operation<Void> original) {
        // The immediate removal path, taken when a section is removed from the manager, uses the
        // same check as the two upload-path wraps.
        if (!mic$isPortalPassManager()) {
            original.call(renderer, pos);
        }
    }

    @Unique
    private boolean mic$isPortalPassManager() {
        // The cast through Object is needed because the mixin class is not a subtype of
        // RenderSectionManager at compile time; at runtime this is the manager instance.
        return PortalTerrainState.isPortalManager((RenderSectionManager) (Object) this)
                // or chunk-bound events are currently being suppressed
                || PortalTerrainState.suppressingChunkBoundEvents();
    }
}
