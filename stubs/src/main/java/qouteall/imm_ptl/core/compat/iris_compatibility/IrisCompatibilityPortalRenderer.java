// Stand-in for Immersive Portals' IrisCompatibilityPortalRenderer (not the real class): composites portals before the hand under Iris.
package qouteall.imm_ptl.core.compat.iris_compatibility;

import org.joml.Matrix4f;

import qouteall.imm_ptl.core.CHelper;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

public class IrisCompatibilityPortalRenderer {
    /** Portals composited by the last call (the real renderer draws them into the main target). */
    public int lastRenderedPortalCount;

    public void onBeforeHandRendering(Matrix4f modelView) {
        if (PortalRendering.isRendering()) return;
        lastRenderedPortalCount = (int) CHelper.getClientNearbyPortals(128.0).filter(Portal::isPortalValid).count();
    }
}
