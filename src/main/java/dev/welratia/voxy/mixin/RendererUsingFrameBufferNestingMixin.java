/*
 * Lets the framebuffer-based portal renderer draw portals inside portals by giving each portal
 * layer its own secondary framebuffer from NestedPortalFramebuffers. Three hooks in doRenderPortal
 * work together. The isRendering check is forced false, so nested portals are not skipped. After a
 * portal layer is pushed, the renderer's buffer is swapped for that layer's. After the second
 * buffer is composited into the main buffer, the parent buffer is put back.
 */
package dev.welratia.voxy.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.welratia.voxy.NestedPortalFramebuffers;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.SecondaryFrameBuffer;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.renderer.RendererUsingFrameBuffer;

@Mixin(value = RendererUsingFrameBuffer.class, remap = false)
public abstract class RendererUsingFrameBufferNestingMixin {
    @Shadow
    SecondaryFrameBuffer secondaryFrameBuffer;

    // Let portals render inside portals. Each portal layer gets its own
    // secondary framebuffer from NestedPortalFramebuffers, so inner passes don't
    // overwrite an outer layer's content before it is composited.

    @ModifyExpressionValue(
            method = "doRenderPortal",
            at = @At(value = "INVOKE", target = "Lqouteall/imm_ptl/core/render/context_management/PortalRendering;isRendering()Z")
    )
    private boolean mic$renderPortalsInsidePortals(boolean isRendering) {
        // A false original value means no portal is being drawn yet, so this is the outermost pass
        // and the pool is told a top-level pass is starting.
        if (!isRendering) {
            // top-level pass: take back this renderer's own buffer if the pool returns one
            SecondaryFrameBuffer strandedOwn = NestedPortalFramebuffers.beginTopLevelPass();
            if (strandedOwn != null) {
                this.secondaryFrameBuffer = strandedOwn;
            }
        }
        // Always returning false makes doRenderPortal proceed as if no outer portal were
        // rendering, which is what allows nesting.
        return false;
    }

    @Inject(
            method = "doRenderPortal",
            at = @At(value = "INVOKE", shift = At.Shift.AFTER, target = "Lqouteall/imm_ptl/core/render/context_management/PortalRendering;pushPortalLayer(Lqouteall/imm_ptl/core/portal/Portal;)V")
    )
    private void mic$bindLayerBuffer(Portal portal, Matrix4f modelView, CallbackInfo ci) {
        // Runs after pushPortalLayer, so getPortalLayer already reports the new layer's depth; the
        // buffer currently held is handed to the pool with it.
        this.secondaryFrameBuffer = NestedPortalFramebuffers.enterLayer(
                PortalRendering.getPortalLayer(), this.secondaryFrameBuffer);
    }

    @Inject(
            method = "doRenderPortal",
            at = @At(value = "INVOKE", shift = At.Shift.AFTER, target = "Lqouteall/imm_ptl/core/render/renderer/RendererUsingFrameBuffer;renderSecondBufferIntoMainBuffer(Lqouteall/imm_ptl/core/portal/Portal;Lorg/joml/Matrix4f;)V")
    )
    private void mic$restoreLayerBuffer(Portal portal, Matrix4f modelView, CallbackInfo ci) {
        SecondaryFrameBuffer parent = NestedPortalFramebuffers.exitLayer();
        // A null parent leaves the current buffer in place rather than clearing the field.
        if (parent != null) {
            this.secondaryFrameBuffer = parent;
        }
    }
}
