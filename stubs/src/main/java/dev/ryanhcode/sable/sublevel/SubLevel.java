// Stand-in for Sable's SubLevel (not the real class): a movable piece of a level with its own plot and pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.world.level.Level;

public abstract class SubLevel {
    private final Level level;
    private final Pose3d pose;
    private final LevelPlot plot;
    private final UUID uniqueId = UUID.randomUUID();
    private boolean isRemoved;

    protected SubLevel(Level level, int plotX, int plotY, Pose3d pose) {
        this.level = level;
        this.plot = new LevelPlot(plotX, plotY, this);
        this.pose = new Pose3d(pose);
    }

    public Level getLevel() {
        return this.level;
    }

    public Pose3d logicalPose() {
        return this.pose;
    }

    public LevelPlot getPlot() {
        return this.plot;
    }

    public boolean isRemoved() {
        return this.isRemoved;
    }

    public UUID getUniqueId() {
        return this.uniqueId;
    }
}
