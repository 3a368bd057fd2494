/*
 * Before a ServerPlayer leaves its level through vanilla changeDimension, or through the
 * teleportTo overload that takes a ServerLevel, hands the player to VanillaCrossingCleanup to drop
 * Immersive Portals tracking.
 */
package dev.welratia.dimensions.mixin;

import dev.welratia.dimensions.VanillaCrossingCleanup;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.DimensionTransition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class VanillaDimensionChangeTrackerCleanupMixin {

    /**
     * Runs on every changeDimension call, with no same-level check.
     */
    @Inject(method = "changeDimension", at = @At("HEAD"))
    private void mic$cleanTrackersOnVanillaChangeDimension(
            DimensionTransition transition,
            CallbackInfoReturnable<Entity> cir) {
        // The cast goes through Object because the mixin class is not a ServerPlayer subtype at
        // compile time.
        VanillaCrossingCleanup.onBeforeVanillaDimensionChange((ServerPlayer) (Object) this);
    }

    @Inject(
            method =
                    "Lnet/minecraft/server/level/ServerPlayer;teleportTo(Lnet/minecraft/server/level/ServerLevel;DDDFF)V",
            at = @At("HEAD"))
    private void mic$cleanTrackersOnVanillaTeleportTo(
            ServerLevel targetWorld,
            double x,
            double y,
            double z,
            float yRot,
            float xRot,
            CallbackInfo ci) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        // Levels are compared by reference; only a move to a different level triggers the cleanup.
        if (player.level() == targetWorld) {
            return;
        }
        VanillaCrossingCleanup.onBeforeVanillaDimensionChange(player);
    }
}
