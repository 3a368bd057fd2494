// Stand-in for Simulated's PhysicsStaffServerHandler (not the real class): a level's physics-staff locks and drags.
package dev.simulated_team.simulated.content.physics_staff;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.physics.constraint.free.FreeConstraintConfiguration;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class PhysicsStaffServerHandler {
    private static final Map<ServerLevel, PhysicsStaffServerHandler> BY_LEVEL = new WeakHashMap<>();

    private final Set<UUID> locks = new HashSet<>();

    public static PhysicsStaffServerHandler get(ServerLevel level) {
        return BY_LEVEL.computeIfAbsent(level, l -> new PhysicsStaffServerHandler());
    }

    public void toggleLock(UUID uuid) {
        if (!this.locks.remove(uuid)) {
            this.locks.add(uuid);
        }
    }

    public boolean isLocked(SubLevel subLevel) {
        return this.locks.contains(subLevel.getUniqueId());
    }

    public void removeLock(SubLevel subLevel) {
        this.locks.remove(subLevel.getUniqueId());
    }

    private static class DragSession {
        private final UUID playerUUID;
        private final Vector3d plotAnchor = new Vector3d();
        private final Vector3d playerRelativeGoal = new Vector3d();
        private final Vector3d localGoal = new Vector3d();
        private final Quaterniond orientation = new Quaterniond();
        private final ServerSubLevel subLevel;
        private boolean markedForRemoval;
        private PhysicsConstraintHandle constraint;

        private DragSession(UUID playerUUID, ServerSubLevel subLevel) {
            this.playerUUID = playerUUID;
            this.subLevel = subLevel;
        }

        private void physicsTick(SubLevelPhysicsSystem physicsSystem) {
            if (this.subLevel.isRemoved()) {
                return;
            }
            if (this.constraint != null) {
                this.constraint.remove();
                this.constraint = null;
            }
            this.attachConstraint(physicsSystem);

            Player player = this.subLevel.getLevel().getPlayerByUUID(this.playerUUID);
            if (player != null && this.constraint != null) {
                double t = physicsSystem.getPartialPhysicsTick();
                double eyeX = player.xOld + (player.getX() - player.xOld) * t;
                double eyeY = player.yOld + (player.getY() - player.yOld) * t + player.getEyeHeight();
                double eyeZ = player.zOld + (player.getZ() - player.zOld) * t;
                this.localGoal.set(this.playerRelativeGoal).add(eyeX, eyeY, eyeZ);
                this.orientation.transformInverse(this.localGoal);
            }
        }

        private void attachConstraint(SubLevelPhysicsSystem physicsSystem) {
            PhysicsPipeline pipeline = physicsSystem.getPipeline();
            FreeConstraintConfiguration config = new FreeConstraintConfiguration(new Vector3d(), this.plotAnchor, this.orientation);
            this.constraint = pipeline.addConstraint(null, this.subLevel, config);
        }

        public void markForRemoval() {
            this.markedForRemoval = true;
        }
    }
}
