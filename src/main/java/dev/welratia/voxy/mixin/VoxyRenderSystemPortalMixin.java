/*
 * Adapts Voxy's render system to the portal passes that PortalVoxyState reports. Hooks on
 * getViewport and setupViewport make a portal pass use its own viewport with the portal's clip
 * plane applied. renderOpaque is wrapped. A main-view pass records this system as the viewer,
 * sweeps viewports and may trigger a one-time rebind before drawing. A portal pass may be skipped;
 * otherwise it draws with GL clip plane 0 disabled. The wrapper sets mic$serviceThisPass and
 * clears it in a finally block, and the two inner wraps read it to decide whether recentering and
 * bakery ticks run.
 */
package dev.welratia.voxy.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.welratia.voxy.PortalVoxyState;

import java.lang.ref.WeakReference;

import me.cortex.voxy.client.core.VoxyRenderSystem;
import me.cortex.voxy.client.core.model.ModelBakerySubsystem;
import me.cortex.voxy.client.core.rendering.RenderDistanceTracker;
import me.cortex.voxy.client.core.rendering.Viewport;
import me.cortex.voxy.client.core.rendering.ViewportSelector;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.render.context_management.RenderStates;

@Mixin(value = VoxyRenderSystem.class, remap = false)
public abstract class VoxyRenderSystemPortalMixin {
    @Shadow
    @Final
    private ViewportSelector<?> viewportSelector;

    // During portal passes, use the viewport PortalVoxyState picks for the pass.
    @Inject(method = "getViewport", at = @At("HEAD"), cancellable = true)
    private void mic$portalPassViewport(CallbackInfoReturnable<Viewport<?>> cir) {
        if (PortalVoxyState.isPortalPass()) {
            cir.setReturnValue(PortalVoxyState.viewportFor(this.viewportSelector));
        }
    }

    // Apply the portal's clip plane to the viewport set up for a portal pass.
    @Inject(method = "setupViewport", at = @At("RETURN"))
    private void mic$applyPortalClipPlane(ChunkRenderMatrices matrices, double cameraX, double cameraY,
                                          double cameraZ, CallbackInfoReturnable<Viewport<?>> cir) {
        if (cir.getReturnValue() != null && PortalVoxyState.isPortalPass()) {
            PortalVoxyState.applyPortalClipPlane(cir.getReturnValue());
        }
    }

    // The render system that last drew the main (non-portal) view.
    @Unique
    private static WeakReference<Object> mic$viewerSystem = new WeakReference<>(null);

    /**
     * Frame index of the last portal pass that serviced this system. It starts at
     * Integer.MIN_VALUE, so a first frame with any other index counts as new.
     */
    @Unique
    private int mic$lastForeignServiceFrame = Integer.MIN_VALUE;

    // Whether the current portal pass may run LOD recentering and bakery ticks.
    @Unique
    private boolean mic$serviceThisPass;

    /**
     * Set once rebindIfStale reports true, and nothing in this class clears it, so later main-view
     * passes skip the rebind check.
     */
    @Unique
    private boolean mic$rebindScheduled;

    @WrapMethod(method = "renderOpaque")
    private void mic$portalAwareRenderOpaque(Viewport<?> viewport, Operation<Void> original) {
        if (!PortalVoxyState.isPortalPass()) {
            // Static and weak: one slot shared by all render systems names whichever drew the main
            // view last, without keeping it alive.
            mic$viewerSystem = new WeakReference<>(this);
            PortalVoxyState.sweep(this.viewportSelector);
            // only attempt the rebind once per render system
            if (!mic$rebindScheduled && PortalVoxyState.rebindIfStale((VoxyRenderSystem) (Object) this)) {
                mic$rebindScheduled = true;
            }
            original.call(viewport);
            return;
        }
        // Returning here skips the whole LOD draw for this pass, along with recentering and bakery
        // ticks.
        if (PortalVoxyState.shouldSkipLodDraw((VoxyRenderSystem) (Object) this)) {
            return;
        }
        // Example: system A draws the main view and system B serves a portal. B's first portal
        // pass in frame 57 sets the flag and records 57. A second B pass in frame 57 does not set
        // it. A's own portal passes never set it, because A is the viewer.
        int frame = RenderStates.frameIndex;
        // a render system other than the main view's gets serviced by its first portal pass each frame
        mic$serviceThisPass = mic$viewerSystem.get() != this && frame != mic$lastForeignServiceFrame;
        if (mic$serviceThisPass) {
            mic$lastForeignServiceFrame = frame;
            PortalVoxyState.sweep(this.viewportSelector);
        }
        // draw LODs with clip plane 0 off, restoring it afterwards
        boolean clipWasEnabled = GL11.glIsEnabled(GL11.GL_CLIP_PLANE0);
        // The previous state is saved, so the finally block restores exactly what the caller had.
        if (clipWasEnabled) {
            GL11.glDisable(GL11.GL_CLIP_PLANE0);
        }
        try {
            original.call(viewport);
        } finally {
            // Clearing this in finally stops a true value from leaking into a later pass if the
            // draw throws.
            mic$serviceThisPass = false;
            if (clipWasEnabled) {
                GL11.glEnable(GL11.GL_CLIP_PLANE0);
            }
        }
    }

    @WrapOperation(method = "renderOpaque", at = @At(value = "INVOKE", target = "Lme/cortex/voxy/client/core/rendering/RenderDistanceTracker;setCenterAndProcess(DD)Z"))
    private boolean mic$noLodRecenterInPortalPasses(RenderDistanceTracker tracker, double x, double z, Operation<Boolean> original) {
        // Returns false instead of calling the tracker, so portal passes that do not service this
        // system leave the tracker's centre unchanged.
        if (PortalVoxyState.isPortalPass() && !mic$serviceThisPass) {
            return false;
        }
        return original.call(tracker, x, z);
    }

    @WrapOperation(method = "renderOpaque", at = @At(value = "INVOKE", target = "Lme/cortex/voxy/client/core/model/ModelBakerySubsystem;tick(J)V"))
    private void mic$noBakeryTickInPortalPasses(ModelBakerySubsystem bakery, long budget, Operation<Void> original) {
        // The tick and its budget are both dropped, so bakery work waits for a main-view pass or a
        // servicing portal pass.
        if (!PortalVoxyState.isPortalPass() || mic$serviceThisPass) {
            original.call(bakery, budget);
        }
    }
}
