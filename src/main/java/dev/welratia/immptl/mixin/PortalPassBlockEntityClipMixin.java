package dev.welratia.immptl.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Culls block entities behind the rendering portal's pass plane during a
 * portal render pass, so they don't draw through the portal aperture.
 *
 * Outside a portal pass, or when no rendering portal is known, this mixin
 * is a no-op.
 */
@Mixin(BlockEntityRenderDispatcher.class)
public abstract class PortalPassBlockEntityClipMixin {

    /**
     * Block positions with an X or Z magnitude above this value are not
     * culled, since they are not compared against a sane portal position.
     */
    private static final int MIC$PLOT_COORDINATE_THRESHOLD = 1_000_000;

    /**
     * With require = 0, the mod still loads if this injection matches no render method.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true, require = 0)
    private void mic$clipBehindPassPlane(BlockEntity blockEntity, float partialTick,
                                         PoseStack poseStack, MultiBufferSource bufferSource,
                                         CallbackInfo ci) {
        try {
            if (!PortalRendering.isRendering()) return;
            Portal portal = PortalRendering.getRenderingPortal();
            if (portal == null) return;

            // Skip the cull entirely for block entities at far-out
            // coordinates.
            BlockPos pos = blockEntity.getBlockPos();
            // Only X and Z are bounded, so Y never decides the skip.
            if (Math.abs(pos.getX()) > MIC$PLOT_COORDINATE_THRESHOLD
                    || Math.abs(pos.getZ()) > MIC$PLOT_COORDINATE_THRESHOLD) {
                return;
            }

            Vec3 destPos = portal.getDestPos();
            Vec3 content = portal.getContentDirection();
            // This is the signed distance of the block centre from the destination point along the
            // content direction. Only its sign is used. Example: dest (0,64,0), content (0,0,1),
            // block at z = -2 gives -1.5, so it is culled.
            double support = (pos.getX() + 0.5 - destPos.x) * content.x
                           + (pos.getY() + 0.5 - destPos.y) * content.y
                           + (pos.getZ() + 0.5 - destPos.z) * content.z;
            if (support < 0.0) {
                // Cancelling at HEAD skips this block entity for this render call only.
                ci.cancel();
            }
        } catch (Throwable ignored) {
            // never break block-entity rendering
        }
    }
}
