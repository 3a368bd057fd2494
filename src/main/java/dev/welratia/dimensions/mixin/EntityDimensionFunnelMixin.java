/*
 * Hooks the two Immersive Portals teleport funnels, changeEntityDimension and
 * teleportVehicleAcrossDimensions, at their start and at their return. At the start it posts the
 * travel event, unless a matching CrossingMarks entry shows that PortalCrossingVetoMixin already
 * posted it. At the return it runs arrival hygiene on whatever entity the method returned. Both
 * hooks read their config switch on every call.
 */
package dev.welratia.dimensions.mixin;

import dev.welratia.dimensions.CrossingMarks;
import dev.welratia.dimensions.ImmersivePortalsDimensionBridge;
import dev.welratia.dimensions.PortalArrivalState;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;

@Mixin(value = ServerTeleportationManager.class, remap = false)
public abstract class EntityDimensionFunnelMixin {

    /**
     * A head injection is not cancellable, so a cancelled event here cannot stop the teleport.
     */
    @Inject(
            method =
                    "changeEntityDimension(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/world/phys/Vec3;Z)Lnet/minecraft/world/entity/Entity;",
            at = @At("HEAD"),
            remap = false)
    private void mic$announceEntityTravel(
            Entity entity,
            ResourceKey<Level> destination,
            Vec3 newEyePos,
            boolean recreateEntity,
            CallbackInfoReturnable<Entity> cir) {
        mic$announce(entity, destination);
    }
    @Inject(
            method =
                    "changeEntityDimension(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/world/phys/Vec3;Z)Lnet/minecraft/world/entity/Entity;",
            at = @At("RETURN"),
            remap = false)
    private void mic$entityArrived(
            Entity entity,
            ResourceKey<Level> destination,
            Vec3 newEyePos,
            boolean recreateEntity,
            CallbackInfoReturnable<Entity> cir) {
        // Uses the returned entity rather than the argument, since the two need not be the same
        // object; a null return is filtered out in mic$arrived.
        mic$arrived(cir.getReturnValue(), destination);
    }

    @Inject(
            method =
                    "teleportVehicleAcrossDimensions(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/entity/Entity;",
            at = @At("HEAD"),
            remap = false)
    private void mic$announceVehicleTravel(
            Entity vehicle,
            ResourceKey<Level> destination,
            Vec3 newEyePos,
            CallbackInfoReturnable<Entity> cir) {
        mic$announce(vehicle, destination);
    }

    @Inject(
            method =
                    "teleportVehicleAcrossDimensions(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/entity/Entity;",
            at = @At("RETURN"),
            remap = false)
    private void mic$vehicleArrived(
            Entity vehicle,
            ResourceKey<Level> destination,
            Vec3 newEyePos,
            CallbackInfoReturnable<Entity> cir) {
        mic$arrived(cir.getReturnValue(), destination);
    }

    @Unique
    private static void mic$announce(Entity entity, ResourceKey<Level> destination) {
        // The order matters here. The dimension check must read the entity's level before it
        // moves, and consume must run before posting so that a portal crossing is announced only
        // once.
        if (!ImmersivePortalsDimensionBridge.enabled()) {
            return;
        }
        if (!ImmersivePortalsDimensionBridge.isDimensionChange(entity, destination)) {
            return;
        }

        // Already announced when the portal crossing was checked.
        if (CrossingMarks.consume(entity, destination)) {
            return;
        }
        // Reached when no fresh mark exists, as for teleports not started by a portal check; a
        // false result can only be logged.
        if (!ImmersivePortalsDimensionBridge.postTravelToDimension(entity, destination)) {
            ImmersivePortalsDimensionBridge.reportLateCancellation(entity, destination);
        }
    }
    @Unique
    private static void mic$arrived(Entity arrived, ResourceKey<Level> destination) {
        if (!ImmersivePortalsDimensionBridge.hygieneEnabled()) {
            return;
        }
        // Skips hygiene when nothing was returned or when the returned entity did not end up in
        // the requested dimension.
        if (arrived == null || arrived.level().dimension() != destination) {
            return;
        }
        PortalArrivalState.onArrival(arrived);
    }
}
