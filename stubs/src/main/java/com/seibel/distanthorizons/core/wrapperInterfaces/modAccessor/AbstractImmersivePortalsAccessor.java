// Stand-in for Distant Horizons' AbstractImmersivePortalsAccessor (not the real class): asks Immersive Portals whether a portal is rendering.
package com.seibel.distanthorizons.core.wrapperInterfaces.modAccessor;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;

public abstract class AbstractImmersivePortalsAccessor {
    public boolean isRenderingPortal() {
        return PortalRendering.isRendering();
    }
}
