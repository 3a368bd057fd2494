/*
 * Applies the same travel announcement to Immersive Portals' player-only changePlayerDimension.
 * After that method returns, it posts PlayerChangedDimensionEvent and runs arrival hygiene. The
 * start hook consults CrossingMarks but the return hook does not, so the changed event is posted
 * for every cross-dimension player move while the bridge is enabled.
 */
package dev.welratia.dimensions.mixin;

import dev.welratia.dimensions.CrossingMarks;
import dev.welratia.dimensions.ImmersivePortalsDimensionBridge;
import dev.welratia.dimensions.PortalArrivalState;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;

@Mixin(value = ServerTeleportationManager.class, remap = false)
public abstract class PlayerDimensionFunnelMixin {

    @Inject(
            method =
                    "changePlayerDimension(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/phys/Vec3;)V",
            at = @At("HEAD"),
            remap = false)
    private void mic$announcePlayerTravel(
            ServerPlayer player,
            ServerLevel from,
            ServerLevel to,
            Vec3 newEyePos,
            CallbackInfo ci) {
        if (!ImmersivePortalsDimensionBridge.enabled()) {
            return;
        }

        ResourceKey<Level> destination = to.dimension();
        // Compares the two level arguments instead of the player's own level, so a same-dimension
        // call posts nothing.
        if (from.dimension() == destination) {
            return;
        }

        // A fresh mark means the event was already posted and allowed at portal-check time;
        // consume clears the mark either way.
        if (CrossingMarks.consume(player, destination)) {
            return;
        }
        // At this point the move can no longer be refused, so a cancellation is only logged.
        if (!ImmersivePortalsDimensionBridge.postTravelToDimension(player, destination)) {
            ImmersivePortalsDimensionBridge.reportLateCancellation(player, destination);
        }
    }

    @Inject(
            method =
                    "changePlayerDimension(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/phys/Vec3;)V",
            at = @At("RETURN"),
            remap = false)
    private void mic$announcePlayerArrived(
            ServerPlayer player,
            ServerLevel from,
            ServerLevel to,
            Vec3 newEyePos,
            CallbackInfo ci) {
        // Each of the two follow-ups checks its own switch, so either one can run without the
        // other.
        if (from.dimension() == to.dimension()) {
            return;
        }

        if (ImmersivePortalsDimensionBridge.enabled()) {
            ImmersivePortalsDimensionBridge.postPlayerChangedDimension(
                    player, from.dimension(), to.dimension());
        }
        if (ImmersivePortalsDimensionBridge.hygieneEnabled()) {
            PortalArrivalState.onArrival(player);
        }
    }
}
