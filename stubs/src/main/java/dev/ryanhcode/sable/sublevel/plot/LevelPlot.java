// Stand-in for Sable's LevelPlot (not the real class): the isolated chunk area holding a sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.world.level.ChunkPos;

public class LevelPlot {
    private final EmbeddedPlotLevelAccessor embeddedLevelAccessor = new EmbeddedPlotLevelAccessor(this);

    public EmbeddedPlotLevelAccessor getEmbeddedLevelAccessor() {
        return this.embeddedLevelAccessor;
    }

    protected BoundingBox3i localBounds = null;

    public BoundingBox3ic getBoundingBox() {
        return this.localBounds != null ? this.localBounds : BoundingBox3i.EMPTY;
    }

    public void setBoundingBox(BoundingBox3ic bounds) {
        this.localBounds = new BoundingBox3i(bounds);
    }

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
