// Stand-in for Immersive Portals' RendererUsingFrameBuffer (not the real class): the compatibility renderer, drawing each portal's view off-screen then compositing it.
package qouteall.imm_ptl.core.render.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

import qouteall.imm_ptl.core.CHelper;
import qouteall.imm_ptl.core.IPGlobal;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.SecondaryFrameBuffer;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

public class RendererUsingFrameBuffer {
    SecondaryFrameBuffer secondaryFrameBuffer = new SecondaryFrameBuffer();

    // The buffers composited into the main target this frame, in order (the real one draws them).
    public final List<SecondaryFrameBuffer> compositedBuffers = new ArrayList<>();

    public void onBeforeTranslucentRendering(Matrix4f modelView) {
        renderPortals(modelView);
    }

    public void prepareRendering() {
        compositedBuffers.clear();
        secondaryFrameBuffer.prepare();
    }

    protected void doRenderPortal(Portal portal, Matrix4f modelView) {
        if (PortalRendering.isRendering()) {
            // only one portal layer is supported
            return;
        }
        PortalRendering.pushPortalLayer(portal);
        RenderTarget oldFrameBuffer = Minecraft.getInstance().getMainRenderTarget();
        secondaryFrameBuffer.fb.bindWrite(true);
        // the real renderer draws the world behind the portal here, with the portals in it
        renderPortals(modelView);
        oldFrameBuffer.bindWrite(true);
        PortalRendering.popPortalLayer();
        renderSecondBufferIntoMainBuffer(portal, modelView);
    }

    private void renderSecondBufferIntoMainBuffer(Portal portal, Matrix4f modelView) {
        compositedBuffers.add(secondaryFrameBuffer);
    }

    protected void renderPortals(Matrix4f modelView) {
        if (PortalRendering.getPortalLayer() >= IPGlobal.maxPortalLayer) return;
        CHelper.getClientNearbyPortals(128).filter(Portal::isPortalValid).forEach(p -> doRenderPortal(p, modelView));
    }
}
