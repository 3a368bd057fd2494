// Stand-in for Immersive Portals' ServerTeleportationManager (not the real class): moves players and entities through portals.
package qouteall.imm_ptl.core.teleportation;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;

public class ServerTeleportationManager {
    public static boolean shouldEntityTeleport(Portal portal, Entity entity) {
        return entity.level() == portal.level() && portal.canTeleportEntity(entity);
    }

    public String validatePlayerTeleportationAndGetReason(
        ServerPlayer player, ResourceKey<Level> dimensionBefore, Vec3 posBefore, Portal portal
    ) {
        if (player.level().dimension() != dimensionBefore) {
            return "the player is not in the dimension it claims";
        }
        if (portal == null || !portal.isPortalValid()) {
            return "the portal is missing or invalid";
        }
        if (portal.getDistanceToNearestPointInPortal(posBefore) > 20) {
            return "the player is too far from the portal";
        }
        return null;
    }

    public void changePlayerDimension(ServerPlayer player, ServerLevel fromWorld, ServerLevel toWorld, Vec3 newEyePos) {
        player.setServerLevel(toWorld);
        player.setPos(newEyePos.x, newEyePos.y - player.getEyeHeight(), newEyePos.z);
        toWorld.addDuringTeleport(player);
    }

    public Entity changeEntityDimension(Entity entity, ResourceKey<Level> toDimension, Vec3 newEyePos, boolean recreateEntity) {
        ServerLevel toWorld = entity.getServer().getLevel(toDimension);
        if (toWorld == null) {
            return null;
        }
        return entity.changeDimension(new DimensionTransition(
            toWorld, newEyePos.subtract(0, entity.getEyeHeight(), 0), entity.getDeltaMovement(),
            entity.getYRot(), entity.getXRot(), false, DimensionTransition.DO_NOTHING
        ));
    }

    public Entity teleportVehicleAcrossDimensions(Entity vehicle, ResourceKey<Level> toDimension, Vec3 newEyePos) {
        ServerLevel toWorld = vehicle.getServer().getLevel(toDimension);
        return vehicle.changeDimension(new DimensionTransition(
            toWorld, newEyePos.subtract(0, vehicle.getEyeHeight(), 0), vehicle.getDeltaMovement(),
            vehicle.getYRot(), vehicle.getXRot(), false, DimensionTransition.DO_NOTHING
        ));
    }
}
