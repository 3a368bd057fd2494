// Stand-in for Sable's VanillaChunkedSubLevelRenderData (not the real class): a sub-level's vanilla render sections.
package dev.ryanhcode.sable.sublevel.render.vanilla;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher.RenderSection;

public class VanillaChunkedSubLevelRenderData implements SubLevelRenderData {
    private final ClientSubLevel subLevel;
    private final ObjectList<RenderSection> allRenderSections = new ObjectArrayList<>();
    private final SectionRenderDispatcher sectionRenderDispatcher;

    public VanillaChunkedSubLevelRenderData(ClientSubLevel subLevel, SectionRenderDispatcher sectionRenderDispatcher) {
        this.subLevel = subLevel;
        this.sectionRenderDispatcher = sectionRenderDispatcher;
        BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();
        for (int x = bounds.minX() >> 4; x <= bounds.maxX() >> 4; x++) {
            for (int y = bounds.minY() >> 4; y <= bounds.maxY() >> 4; y++) {
                for (int z = bounds.minZ() >> 4; z <= bounds.maxZ() >> 4; z++) {
                    this.allRenderSections.add(sectionRenderDispatcher.new RenderSection());
                }
            }
        }
    }

    public ClientSubLevel getSubLevel() {
        return this.subLevel;
    }

    public ObjectList<RenderSection> allRenderSections() {
        return this.allRenderSections;
    }
}
