// Stand-in for Sable's ClientSubLevelContainer (not the real class): the sub-level container of a client level.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import java.util.List;
import net.minecraft.world.level.Level;

public class ClientSubLevelContainer extends SubLevelContainer {
    public ClientSubLevelContainer(Level level, int logSideLength, int logPlotSize, int originX, int originZ) {
        super(level, logSideLength, logPlotSize, originX, originZ);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ClientSubLevel> getAllSubLevels() {
        return (List<ClientSubLevel>) super.getAllSubLevels();
    }
}
