// Stand-in for Sable's ClientSubLevelContainer (not the real class): the sub-level container of a client level.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.List;
import net.minecraft.world.level.Level;

public class ClientSubLevelContainer extends SubLevelContainer {
    @Override
    protected SubLevel createSubLevel(int globalPlotX, int globalPlotZ, Pose3d pose) {
        return new ClientSubLevel(this.getLevel(), globalPlotX, globalPlotZ, pose);
    }

    public ClientSubLevelContainer(Level level, int logSideLength, int logPlotSize, int originX, int originZ) {
        super(level, logSideLength, logPlotSize, originX, originZ);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ClientSubLevel> getAllSubLevels() {
        return (List<ClientSubLevel>) super.getAllSubLevels();
    }
}
