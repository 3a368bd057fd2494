// Stand-in for Sable's ActiveSableCompanion (not the real class): finds the sub-level whose plot holds a position.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;

public class ActiveSableCompanion {
    public SubLevel getContaining(Level level, Vec3i pos) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return null;
        }
        LevelPlot plot = container.getPlot(pos.getX() >> 4, pos.getZ() >> 4);
        return plot == null ? null : plot.getSubLevel();
    }
}
