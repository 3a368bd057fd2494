// Stand-in for Immersive Portals' RenderStates (not the real class): per-frame render bookkeeping.
package qouteall.imm_ptl.core.render.context_management;

import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class RenderStates {
    public static Camera originalCamera;
    public static int frameIndex = 0;
    public static ResourceKey<Level> originalPlayerDimension;
}
