// Stand-in for Sodium's SodiumWorldRenderer (not the real class): owns the level's RenderSectionManager and runs its per-frame terrain setup.
package net.caffeinemc.mods.sodium.client.render;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.caffeinemc.mods.sodium.client.gl.device.RenderDevice;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTracker;
import net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder;
import net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting.SortBehavior;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class SodiumWorldRenderer {
    private static SodiumWorldRenderer instance;

    private final Minecraft client;
    private ClientLevel level;
    private RenderSectionManager renderSectionManager;

    public SodiumWorldRenderer(Minecraft client) {
        this.client = client;
        instance = this;
    }

    public static SodiumWorldRenderer instanceNullable() {
        return instance;
    }

    public void setLevel(ClientLevel level) {
        if (this.level == level) return;
        if (this.renderSectionManager != null) {
            this.renderSectionManager.destroy();
            this.renderSectionManager = null;
        }
        this.level = level;
        if (level != null) {
            try (CommandList commandList = RenderDevice.INSTANCE.createCommandList()) {
                this.initRenderer(commandList);
            }
        }
    }

    public void reload() {
        if (this.level == null) return;
        try (CommandList commandList = RenderDevice.INSTANCE.createCommandList()) {
            this.initRenderer(commandList);
        }
    }

    private void initRenderer(CommandList commandList) {
        if (this.renderSectionManager != null) {
            this.renderSectionManager.destroy();
        }
        int renderDistance = this.client.options.getEffectiveRenderDistance();
        // Unlike Sodium, which reads the sort mode from its performance options, this stub always
        // uses one fixed sort mode.
        this.renderSectionManager = new RenderSectionManager(this.level, renderDistance, SortBehavior.DYNAMIC_DEFER_NEARBY_ZERO_FRAMES, commandList);
    }

    public void setupTerrain(Camera camera, Viewport viewport, boolean spectator, boolean updateChunksImmediately) {
        RenderSectionManager rsm = this.renderSectionManager;
        if (rsm == null) return;
        rsm.beforeSectionUpdates();
        ChunkTracker tracker = ChunkTrackerHolder.get(this.level);
        tracker.forEachEvent(rsm::onChunkAdded, rsm::onChunkRemoved);
        Vec3 pos = camera.getPosition();
        rsm.prepareFrame(new Vector3d(pos.x, pos.y, pos.z));
        if (rsm.needsUpdate()) {
            rsm.update(camera, viewport, spectator);
        }
        rsm.cleanupAndFlip();
        rsm.updateChunks(updateChunksImmediately);
        rsm.uploadChunks();
        rsm.finalizeRenderLists(viewport);
        rsm.tickVisibleRenders();
    }
}
