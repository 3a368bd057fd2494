// Stand-in for Immersive Portals' IPIrisHelper (not the real class): copies colour/depth between render targets under Iris.
package qouteall.imm_ptl.core.compat.iris_compatibility;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class IPIrisHelper {
    /** The last copy made, as "kind from->to" texture ids (the real helper uses glCopyImageSubData). */
    public static String lastCopy;

    public static void newCopyDepthStencil(RenderTarget from, RenderTarget to) {
        lastCopy = "depth " + from.getDepthTextureId() + "->" + to.getDepthTextureId();
    }

    public static void copyColor(RenderTarget from, RenderTarget to) {
        lastCopy = "color " + from.getColorTextureId() + "->" + to.getColorTextureId();
    }
}
