/*
 * Hooks the end of Immersive Portals' portal-layer push so the reporter hears about every portal
 * pass, including nested ones, as it is pushed.
 */
package dev.welratia.immptl.mixin;

import dev.welratia.immptl.client.RenderedPortalReporter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Reports each pushed portal layer, together with the resulting layer
 * depth, to {@link RenderedPortalReporter}.
 */
@Mixin(value = PortalRendering.class, remap = false)
public abstract class PortalRenderingReportMixin {

    @Inject(method = "pushPortalLayer", at = @At("TAIL"), remap = false)
    private static void mic$notePortalPass(Portal portal, CallbackInfo ci) {
        // Because the injection is at TAIL, getPortalLayer is read only after pushPortalLayer's
        // own body has run.
        RenderedPortalReporter.notePortalPass(portal, PortalRendering.getPortalLayer());
    }
}
