// Stand-in for Immersive Portals' WorldRenderInfo (not the real class): the stack of secondary world renders.
package qouteall.imm_ptl.core.render.context_management;

import java.util.Stack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public class WorldRenderInfo {
    private static final Stack<WorldRenderInfo> renderInfoStack = new Stack<>();

    public final Vec3 cameraPos;

    /**
     * The world argument is ignored in this stub, unlike Immersive Portals' WorldRenderInfo, which
     * stores it as a field.
     */
    public WorldRenderInfo(ClientLevel world, Vec3 cameraPos) {
        this.cameraPos = cameraPos;
    }

    public static void pushRenderInfo(WorldRenderInfo worldRenderInfo) {
        renderInfoStack.push(worldRenderInfo);
    }

    public static void popRenderInfo() {
        renderInfoStack.pop();
    }

    public static boolean isRendering() {
        return !renderInfoStack.empty();
    }

    public static Vec3 getCameraPos() {
        return renderInfoStack.peek().cameraPos;
    }
}
