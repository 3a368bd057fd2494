package dev.welratia.ironsspellbooks.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.welratia.core.render.PassLevel;
import dev.welratia.ironsspellbooks.PortalDebrisQueue;

import java.util.List;

import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives every secondary (portal) pass its own falling-block debris queue.
 *
 * <p>Iron's {@code FallingBlockParticle} keeps its debris in the static {@code toRender} list.
 * During a secondary pass, reads of that list are pointed at {@link PortalDebrisQueue#current()}
 * instead, so debris does not leak between the main view and the views through portals.
 */
@Mixin(targets = "io.redspace.ironsspellbooks.particle.FallingBlockParticle", remap = false)
public abstract class FallingBlockDebrisPerPassMixin {

    /**
     * Counts the frame. Runs at the head of Iron's own handler, on the main pass only.
     */
    @Inject(method = "globalrender(Lnet/neoforged/neoforge/client/event/RenderLevelStageEvent;)V",
            at = @At("HEAD"))
    @SuppressWarnings({"removal", "deprecation"})
    private static void mic$countTheFrame(RenderLevelStageEvent event, CallbackInfo ci) {
        // globalrender runs for every level stage and every pass, so this check makes the frame
        // count advance only at the main pass's AFTER_ENTITIES stage. It does not advance once per
        // stage or once per portal pass.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES
                && PassLevel.isMainPass()) {
            PortalDebrisQueue.beginMainPassFrame();
        }
    }

    /**
     * During a secondary pass, {@code globalrender} reads the current pass's debris queue instead
     * of Iron's shared {@code toRender} list.
     */
    @ModifyExpressionValue(
            method = "globalrender(Lnet/neoforged/neoforge/client/event/RenderLevelStageEvent;)V",
            at = @At(value = "FIELD", opcode = Opcodes.GETSTATIC,
                    target = "Lio/redspace/ironsspellbooks/particle/FallingBlockParticle;toRender:Ljava/util/List;"))
    private static List<Object> mic$drainThisPassesDebris(List<Object> stockQueue) {
        // On the main pass Iron's own list is returned unchanged. This test must match the one in
        // mic$queueIntoThisPass, so each pass drains the same list it queued into.
        return PassLevel.isSecondaryPass() ? PortalDebrisQueue.current() : stockQueue;
    }

    /**
     * During a secondary pass, debris queued from {@code render} goes into that pass's queue.
     */
    @ModifyExpressionValue(
            method = "render(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lnet/minecraft/client/Camera;F)V",
            at = @At(value = "FIELD", opcode = Opcodes.GETSTATIC,
                    target = "Lio/redspace/ironsspellbooks/particle/FallingBlockParticle;toRender:Ljava/util/List;"))
    private List<Object> mic$queueIntoThisPass(List<Object> stockQueue) {
        // This is not static because it targets the instance method render. If the two handlers
        // pick different lists for the same pass, debris queued in one pass is drained in another
        // or never drawn.
        return PassLevel.isSecondaryPass() ? PortalDebrisQueue.current() : stockQueue;
    }
}
