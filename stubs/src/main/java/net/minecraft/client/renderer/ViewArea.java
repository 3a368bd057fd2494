// Stand-in for Minecraft's ViewArea (not the real class): the grid of render sections around the camera in a level.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.world.level.Level;

public class ViewArea {
    protected final Level level;

    public ViewArea(SectionRenderDispatcher sectionRenderDispatcher, Level level, int viewDistance, LevelRenderer levelRenderer) {
        this.level = level;
    }
}
