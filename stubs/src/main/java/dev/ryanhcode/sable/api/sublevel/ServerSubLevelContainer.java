// Stand-in for Sable's ServerSubLevelContainer (not the real class): the sub-level container of a server level.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final SubLevelPhysicsSystem physicsSystem = new SubLevelPhysicsSystem(new RapierPhysicsPipeline());

    public SubLevelPhysicsSystem physicsSystem() {
        return this.physicsSystem;
    }

    @Override
    protected SubLevel createSubLevel(int globalPlotX, int globalPlotZ, Pose3d pose) {
        return new ServerSubLevel((ServerLevel) this.getLevel(), globalPlotX, globalPlotZ, pose);
    }

    public ServerSubLevelContainer(Level level, int logSideLength, int logPlotSize, int originX, int originZ) {
        super(level, logSideLength, logPlotSize, originX, originZ);
    }
}
