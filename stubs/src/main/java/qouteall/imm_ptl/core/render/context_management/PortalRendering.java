// Stand-in for Immersive Portals' PortalRendering (not the real class): the stack of portals being rendered.
package qouteall.imm_ptl.core.render.context_management;

import qouteall.q_misc_util.my_util.Plane;
import qouteall.imm_ptl.core.portal.Mirror;
import java.util.Stack;

import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;

public class PortalRendering {
    public static boolean isRenderingOddNumberOfMirrors() {
        int mirrors = 0;
        for (Portal portal : portalLayers) {
            if (portal instanceof Mirror) mirrors++;
        }
        return mirrors % 2 == 1;
    }

    public static Plane getActiveClippingPlane() {
        return getRenderingPortal().getInnerClipping();
    }

    private static final Stack<Portal> portalLayers = new Stack<>();

    public static void pushPortalLayer(Portal portal) {
        portalLayers.push(portal);
    }

    public static void popPortalLayer() {
        portalLayers.pop();
    }

    public static Vec3 getRenderingCameraPos() {
        Vec3 pos = RenderStates.originalCamera.getPosition();
        for (Portal portal : portalLayers) {
            pos = portal.transformPoint(pos);
        }
        return pos;
    }

    public static boolean isRendering() {
        return getPortalLayer() != 0;
    }

    public static int getPortalLayer() {
        return portalLayers.size();
    }

    public static Portal getRenderingPortal() {
        return portalLayers.peek();
    }
}
