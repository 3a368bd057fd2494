package dev.welratia.core.render;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

/**
 * The client level and camera for the pass a mixin is currently inside.
 * <p>
 * Inside a portal render the camera position comes from {@code WorldRenderInfo}; otherwise from the
 * main camera.
 */
public final class PassLevel {

    private PassLevel() {
    }

    public static ClientLevel current() {
        return Minecraft.getInstance().level;
    }

    /**
     * The camera the current pass is rendering from.
     */
    public static Vec3 cameraPos() {
        // Inside a secondary render, the portal view's camera is used so per-pass lookups sample
        // from that viewpoint.
        if (WorldRenderInfo.isRendering()) return WorldRenderInfo.getCameraPos();
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        return camera.getPosition();
    }

    /**
     * The block containing the camera.
     */
    public static BlockPos cameraBlockPos() {
        // containing floors each axis: (1.5, -0.2, 3.9) becomes (1, -1, 3).
        return BlockPos.containing(cameraPos());
    }

    /**
     * True when no portal is being rendered.
     */
    public static boolean isMainPass() {
        // Reads PortalRendering while isSecondaryPass reads WorldRenderInfo, so the two need not
        // be exact opposites.
        return !PortalRendering.isRendering();
    }

    /**
     * True while a secondary world render is in progress.
     */
    public static boolean isSecondaryPass() {
        return WorldRenderInfo.isRendering();
    }
}
