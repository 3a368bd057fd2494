package dev.welratia.sodium;

import it.unimi.dsi.fastutil.longs.LongCollection;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.caffeinemc.mods.sodium.client.gl.device.RenderDevice;
import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTracker;
import net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder;
import net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting.SortBehavior;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.RenderStates;

/**
 * Per-dimension Sodium terrain for portal views, and the mirroring of main-manager section rebuilds into it.
 *
 * <p>For every dimension/portal layer a portal view shows, a separate {@link RenderSectionManager} (a <i>portal manager</i>)
 * is kept alive across portal passes, so the portal terrain is meshed once and then reused instead of being re-meshed every
 * time the portal is drawn. When the viewed dimension is not the player's original one, the dimension's own main manager
 * can be adopted instead. {@link #mirrorRebuildToPortalManagers} forwards section rebuilds of a main manager to the portal
 * managers of the same level, so edits are re-meshed in the portal views as well.
 */
public final class PortalTerrainState {
    /** A portal manager that has not been used for this long is destroyed by {@link #sweep}. */
    private static final long EVICT_AFTER_NANOS = 10_000_000_000L; // 10s

    /**
     * Lower and upper bounds, in chunks, for a portal manager's render distance.
     */
    private static final int MIN_RENDER_DISTANCE = 8;
    private static final int MAX_RENDER_DISTANCE = 32;

    /**
     * Equality covers only the dimension and the layer. The ClientLevel is checked separately in
     * getOrCreate.
     */
    private record Key(ResourceKey<Level> dimension, int layer) {}

    private static final Map<Key, PortalManager> MANAGERS = new HashMap<>();
    /** Identity lookup so the main-manager rebuild mirror can cheaply recognise (and skip) portal managers. */
    private static final Map<RenderSectionManager, PortalManager> BY_MANAGER = new IdentityHashMap<>();
    /**
     * Keys whose creation failure has been logged, cleared again on success.
     */
    private static final Set<Key> CREATION_FAILURE_LOGGED = new HashSet<>();
    private static boolean mirrorErrorLogged;

    // one-time log that a main-manager rebuild was mirrored into a portal view which had already built that section
    private static boolean mirrorConfirmed;

    /**
     * Only static members, never instantiated.
     */
    private PortalTerrainState() {
    }

    private static final class PortalManager {
        final RenderSectionManager manager;
        final ClientLevel level;
        /** Chunks we have fed into {@link #manager}; diffed against the dimension's loaded set to emit add/remove. */
        LongOpenHashSet known = new LongOpenHashSet();
        long lastUsedNanos;
        /**
         * These flags are per manager, so a recreated manager logs again.
         */
        boolean driveErrorLogged;
        boolean firstDriveLogged;

        PortalManager(RenderSectionManager manager, ClientLevel level) {
            this.manager = manager;
            this.level = level;
        }
    }

    /**
     * Opaque context handed out by {@link #createContext} and toggled by {@link #switchContext}.
     *
     * <p>Two kinds:
     * - <b>own manager</b> — a dedicated {@link PortalManager}. Switching to it swaps it in and stashes the previously-active
     *   manager; switching again swaps them back.
     * - <b>adopted main</b> — the current dimension's own main manager. Switching to it marks the live manager as adopted
     *   ({@link #isAdoptedMainActive}); switching again clears the mark.
     */
    private static final class Context {
        RenderSectionManager stashed; // own-manager only: the manager to swap in next
        final boolean adoptParkedMain;
        /**
         * Whether this adopted context has currently added the live main manager to
         * ADOPTED_ACTIVE.
         */
        boolean adoptionActive;

        Context(RenderSectionManager stashed, boolean adoptParkedMain) {
            this.stashed = stashed;
            this.adoptParkedMain = adoptParkedMain;
        }
    }

    /** Main managers currently being driven as portal terrain. */
    private static final java.util.Set<RenderSectionManager> ADOPTED_ACTIVE = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<ResourceKey<Level>> ADOPTION_LOGGED = new HashSet<>();
    private static final Set<ResourceKey<Level>> ADOPTION_FAILED = new HashSet<>();
    /** Non-zero while a portal manager is being created or destroyed. */
    private static int chunkBoundSuppressionDepth;

    /**
     * Create a context for the client's current level. If the level is not the player's original dimension and its main
     * manager can be adopted (and is not already adopted), this is an <b>adopted main</b> context; otherwise it wraps a portal
     * manager for the current portal layer. Returns {@code null} if no manager could be produced.
     */
    public static Object createContext(int renderDistance) {
        // Needs a level and a Sodium world renderer.
        ClientLevel cur = Minecraft.getInstance().level;
        // Without a level or a Sodium world renderer no context can be produced.
        if (cur == null || SodiumWorldRenderer.instanceNullable() == null) {
            return null;
        }
        ResourceKey<Level> originDim = RenderStates.originalPlayerDimension;
        // Adoption is only tried for a level other than the player's original dimension, and never
        // again once the dimension is in ADOPTION_FAILED.
        if (originDim != null && cur.dimension() != originDim && !ADOPTION_FAILED.contains(cur.dimension())) {
            RenderSectionManager adopted = resolveParkedMainManager(cur);
            // If the main manager is already adopted, for example by an outer portal pass, this
            // falls through to a separate portal manager.
            if (adopted != null && !ADOPTED_ACTIVE.contains(adopted)) {
                // Nothing is stashed here; switchContext works on whichever main manager is live
                // when it is called.
                return new Context(null, true);
            }
        }
        PortalManager pm = getOrCreate(cur, PortalRendering.getPortalLayer(), renderDistance);
        return pm == null ? null : new Context(pm.manager, false);
    }

    /**
     * Resolve the Sodium world renderer's main {@link RenderSectionManager}, creating it via {@code setLevel} if it does not
     * exist yet. Returns null if Sodium has no world renderer. A failure is logged once per dimension and recorded in
     * {@link #ADOPTION_FAILED}, so later contexts for that dimension use a separate portal manager.
     */
    private static RenderSectionManager resolveParkedMainManager(ClientLevel mainLevel) {
        try {
            net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer wr =
                net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer.instanceNullable();
            if (wr == null) {
                return null; // Sodium not up yet
            }
            dev.welratia.sodium.mixin.SodiumWorldRendererManagerAccessor accessor =
                (dev.welratia.sodium.mixin.SodiumWorldRendererManagerAccessor) wr;
            RenderSectionManager rsm = accessor.mic$getRenderSectionManager();
            // No main manager yet, so setLevel is called to make Sodium create one.
            if (rsm == null) {
                // Force Sodium to create its main manager for this level.
                wr.setLevel(mainLevel);
                rsm = accessor.mic$getRenderSectionManager();
                if (rsm != null) {
                    ImmersivePortalsSodiumPatch.LOGGER.info(
                        "[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] initialised {}'s main terrain manager "
                            + "for its first portal view - chunks meshed through the doorway are the ones the player will arrive to.",
                        mainLevel.dimension().location());
                }
            }
            return rsm;
        } catch (Throwable t) {
            // add() is true only the first time, so the failure is logged once per dimension.
            if (ADOPTION_FAILED.add(mainLevel.dimension())) {
                ImmersivePortalsSodiumPatch.LOGGER.error(
                    "[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] could not adopt {}'s main terrain manager "
                        + "for portal views - falling back to a separate portal manager (first entry will re-mesh): {}",
                    mainLevel.dimension().location(), t.toString());
            }
            return null;
        }
    }

    /**
     * Toggle the given context. For an adopted-main context this flips whether the live main manager counts as adopted; for an
     * own-manager context it swaps the context's manager with the live one, so a second call restores the previous manager.
     */
    public static void switchContext(Object opaque) {
        // Anything that is not a Context, including null, is ignored.
        if (!(opaque instanceof Context ctx)) {
            return;
        }
        SodiumWorldRenderer wr = SodiumWorldRenderer.instanceNullable();
        if (wr == null) {
            return;
        }
        dev.welratia.sodium.mixin.SodiumWorldRendererManagerAccessor accessor =
            (dev.welratia.sodium.mixin.SodiumWorldRendererManagerAccessor) wr;

        if (ctx.adoptParkedMain) {
            // The same live manager must be seen on both calls, or the remove will not match the
            // earlier add.
            RenderSectionManager adopted = accessor.mic$getRenderSectionManager();
            if (adopted == null) {
                return;
            }
            if (!ctx.adoptionActive) {
                ADOPTED_ACTIVE.add(adopted);
                ctx.adoptionActive = true;
            } else {
                ADOPTED_ACTIVE.remove(adopted);
                ctx.adoptionActive = false;
            }
        } else {
            // The first call installs the portal manager and stashes the live one, and the second
            // call puts it back. Calls must therefore come in pairs.
            RenderSectionManager fresh = ctx.stashed;
            RenderSectionManager parked = accessor.mic$getRenderSectionManager();
            accessor.mic$setRenderSectionManager(fresh);
            ctx.stashed = parked; // swap so calling switchContext again reverts
        }
    }

    /** True while {@code rsm} is a main manager adopted as portal terrain by an active context. */
    public static boolean isAdoptedMainActive(RenderSectionManager rsm) {
        return ADOPTED_ACTIVE.contains(rsm);
    }

    /**
     * Run one frame of Sodium's terrain update for an adopted main manager, feeding it the chunk events of its level's
     * chunk tracker. A failure is logged once per dimension and recorded in {@link #ADOPTION_FAILED}.
     */
    public static void driveAdoptedMain(RenderSectionManager rsm, Camera camera, Viewport vp, boolean spectator) {
        ClientLevel adoptedLevel = null;
        try {
            // Assigned first so the catch block can attribute a failure to its dimension.
            adoptedLevel = ((dev.welratia.sodium.mixin.RenderSectionManagerLevelAccessor) rsm).mic$getLevel();
            rsm.beforeSectionUpdates();
            ChunkTracker tracker = ChunkTrackerHolder.get(adoptedLevel);
            // The adopted main consumes its tracker's events directly rather than diffing like
            // feed().
            tracker.forEachEvent(rsm::onChunkAdded, rsm::onChunkRemoved);
            Vec3 camPos = camera.getPosition();
            rsm.markGraphDirty();
            rsm.prepareFrame(new org.joml.Vector3d(camPos.x, camPos.y, camPos.z));
            if (rsm.needsUpdate()) {
                rsm.update(camera, vp, spectator);
            }
            rsm.cleanupAndFlip();
            rsm.updateChunks(false);
            rsm.uploadChunks();
            rsm.finalizeRenderLists(vp);
            // We drive this manager from our own frame, so we also advance its visible-render state.
            rsm.tickVisibleRenders();
            // Logged once per dimension until reset().
            if (ADOPTION_LOGGED.add(adoptedLevel.dimension())) {
                ImmersivePortalsSodiumPatch.LOGGER.info(
                    "[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] cross-dimension portal view now builds "
                        + "{}'s own terrain - entering it will find the chunks already meshed (no first-entry re-render).",
                    adoptedLevel.dimension().location());
            }
        } catch (Throwable t) {
            ResourceKey<Level> dim = adoptedLevel == null ? null : adoptedLevel.dimension();
            // With no known dimension the error is logged on every failure. Otherwise it is logged
            // once, and that dimension is never adopted again until reset().
            if (dim == null || ADOPTION_FAILED.add(dim)) {
                ImmersivePortalsSodiumPatch.LOGGER.error(
                    "[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] adopted-main terrain drive failed for {} "
                        + "- falling back to a separate portal manager: {}",
                    dim == null ? "?" : dim.location(), t.toString());
            }
        }
    }

    /** True while a portal manager is being created or destroyed. */
    public static boolean suppressingChunkBoundEvents() {
        return chunkBoundSuppressionDepth > 0;
    }

    public static boolean isPortalManager(RenderSectionManager rsm) {
        return BY_MANAGER.containsKey(rsm);
    }

    /** Run one frame of Sodium's terrain update for a portal manager; does nothing for any other manager. */
    public static void drive(RenderSectionManager rsm, Camera camera, Viewport vp, boolean spectator) {
        // Managers that are not portal managers are ignored, and so is a manager destroyed since.
        PortalManager pm = BY_MANAGER.get(rsm);
        if (pm == null) {
            return;
        }
        // Stamped before the work so that a failing drive still keeps the manager out of sweep().
        pm.lastUsedNanos = System.nanoTime();
        try {
            rsm.beforeSectionUpdates();
            feed(pm);
            Vec3 camPos = camera.getPosition();
            rsm.markGraphDirty();
            rsm.prepareFrame(new Vector3d(camPos.x, camPos.y, camPos.z));
            if (rsm.needsUpdate()) {
                rsm.update(camera, vp, spectator);
            }
            rsm.cleanupAndFlip();
            rsm.updateChunks(false);
            rsm.uploadChunks();
            rsm.finalizeRenderLists(vp);
            rsm.tickVisibleRenders();
            if (!pm.firstDriveLogged) {
                pm.firstDriveLogged = true;
                ImmersivePortalsSodiumPatch.LOGGER.info(
                    "[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] portal terrain drive OK for {} - "
                        + "collecting/meshing {} loaded destination chunks from the portal camera (terrain fills in over the next "
                        + "frames as it meshes).",
                    pm.level.dimension().location(), pm.known.size());
            }
        } catch (Throwable t) {
            if (!pm.driveErrorLogged) {
                pm.driveErrorLogged = true;
                ImmersivePortalsSodiumPatch.LOGGER.error(
                    "[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] portal terrain drive failed for {}: {}",
                    pm.level.dimension().location(), t.toString());
            }
        }
    }

    /**
     * Forward a section rebuild scheduled on a main manager to every portal manager of the same level, so the portal views
     * re-mesh it too. Skips portal managers as the source and the common no-portal case.
     */
    public static void mirrorRebuildToPortalManagers(RenderSectionManager source, int sectionX, int sectionY, int sectionZ, boolean important) {
        // The BY_MANAGER check stops a portal manager's own rebuilds from being broadcast to the
        // other portal managers.
        if (MANAGERS.isEmpty() || BY_MANAGER.containsKey(source)) {
            return;
        }
        try {
            ClientLevel srcLevel = ((dev.welratia.sodium.mixin.RenderSectionManagerLevelAccessor) source).mic$getLevel();
            for (PortalManager pm : MANAGERS.values()) {
                // Levels are compared by identity, so a portal manager built for another
                // ClientLevel of the same dimension is skipped.
                if (pm.level != srcLevel || pm.manager == source) {
                    continue;
                }
                // Log once when the rebuilt section was already built in a portal view.
                if (!mirrorConfirmed && pm.manager.isSectionBuilt(sectionX, sectionY, sectionZ)) {
                    mirrorConfirmed = true;
                    ImmersivePortalsSodiumPatch.LOGGER.info(
                        "[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] MIRROR-CONFIRMED: an edit at section "
                            + "[{}, {}, {}] was propagated into the {} portal view - portal terrain now re-meshes far-side edits "
                            + "live (no world reload).",
                        sectionX, sectionY, sectionZ, pm.level.dimension().location());
                }
                pm.manager.scheduleRebuild(sectionX, sectionY, sectionZ, important);
            }
        } catch (Throwable t) {
            if (!mirrorErrorLogged) {
                mirrorErrorLogged = true;
                ImmersivePortalsSodiumPatch.LOGGER.error("[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] failed to mirror a section rebuild into portal views: {}", t.toString());
            }
        }
    }

    /** Destroy portal managers that have not been used for {@link #EVICT_AFTER_NANOS}. */
    public static void sweep() {
        if (MANAGERS.isEmpty()) {
            return;
        }
        long now = System.nanoTime();
        Iterator<Map.Entry<Key, PortalManager>> iterator = MANAGERS.entrySet().iterator();
        while (iterator.hasNext()) {
            PortalManager pm = iterator.next().getValue();
            // Comparing the difference of two nanoTime values stays correct even if the counter
            // wraps. A manager unused for 10s or more is destroyed.
            if (now - pm.lastUsedNanos < EVICT_AFTER_NANOS) {
                continue;
            }
            destroy(pm);
            // Removed through the iterator, because destroy() only clears BY_MANAGER and leaves
            // MANAGERS to the caller.
            iterator.remove();
        }
    }

    /** Destroy every portal manager and clear all state. */
    public static void reset() {
        // Destruction frees GPU resources, so it runs inside managed code, entered here only if we
        // are not already in it.
        if (!MANAGERS.isEmpty()) {
            // destroy() frees GPU resources, so run it inside managed code if we are not already there.
            boolean wrapped = !deviceIsManaged();
            if (wrapped) RenderDevice.enterManagedCode();
            try {
                for (PortalManager pm : MANAGERS.values()) {
                    destroy(pm);
                }
            } finally {
                if (wrapped) RenderDevice.exitManagedCode();
            }
        }
        // The maps are cleared even when nothing was destroyed, and all log-once marks are
        // re-armed.
        MANAGERS.clear();
        BY_MANAGER.clear();
        CREATION_FAILURE_LOGGED.clear();
        ADOPTED_ACTIVE.clear();
        ADOPTION_LOGGED.clear();
        ADOPTION_FAILED.clear();
        mirrorErrorLogged = false;
        mirrorConfirmed = false;
    }

    /**
     * <b>Self-test for the rebuild mirror</b>: pick a section that a portal view of the main manager's level has already built,
     * and schedule a rebuild of that same section on the main manager, which should trigger the "MIRROR-CONFIRMED" log.
     * Returns a short status for the log: {@code "exercised"} or the reason it could not run.
     */
    public static String selfTestExerciseMirrorOnce() {
        SodiumWorldRenderer wr = SodiumWorldRenderer.instanceNullable();
        if (wr == null) {
            return "no Sodium world renderer yet";
        }
        RenderSectionManager main = ((dev.welratia.sodium.mixin.SodiumWorldRendererManagerAccessor) wr).mic$getRenderSectionManager();
        if (main == null || isPortalManager(main)) {
            return "main manager not ready";
        }
        ClientLevel mainLevel = ((dev.welratia.sodium.mixin.RenderSectionManagerLevelAccessor) main).mic$getLevel();
        for (PortalManager pm : MANAGERS.values()) {
            if (pm.level != mainLevel) {
                continue; // only a view of the same dimension mirrors onto the main manager
            }
            final int minSection = pm.level.getMinSection();
            final int maxSection = pm.level.getMaxSection();
            // known holds packed chunk positions, and ChunkPos.getX/getZ unpack them.
            for (var iter = pm.known.iterator(); iter.hasNext();) {
                long pos = iter.nextLong();
                int cx = net.minecraft.world.level.ChunkPos.getX(pos);
                int cz = net.minecraft.world.level.ChunkPos.getZ(pos);
                // The lower bound is inclusive and the upper exclusive. A level with sections -4
                // to 20 is scanned as 24 sections.
                for (int cy = minSection; cy < maxSection; cy++) {
                    if (pm.manager.isSectionBuilt(cx, cy, cz)) {
                        ImmersivePortalsSodiumPatch.LOGGER.info(
                            "[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] render self-test: simulating a "
                                + "destination-side edit by scheduling a rebuild of portal-visible section [{}, {}, {}] in {} - "
                                + "watch for MIRROR-CONFIRMED.",
                            cx, cy, cz, pm.level.dimension().location());
                        // This is scheduled on the main manager, so the result reaches the portal
                        // view only through mirrorRebuildToPortalManagers.
                        main.scheduleRebuild(cx, cy, cz, true);
                        return "exercised";
                    }
                }
            }
        }
        // Returned when no manager shares the main level or none has a built section.
        return "no portal view has a built section yet";
    }

    private static PortalManager getOrCreate(ClientLevel level, int layer, int renderDistance) {
        Key key = new Key(level.dimension(), layer);
        PortalManager existing = MANAGERS.get(key);
        // A key match alone is not enough: the ClientLevel must be the same object. A new
        // ClientLevel for the same dimension and layer falls through and replaces the old manager.
        if (existing != null && existing.level == level) {
            existing.lastUsedNanos = System.nanoTime();
            return existing;
        }
        // Clamps the requested distance into 8..32 chunks, so 4 becomes 8, 48 becomes 32 and 12
        // stays 12.
        int renderDistanceChunks = Math.max(MIN_RENDER_DISTANCE, Math.min(MAX_RENDER_DISTANCE, renderDistance));
        // Creation touches GPU resources, so run it inside managed code if we are not already there.
        boolean wrapped = !deviceIsManaged();
        if (wrapped) RenderDevice.enterManagedCode();
        try {
            if (existing != null) {
                // Same dimension/layer but a different ClientLevel — drop the stale manager first.
                destroy(existing);
                // destroy() has already removed the BY_MANAGER entry, and the MANAGERS entry is
                // replaced below.
                MANAGERS.remove(key);
            }
            RenderSectionManager manager;
            // Suppress chunk-bound events while the manager is being constructed.
            chunkBoundSuppressionDepth++;
            try (CommandList commandList = RenderDevice.INSTANCE.createCommandList()) {
                manager = new RenderSectionManager(level, renderDistanceChunks, SortBehavior.DYNAMIC_DEFER_NEARBY_ZERO_FRAMES, commandList);
            } finally {
                chunkBoundSuppressionDepth--;
            }
            PortalManager pm = new PortalManager(manager, level);
            pm.lastUsedNanos = System.nanoTime();
            MANAGERS.put(key, pm);
            // MANAGERS and BY_MANAGER must always hold the same managers.
            BY_MANAGER.put(manager, pm);
            // Clearing the mark means a later failure for this key is logged again.
            CREATION_FAILURE_LOGGED.remove(key);
            ImmersivePortalsSodiumPatch.LOGGER.info("[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] created portal terrain manager for {} (layer {}, render distance {})",
                level.dimension().location(), layer, renderDistanceChunks);
            return pm;
        } catch (Throwable t) {
            // A failure is logged only once per key until a success or reset(), but null is
            // returned every time, so createContext returns null as well.
            if (CREATION_FAILURE_LOGGED.add(key)) {
                ImmersivePortalsSodiumPatch.LOGGER.error("[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] could not create portal terrain manager for {}: {}",
                    level.dimension().location(), t.toString());
            }
            return null;
        } finally {
            if (wrapped) RenderDevice.exitManagedCode();
        }
    }

    /** True when a command list can be created, i.e. the render device is already in managed code. */
    private static boolean deviceIsManaged() {
        // Only an IllegalStateException counts as not managed; any other exception propagates to
        // the caller.
        try (CommandList probe = RenderDevice.INSTANCE.createCommandList()) {
            return true;
        } catch (IllegalStateException notManaged) {
            return false;
        }
    }

    /** Diff the dimension's currently loaded chunks against what we last fed and forward add/remove deltas. */
    private static void feed(PortalManager pm) {
        ChunkTracker tracker = ChunkTrackerHolder.get(pm.level);
        LongCollection ready = tracker.getReadyChunks();
        // Copied into a set we own, because it becomes the new known set at the end. Example:
        // known {A, B} and ready {B, C} remove A, add C and leave known {B, C}.
        LongOpenHashSet current = new LongOpenHashSet(ready);
        // Removals are sent before additions.
        for (var iterator = pm.known.iterator(); iterator.hasNext();) {
            long pos = iterator.nextLong();
            if (!current.contains(pos)) {
                pm.manager.onChunkRemoved(net.minecraft.world.level.ChunkPos.getX(pos), net.minecraft.world.level.ChunkPos.getZ(pos));
            }
        }
        for (var iterator = current.iterator(); iterator.hasNext();) {
            long pos = iterator.nextLong();
            if (!pm.known.contains(pos)) {
                pm.manager.onChunkAdded(net.minecraft.world.level.ChunkPos.getX(pos), net.minecraft.world.level.ChunkPos.getZ(pos));
            }
        }
        pm.known = current;
    }

    /**
     * Does not touch MANAGERS. Each caller removes the entry itself: sweep through its iterator,
     * getOrCreate with remove, and reset with clear.
     */
    private static void destroy(PortalManager pm) {
        // Unmapped before destroying, so the mapping is gone even if destroy throws.
        BY_MANAGER.remove(pm.manager);
        // Suppress chunk-bound events while the manager is torn down.
        chunkBoundSuppressionDepth++;
        try {
            pm.manager.destroy();
        } catch (Throwable t) {
            ImmersivePortalsSodiumPatch.LOGGER.warn("[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] error destroying portal terrain manager for {}: {}",
                pm.level.dimension().location(), t.toString());
        } finally {
            chunkBoundSuppressionDepth--;
        }
    }
}
