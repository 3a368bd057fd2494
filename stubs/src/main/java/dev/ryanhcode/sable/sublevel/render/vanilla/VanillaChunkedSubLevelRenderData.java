// Stand-in for Sable's VanillaChunkedSubLevelRenderData (not the real class): a sub-level's vanilla render sections.
package dev.ryanhcode.sable.sublevel.render.vanilla;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher.RenderSection;

public class VanillaChunkedSubLevelRenderData {
    private final ClientSubLevel subLevel;
    private final ObjectList<RenderSection> allRenderSections = new ObjectArrayList<>();
    private final SectionRenderDispatcher sectionRenderDispatcher;

    public VanillaChunkedSubLevelRenderData(ClientSubLevel subLevel, SectionRenderDispatcher sectionRenderDispatcher) {
        this.subLevel = subLevel;
        this.sectionRenderDispatcher = sectionRenderDispatcher;
    }

    public ClientSubLevel getSubLevel() {
        return this.subLevel;
    }

    public ObjectList<RenderSection> allRenderSections() {
        return this.allRenderSections;
    }
}
