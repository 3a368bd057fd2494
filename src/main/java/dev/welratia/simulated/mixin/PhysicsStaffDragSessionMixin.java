package dev.welratia.simulated.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.welratia.simulated.StaffPortals;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Lets a physics-staff drag session follow a player who is on the other side of a portal,
 * and ends the session instead of crashing when the constraint anchor is rejected.
 */
@Mixin(targets = "dev.simulated_team.simulated.content.physics_staff.PhysicsStaffServerHandler$DragSession")
public abstract class PhysicsStaffDragSessionMixin {

    /**
     * May be null; the warning then logs "?" in place of the hull id.
     */
    @Shadow(remap = false) @Final
    private ServerSubLevel subLevel;

    @Shadow(remap = false)
    public abstract void markForRemoval();

    /**
     * Per-tick portal projection of the grabbing player. When the player is not in the hull's
     * level but reaches it through a portal, these hold the player's position (current and
     * previous tick) transformed into the hull's frame, the connecting portal and the raw eye.
     * All are cleared at the start of every tick and stay null for a player in the same level.
     */
    @Unique private Vec3 mic$projected;
    @Unique private Vec3 mic$projectedOld;
    @Unique private Portal mic$portal;
    @Unique private Vec3 mic$rawEye;

    /**
     * Wraps the addConstraint call in attachConstraint. If the pipeline throws
     * IllegalArgumentException for the anchor, the exception does not propagate, the session is
     * marked for removal, and the call yields a null handle.
     */
    @WrapOperation(
            method = "attachConstraint",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/ryanhcode/sable/api/physics/PhysicsPipeline;addConstraint"
                            + "(Ldev/ryanhcode/sable/api/physics/PhysicsPipelineBody;"
                            + "Ldev/ryanhcode/sable/api/physics/PhysicsPipelineBody;"
                            + "Ldev/ryanhcode/sable/api/physics/constraint/PhysicsConstraintConfiguration;)"
                            + "Ldev/ryanhcode/sable/api/physics/constraint/PhysicsConstraintHandle;"))
    private PhysicsConstraintHandle mic$dropSessionOnInvalidAnchor(
            PhysicsPipeline pipe, PhysicsPipelineBody first, PhysicsPipelineBody second,
            PhysicsConstraintConfiguration configuration, Operation<PhysicsConstraintHandle> original) {
        try {
            return original.call(pipe, first, second, configuration);
        } catch (IllegalArgumentException invalid) {
            // Sable refused the anchor: end this drag instead of crashing. The player can grab again.
            ImmersivePortalsSablePatch.LOGGER.warn(
                    "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] staff drag session dropped: constraint anchor rejected for hull {} ({}). The grab ends instead of crashing the server; re-grab the hull to continue.",
                    subLevel == null ? "?" : subLevel.getUniqueId(),
                    invalid.getMessage());
            // Marked before returning, so the drag ends instead of continuing without a
            // constraint.
            markForRemoval();
            return null;
        }
    }

    /**
     * Wraps every getPlayerByUUID call in physicsTick. Each call first clears the projection, so a
     * player who is local or unreachable on this tick is read at real coordinates and not at the
     * previous tick's projection.
     */
    @WrapOperation(
            method = "physicsTick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerLevel;getPlayerByUUID(Ljava/util/UUID;)Lnet/minecraft/world/entity/player/Player;"))
    private Player mic$resolvePlayerAcrossPortals(ServerLevel level, UUID playerUuid,
                                                  Operation<Player> original) {
        // The UUID is the session's owner: if they are not in the hull's level, look them up
        // server-wide and accept them only when a portal connects them to the hull's level.
        mic$projected = null;
        mic$projectedOld = null;
        mic$portal = null;
        mic$rawEye = null;
        // A player in the hull's own level needs no projection; every field stays null.
        Player own = original.call(level, playerUuid);
        if (own != null) return own;

        net.minecraft.server.MinecraftServer server = level.getServer();
        ServerPlayer remote = server.getPlayerList().getPlayer(playerUuid);
        // Offline or unknown UUID: null, the same result as the original lookup.
        if (remote == null) return null;

        Portal portal = StaffPortals.connectingPortal(remote, level);
        // A player in another level with no connecting portal counts as absent.
        if (portal == null) return null;

        // The eye, not the feet, goes through the portal. The eye height is then subtracted in the
        // hull's frame, so the result sits straight below the transformed eye. For example, an eye
        // height of 1.62 with a transformed eye at y=70 gives y=68.38.
        double eyeHeight = remote.getEyeHeight();
        Vec3 eye = remote.position().add(0, eyeHeight, 0);
        // The previous tick's eye uses the current eye height.
        Vec3 eyeOld = new Vec3(remote.xOld, remote.yOld + eyeHeight, remote.zOld);

        mic$portal = portal;
        mic$rawEye = eye;
        // Transform the eye through the portal, then drop back down to the feet position.
        mic$projected = portal.transformPoint(eye).subtract(0, eyeHeight, 0);
        mic$projectedOld = portal.transformPoint(eyeOld).subtract(0, eyeHeight, 0);
        return remote;
    }

    /** Rotate the raw-eye relative goal offset into the projected frame. */
    @WrapOperation(method = "physicsTick",
            at = @At(value = "INVOKE",
                    target = "Lorg/joml/Vector3d;set(Lorg/joml/Vector3dc;)Lorg/joml/Vector3d;"))
    private Vector3d mic$rotateRelativeGoal(Vector3d localGoal, Vector3dc relativeGoal, Operation<Vector3d> original) {
        // All Vector3d.set(Vector3dc) calls in physicsTick pass through here, and each argument is
        // treated as an offset from the raw eye. Taking the difference of two transformed points
        // cancels the portal's translation and keeps its rotation. With a translation-only portal,
        // tip minus origin equals relativeGoal unchanged.
        Portal portal = this.mic$portal;
        Vec3 eye = this.mic$rawEye;
        if (portal != null && eye != null && mic$projected != null) {
            Vec3 tip = portal.transformPoint(eye.add(relativeGoal.x(), relativeGoal.y(), relativeGoal.z()));
            Vec3 origin = portal.transformPoint(eye);
            return original.call(localGoal, new Vector3d(
                    tip.x - origin.x,
                    tip.y - origin.y,
                    tip.z - origin.z));
        }
        // Without a projection this tick, the goal passes through untouched.
        return original.call(localGoal, relativeGoal);
    }

    /** Return the projected position for whatever coordinates the tick reads. */
    @WrapOperation(method = "physicsTick",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;getX()D"))
    private double mic$projectedX(Player player, Operation<Double> original) {
        // Every Player.getX read in physicsTick sees the projection when one exists and the real
        // coordinate otherwise. The Y and Z wrappers below follow the same rule.
        return mic$projected != null ? mic$projected.x : original.call(player);
    }

    @WrapOperation(method = "physicsTick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;getY()D"))
    private double mic$projectedY(Player player, Operation<Double> original) {
        return mic$projected != null ? mic$projected.y : original.call(player);
    }

    @WrapOperation(method = "physicsTick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;getZ()D"))
    private double mic$projectedZ(Player player, Operation<Double> original) {
        return mic$projected != null ? mic$projected.z : original.call(player);
    }

    @WrapOperation(method = "physicsTick",
            at = @At(value = "FIELD", opcode = Opcodes.GETFIELD, target = "Lnet/minecraft/world/entity/player/Player;xOld:D"))
    private double mic$projectedXOld(Player player, Operation<Double> original) {
        // projectedOld is always set together with projected, so current and previous positions
        // come from the same frame.
        return mic$projectedOld != null ? mic$projectedOld.x : original.call(player);
    }

    @WrapOperation(method = "physicsTick",
            at = @At(value = "FIELD", opcode = Opcodes.GETFIELD, target = "Lnet/minecraft/world/entity/player/Player;yOld:D"))
    private double mic$projectedYOld(Player player, Operation<Double> original) {
        return mic$projectedOld != null ? mic$projectedOld.y : original.call(player);
    }

    @WrapOperation(method = "physicsTick",
            at = @At(value = "FIELD", opcode = Opcodes.GETFIELD, target = "Lnet/minecraft/world/entity/player/Player;zOld:D"))
    private double mic$projectedZOld(Player player, Operation<Double> original) {
        return mic$projectedOld != null ? mic$projectedOld.z : original.call(player);
    }
}
