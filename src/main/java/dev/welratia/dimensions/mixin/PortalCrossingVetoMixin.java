/*
 * Posts EntityTravelToDimensionEvent at the point where Immersive Portals decides whether a portal
 * may carry an entity, where a cancellation can still refuse the crossing. Non-players go through
 * shouldEntityTeleport and players through validatePlayerTeleportationAndGetReason. When the post
 * is allowed, the entity is marked in CrossingMarks, so the later teleport funnel consumes the
 * mark instead of posting a second time.
 */
package dev.welratia.dimensions.mixin;

import dev.welratia.dimensions.CrossingMarks;
import dev.welratia.dimensions.ImmersivePortalsDimensionBridge;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;

@Mixin(value = ServerTeleportationManager.class, remap = false)
public abstract class PortalCrossingVetoMixin {

    /**
     * Acts only after the original check returned true, and never turns a refusal into an
     * allowance.
     */
    @Inject(
            method =
                    "shouldEntityTeleport(Lqouteall/imm_ptl/core/portal/Portal;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("RETURN"),
            cancellable = true,
            remap = false)
    private static void mic$vetoEntityCrossing(
            Portal portal,
            Entity entity,
            CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValueZ()) {
            return;
        }
        // Players are handled in validatePlayerTeleportationAndGetReason.
        if (entity instanceof ServerPlayer) {
            return;
        }
        if (!ImmersivePortalsDimensionBridge.enabled()) {
            return;
        }

        ResourceKey<Level> destination = portal.getDestDim();
        if (!ImmersivePortalsDimensionBridge.isDimensionChange(entity, destination)) {
            return;
        }

        // isPending does not remove the mark, so repeated checks within MAX_AGE_TICKS post only
        // once; the funnel mixins consume the mark.
        if (CrossingMarks.isPending(entity, destination)) {
            return;
        }

        if (!ImmersivePortalsDimensionBridge.postTravelToDimension(entity, destination)) {
            // A false result from the hook vetoes the crossing, and no mark is left, so nothing is
            // pending for the funnel.
            cir.setReturnValue(false);
            return;
        }

        CrossingMarks.mark(entity, destination);
    }

    @Inject(
            method =
                    "validatePlayerTeleportationAndGetReason(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/world/phys/Vec3;Lqouteall/imm_ptl/core/portal/Portal;)Ljava/lang/String;",
            at = @At("RETURN"),
            cancellable = true,
            remap = false)
    private void mic$vetoPlayerCrossing(
            ServerPlayer player,
            ResourceKey<Level> dimensionBefore,
            Vec3 posBefore,
            Portal portal,
            CallbackInfoReturnable<String> cir) {
        // A null reason means the crossing is allowed; any non-null reason is an existing refusal
        // and is kept.
        if (cir.getReturnValue() != null) {
            return;
        }
        if (!ImmersivePortalsDimensionBridge.enabled()) {
            return;
        }

        ResourceKey<Level> destination = portal.getDestDim();
        if (!ImmersivePortalsDimensionBridge.isDimensionChange(player, destination)) {
            return;
        }

        if (CrossingMarks.isPending(player, destination)) {
            return;
        }

        if (!ImmersivePortalsDimensionBridge.postTravelToDimension(player, destination)) {
            // Returning a non-null reason refuses the crossing with this text.
            cir.setReturnValue("a mod cancelled EntityTravelToDimensionEvent");
            return;
        }

        CrossingMarks.mark(player, destination);
    }
}
