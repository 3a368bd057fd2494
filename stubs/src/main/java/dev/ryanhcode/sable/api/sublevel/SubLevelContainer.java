// Stand-in for Sable's SubLevelContainer (not the real class): a level's grid of sub-level plots.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.world.level.Level;

public abstract class SubLevelContainer {
    private Level level;
    private int plotsAllocated;

    public Level getLevel() {
        return this.level;
    }

    public SubLevel allocateNewSubLevel(Pose3d pose) {
        SubLevel subLevel = this.createSubLevel(this.plotsAllocated++, 0, pose);
        this.allSubLevels.add(subLevel);
        this.subLevelsByUUID.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    protected abstract SubLevel createSubLevel(int globalPlotX, int globalPlotZ, Pose3d pose);

    public void removeSubLevel(SubLevel subLevel, SubLevelRemovalReason reason) {
        subLevel.markRemoved();
        this.allSubLevels.remove(subLevel);
        this.subLevelsByUUID.remove(subLevel.getUniqueId());
    }

    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    private final List<SubLevel> allSubLevels = new ArrayList<>();
    private final Map<UUID, SubLevel> subLevelsByUUID = new HashMap<>();
    private final int logPlotSize;

    public SubLevelContainer(Level level, int logSideLength, int logPlotSize, int originX, int originZ) {
        this.logPlotSize = logPlotSize;
        this.level = level;
        CONTAINERS.put(level, this);
    }

    public static SubLevelContainer getContainer(Level level) {
        // Sable attaches a container to every level (server or client) as the level is made.
        SubLevelContainer container = CONTAINERS.get(level);
        if (container == null && level != null) {
            container = level.isClientSide() ? new ClientSubLevelContainer(level, 6, 3, 0, 0) : new ServerSubLevelContainer(level, 6, 3, 0, 0);
        }
        return container;
    }

    public LevelPlot getPlot(int chunkX, int chunkZ) {
        for (SubLevel subLevel : this.allSubLevels) {
            LevelPlot plot = subLevel.getPlot();
            if (plot.plotPos.x == chunkX >> this.logPlotSize && plot.plotPos.z == chunkZ >> this.logPlotSize) {
                return plot;
            }
        }
        return null;
    }

    public List<? extends SubLevel> getAllSubLevels() {
        return this.allSubLevels;
    }

    public SubLevel getSubLevel(UUID uuid) {
        SubLevel subLevel = this.subLevelsByUUID.get(uuid);
        if (subLevel == null) { // its id was set after allocation (setUniqueId)
            for (SubLevel candidate : this.allSubLevels) if (candidate.getUniqueId().equals(uuid)) return candidate;
        }
        return subLevel;
    }
}
