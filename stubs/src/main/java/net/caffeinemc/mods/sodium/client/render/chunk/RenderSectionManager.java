// Stand-in for Sodium's RenderSectionManager (not the real class): tracks loaded chunks and which sections are queued, meshed and built.
package net.caffeinemc.mods.sodium.client.render.chunk;

import it.unimi.dsi.fastutil.longs.Long2ReferenceOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.caffeinemc.mods.sodium.client.render.chunk.data.BuiltSectionInfo;
import net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting.SortBehavior;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.ChunkPos;

import org.joml.Vector3d;

public class RenderSectionManager {
    private boolean updateSectionInfo(RenderSection render, BuiltSectionInfo info) {
        long key = sectionKey(render.getChunkX(), render.getChunkY(), render.getChunkZ());
        if (info == null || info.flags == 0) builtSections.remove(key); else builtSections.add(key);
        return render.setInfo(info);
    }

    public void onSectionRemoved(int x, int y, int z) {
        long key = sectionKey(x, y, z);
        RenderSection section = sectionByPosition.remove(key);
        if (section == null) return;
        rebuildQueue.remove(key);
        uploadQueue.remove(key);
        updateSectionInfo(section, null);
    }

    private final ClientLevel level;
    private final LongOpenHashSet loadedChunks = new LongOpenHashSet();
    private final LongOpenHashSet rebuildQueue = new LongOpenHashSet();
    private final LongOpenHashSet uploadQueue = new LongOpenHashSet();
    private final LongOpenHashSet builtSections = new LongOpenHashSet();
    private final Long2ReferenceOpenHashMap<RenderSection> sectionByPosition = new Long2ReferenceOpenHashMap<>();
    private final Vector3d cameraPosition = new Vector3d();
    private boolean needsGraphUpdate = true;

    /**
     * The render distance, sort behavior and command list are ignored here, whereas Sodium's
     * manager uses them to set up its render lists, sorting and GPU regions.
     */
    public RenderSectionManager(ClientLevel level, int renderDistance, SortBehavior sortBehavior, CommandList commandList) {
        this.level = level;
    }

    private static long sectionKey(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }

    public void beforeSectionUpdates() {
        // The real manager resets its per-frame section-update bookkeeping here.
    }

    public void onChunkAdded(int x, int z) {
        if (!loadedChunks.add(ChunkPos.asLong(x, z))) return;
        for (int y = level.getMinSection(); y < level.getMaxSection(); y++) {
            sectionByPosition.put(sectionKey(x, y, z), new RenderSection(x, y, z));
            rebuildQueue.add(sectionKey(x, y, z));
        }
        needsGraphUpdate = true;
    }

    public void onChunkRemoved(int x, int z) {
        if (!loadedChunks.remove(ChunkPos.asLong(x, z))) return;
        for (int y = level.getMinSection(); y < level.getMaxSection(); y++) {
            onSectionRemoved(x, y, z);
        }
        needsGraphUpdate = true;
    }

    public void scheduleRebuild(int x, int y, int z, boolean important) {
        if (sectionByPosition.containsKey(sectionKey(x, y, z))) {
            rebuildQueue.add(sectionKey(x, y, z));
        }
    }

    public void markGraphDirty() {
        needsGraphUpdate = true;
    }

    public boolean needsUpdate() {
        return needsGraphUpdate;
    }

    public void prepareFrame(Vector3d cameraPosition) {
        this.cameraPosition.set(cameraPosition);
    }

    /**
     * Unlike Sodium, no visibility graph is searched from the camera and viewport; this call only
     * clears the update flag.
     */
    public void update(Camera camera, Viewport viewport, boolean spectator) {
        needsGraphUpdate = false;
    }

    public void cleanupAndFlip() {
        // The real manager frees unused GPU regions and flips its render lists here.
    }

    /**
     * Queued sections move straight to the upload queue with no build tasks, whereas Sodium
     * submits build tasks to its executor and uploads their results later.
     */
    public void updateChunks(boolean updateImmediately) {
        uploadQueue.addAll(rebuildQueue);
        rebuildQueue.clear();
    }

    public void uploadChunks() {
        if (uploadQueue.isEmpty()) return;
        // each build result's info goes in as Sodium's processChunkBuildResults does; every section here meshes to geometry
        for (long key : uploadQueue) {
            updateSectionInfo(sectionByPosition.get(key), new BuiltSectionInfo(1));
        }
        uploadQueue.clear();
        needsGraphUpdate = true;
    }

    public void finalizeRenderLists(Viewport viewport) {
        // The real manager culls its render lists against the viewport here.
    }

    public void tickVisibleRenders() {
        // The real manager advances animated sprites of the visible sections here.
    }

    public boolean isSectionBuilt(int x, int y, int z) {
        return builtSections.contains(sectionKey(x, y, z));
    }

    public void destroy() {
        loadedChunks.clear();
        rebuildQueue.clear();
        uploadQueue.clear();
        builtSections.clear();
        sectionByPosition.clear();
    }
}
