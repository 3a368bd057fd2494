// Stand-in for Sable's ClientSubLevel (not the real class): a sub-level in a client level, with render data.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;

public class ClientSubLevel extends SubLevel {
    public SubLevelRenderData getRenderData() {
        return this.renderData;
    }

    private VanillaChunkedSubLevelRenderData renderData;

    public ClientSubLevel(Level level, int plotX, int plotY, Pose3d pose) {
        super(level, plotX, plotY, pose);
    }

    public void updateRenderData() {
        this.renderData = new VanillaChunkedSubLevelRenderData(this,
                Minecraft.getInstance().levelRenderer.getSectionRenderDispatcher());
    }

    public Pose3dc renderPose() {
        return this.logicalPose();
    }
}
