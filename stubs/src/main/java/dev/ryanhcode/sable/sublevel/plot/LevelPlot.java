// Stand-in for Sable's LevelPlot (not the real class): the isolated chunk area holding a sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.world.level.ChunkPos;

public class LevelPlot {
    public final ChunkPos plotPos;
    private final SubLevel subLevel;

    public LevelPlot(int plotX, int plotZ, SubLevel subLevel) {
        this.plotPos = new ChunkPos(plotX, plotZ);
        this.subLevel = subLevel;
    }

    public SubLevel getSubLevel() {
        return this.subLevel;
    }
}
