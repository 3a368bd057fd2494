// Stand-in for Immersive Portals' IPGlobal (not the real class): global Immersive Portals settings.
package qouteall.imm_ptl.core;

public class IPGlobal {
    public static RenderMode renderMode = RenderMode.normal;
    public static boolean enableClippingMechanism = true;
    public static int maxPortalLayer = 5;

    public enum RenderMode {
        normal, compatibility
    }
}
