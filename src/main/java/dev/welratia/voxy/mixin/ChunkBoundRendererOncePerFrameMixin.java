package dev.welratia.voxy.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import me.cortex.voxy.client.core.rendering.ChunkBoundRenderer;
import me.cortex.voxy.client.core.rendering.Viewport;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.render.context_management.RenderStates;

/**
 * Immersive Portals can call render more than once per frame. Only the first call of a frame
 * flushes the ring and delayed queues or advances delayQueueIndex; later calls in that frame leave
 * all three as they are.
 */
@Mixin(value = ChunkBoundRenderer.class, remap = false)
public abstract class ChunkBoundRendererOncePerFrameMixin {
    @Shadow
    private int delayQueueIndex;

    @Unique
    private int mic$lastMutationFrame = Integer.MIN_VALUE;

    @Unique
    private boolean mic$mutateThisCall = true;

    // Latch the frame once at the top of render() so every mutation site within
    // one call agrees on whether this is the first pass of the frame.
    @Inject(method = "render", at = @At("HEAD"))
    private void mic$latchOncePerFrame(Viewport<?> viewport, CallbackInfo ci) {
        int frame = RenderStates.frameIndex;
        mic$mutateThisCall = frame != mic$lastMutationFrame;
        mic$lastMutationFrame = frame;
    }

    // On repeat passes within a frame, report the ring as empty so it is not flushed.
    @ModifyExpressionValue(method = "render", at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/longs/LongArrayList;isEmpty()Z"))
    private boolean mic$freezeRingFlush(boolean isEmpty) {
        // Reporting true skips the flush branch, so the entries stay queued for the next frame's
        // first pass.
        return mic$mutateThisCall ? isEmpty : true;
    }

    // Same freeze for the delayed queues.
    @ModifyExpressionValue(method = "render", at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/longs/LongOpenHashSet;isEmpty()Z"))
    private boolean mic$freezeQueueFlushes(boolean isEmpty) {
        return mic$mutateThisCall ? isEmpty : true;
    }

    // Only the first pass of a frame advances the ring index.
    @Redirect(method = "render", at = @At(value = "FIELD", target = "Lme/cortex/voxy/client/core/rendering/ChunkBoundRenderer;delayQueueIndex:I", opcode = Opcodes.PUTFIELD))
    private void mic$freezeRingAdvance(ChunkBoundRenderer self, int newIndex) {
        if (mic$mutateThisCall) {
            // Dropping the write keeps the old index, so every pass in a frame reads the same
            // slot.
            this.delayQueueIndex = newIndex;
        }
    }
}
