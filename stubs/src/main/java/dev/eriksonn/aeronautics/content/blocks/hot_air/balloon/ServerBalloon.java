// Stand-in for Create Aeronautics' ServerBalloon (not the real class): applies a balloon's lift to its sub-level.
package dev.eriksonn.aeronautics.content.blocks.hot_air.balloon;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.joml.Vector3d;

public class ServerBalloon extends Balloon {
    private double totalLift;
    private double appliedImpulse;

    public ServerBalloon(Level level, BlockPos controllerPos) {
        super(level, controllerPos);
    }

    public void applyForces(double timeStep) {
        if (!(Sable.HELPER.getContaining(this.level, this.controllerPos) instanceof ServerSubLevel subLevel)) {
            return;
        }
        Vector3d worldCenter = new Vector3d(subLevel.logicalPose().position());
        double pressure = DimensionPhysicsData.getAirPressure(subLevel.getLevel(), worldCenter);
        this.appliedImpulse = this.totalLift * pressure * timeStep;
    }
}
