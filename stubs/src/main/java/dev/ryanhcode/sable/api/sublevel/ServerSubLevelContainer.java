// Stand-in for Sable's ServerSubLevelContainer (not the real class): the sub-level container of a server level.
package dev.ryanhcode.sable.api.sublevel;

import net.minecraft.world.level.Level;

public class ServerSubLevelContainer extends SubLevelContainer {
    public ServerSubLevelContainer(Level level, int logSideLength, int logPlotSize, int originX, int originZ) {
        super(level, logSideLength, logPlotSize, originX, originZ);
    }
}
