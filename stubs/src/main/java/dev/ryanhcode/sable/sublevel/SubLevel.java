// Stand-in for Sable's SubLevel (not the real class): a movable piece of a level with its own plot and pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.world.level.Level;
import org.joml.Vector3d;

public abstract class SubLevel {
    protected final BoundingBox3d globalBounds = new BoundingBox3d(0, 0, 0, 0, 0, 0);

    public BoundingBox3dc boundingBox() {
        return this.globalBounds;
    }

    public void updateBoundingBox() {
        BoundingBox3ic b = this.plot.getBoundingBox();
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < 8; i++) {
            Vector3d corner = this.pose.transformPosition(new Vector3d((i & 1) == 0 ? b.minX() : b.maxX() + 1.0,
                    (i & 2) == 0 ? b.minY() : b.maxY() + 1.0, (i & 4) == 0 ? b.minZ() : b.maxZ() + 1.0), new Vector3d());
            min[0] = Math.min(min[0], corner.x); min[1] = Math.min(min[1], corner.y); min[2] = Math.min(min[2], corner.z);
            max[0] = Math.max(max[0], corner.x); max[1] = Math.max(max[1], corner.y); max[2] = Math.max(max[2], corner.z);
        }
        this.globalBounds.set(min[0], min[1], min[2], max[0], max[1], max[2]);
    }

    public void markRemoved() {
        this.isRemoved = true;
    }

    private final Level level;
    private final Pose3d pose;
    private final LevelPlot plot;
    private UUID uniqueId = UUID.randomUUID();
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

    public void setUniqueId(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return this.uniqueId;
    }
}
