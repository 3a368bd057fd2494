package dev.welratia.simpleclouds.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.welratia.simpleclouds.PortalCloudState;
import dev.nonamecrackers2.simpleclouds.client.mesh.generator.CloudMeshGenerator;
import dev.nonamecrackers2.simpleclouds.mixin.MixinFrustumAccessor;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Relaxes the cloud mesh generator's culling while portals are rendering or
 * were rendered recently, so no faces go missing between the main view and
 * portal views.
 */
@Mixin(value = CloudMeshGenerator.class,
        remap = false)
public abstract class CloudMeshGeneratorPortalFacesMixin
{
    /**
     * Keeps faces that point away from the camera while portals were
     * recently rendered.
     */
    @ModifyExpressionValue(
            method = "*",
            at = @At(
                    value = "FIELD",
                    target = "Ldev/nonamecrackers2/simpleclouds/client/mesh/generator/CloudMeshGenerator;testFacesFacingAway:Z",
                    opcode = Opcodes.GETFIELD))
    private boolean bsc$keepAllFacesWhilePortalsVisible(boolean original)
    {
        // OR-ing only ever widens the test: a true field stays true, and recent portal rendering
        // can add faces but never drop them.
        return original || PortalCloudState.portalsRecentlyRendered();
    }

    /**
     * Treats every cube as inside the frustum while a portal renders or
     * portals were recently rendered; otherwise the normal frustum test runs.
     */
    @WrapOperation(
            method = "*",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/nonamecrackers2/simpleclouds/mixin/MixinFrustumAccessor;simpleclouds$cubeInFrustum(DDDDDD)Z"))
    private boolean bsc$passFrustumWhilePortalsVisible(
            MixinFrustumAccessor frustum, double minX, double minY, double minZ, double maxX, double maxY,
            double maxZ, Operation<Boolean> original)
    {
        // The recent-render flag keeps frustum culling off in the frames after a portal view too.
        // Cubes culled in one view would otherwise be missing from another view.
        if (PortalRendering.isRendering() || PortalCloudState.portalsRecentlyRendered())
            return true;
        // Outside portal rendering, the arguments pass through unchanged, so normal culling
        // applies.
        return original.call(frustum, minX, minY, minZ, maxX, maxY, maxZ);
    }
}
