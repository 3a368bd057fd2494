// Stand-in for Immersive Portals' CustomPortalGenManager (not the real class): holds the loaded custom portal generations.
package qouteall.imm_ptl.core.portal.custom_portal_gen;

public class CustomPortalGenManager {
}
