// Stand-in for Minecraft's LevelRenderer (not the real class): renders a client level, with its cloud-mesh cache.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private final net.minecraft.client.renderer.chunk.SectionRenderDispatcher sectionRenderDispatcher =
        new net.minecraft.client.renderer.chunk.SectionRenderDispatcher();

    public net.minecraft.client.renderer.chunk.SectionRenderDispatcher getSectionRenderDispatcher() {
        return sectionRenderDispatcher;
    }

    /**
     * Both setLevel and allChanged are empty here, while in Minecraft they swap the level and
     * rebuild all sections.
     */
    public void setLevel(net.minecraft.client.multiplayer.ClientLevel level) {
    }

    public void allChanged() {
    }

    private final Minecraft minecraft;
    private int prevCloudX = Integer.MIN_VALUE;
    private int prevCloudY = Integer.MIN_VALUE;
    private int prevCloudZ = Integer.MIN_VALUE;
    private Vec3 prevCloudColor = Vec3.ZERO;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }
}
