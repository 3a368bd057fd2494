package dev.welratia.voxy;

import dev.welratia.WelraTiaConfig;
import dev.welratia.voxy.mixin.ViewportSelectorAccessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import me.cortex.voxy.client.core.VoxyRenderSystem;
import me.cortex.voxy.client.core.rendering.Viewport;
import me.cortex.voxy.client.core.rendering.ViewportSelector;
import me.cortex.voxy.client.core.util.IrisUtil;

import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.IPGlobal;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.RenderStates;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;
import qouteall.q_misc_util.my_util.Plane;

/**
 * Voxy render state for portal views.
 *
 * <ul>
 *   <li>{@link #isPortalPass()} and {@link #shouldSkipLodDraw} decide whether the current view is a
 *       portal view and whether it draws LOD terrain.</li>
 *   <li>{@link #viewportFor} gives each portal view its own {@link Viewport} from the selector's extra
 *       viewports; {@link #sweep} deletes those no longer used.</li>
 *   <li>The remaining methods bind Voxy's renderer to the right Iris shader pipeline.</li>
 * </ul>
 *
 * <p>Views through an odd number of mirrors skip LODs; under shader packs LODs are drawn only when
 * allowed by the config and the renderer is bound to the current shader pipeline.
 */
public final class PortalVoxyState {

    /** Portal viewports unused for this long are deleted. */
    private static final long EVICT_AFTER_NANOS = 10_000_000_000L; // = 10 s

    /** Index of the frustum plane slot that receives the portal clip plane. */
    private static final int NEAR_PLANE = 4;

    /**
     * Equality and hash use only id; lastUsedNanos changes on every use, so it stays out to keep
     * the key findable in the selector's viewport map.
     */
    private static final class PortalViewKey {
        final String id;
        long lastUsedNanos;

        PortalViewKey(String id) { this.id = id; }

        @Override public boolean equals(Object o) {
            return o instanceof PortalViewKey p && id.equals(p.id);
        }

        @Override public int hashCode() {
            return id.hashCode();
        }
    }

    /** Per selector, the keys of the portal viewports it holds, by view id. */
    private static final Map<ViewportSelector<?>, Map<String, PortalViewKey>> KEYS = new WeakHashMap<>();

    /** Whether a portal or {@link WorldRenderInfo} pass is in progress. */
    public static boolean isPortalPass() {
        return PortalRendering.isRendering() || WorldRenderInfo.isRendering();
    }

    /** Whether the LOD draw should be skipped for the current view. */
    public static boolean shouldSkipLodDraw(final VoxyRenderSystem system) {
        // An odd number of mirrors skips LODs before any shader check.
        if (PortalRendering.isRenderingOddNumberOfMirrors()) return true;
        // Without a shader pack LODs draw outside mirrors; with one, only when
        // lodsAllowedUnderShaders holds.
        return IrisUtil.irisShaderPackEnabled() && !lodsAllowedUnderShaders(system);
    }

    // Per selector, the frame in which a cross-dimension portal view last took the default viewport.
    private static final Map<ViewportSelector<?>, Integer> DEFAULT_CLAIMED_FRAME = new WeakHashMap<>();

    /**
     * The {@link Viewport} the current view should draw with. The first cross-dimension portal view of a
     * frame uses the selector's default viewport; other views get their own viewport keyed by portal and
     * layer, or a single shared one for {@link WorldRenderInfo} passes.
     */
    public static Viewport<?> viewportFor(final ViewportSelector<?> selector) {
        final String id;
        if (PortalRendering.isRendering()) {
            final Portal portal = PortalRendering.getRenderingPortal();
            final ResourceKey<Level> viewerDimension = RenderStates.originalPlayerDimension;
            final ClientLevel level = Minecraft.getInstance().level;
            // The rendered level differs from the viewer's dimension: only the first such view per frame
            // takes the default viewport.
            if (viewerDimension != null && level != null && level.dimension() != viewerDimension) {
                final int frame = RenderStates.frameIndex;
                final Integer claimed = DEFAULT_CLAIMED_FRAME.get(selector);
                // The null check must come first, since claimed != frame unboxes claimed. In frame
                // 7 the first cross-dimension view takes the default viewport, a second one in
                // frame 7 falls through to its own, and frame 8 can claim again.
                if (claimed == null || claimed != frame) {
                    DEFAULT_CLAIMED_FRAME.put(selector, frame);
                    return ((ViewportSelectorAccessor) selector).mic$getDefaultViewport();
                }
            }
            // Including the layer gives the same portal seen at two recursion depths two
            // viewports.
            id = "p:" + portal.getUUID() + ":" + PortalRendering.getPortalLayer();
        } else {
            id = "wri"; // WorldRenderInfo pass: one shared slot
        }

        final Map<String, PortalViewKey> keys =
                KEYS.computeIfAbsent(selector, s -> new HashMap<>());
        // One key object per id is kept, so later lookups and sweep use the same instance the
        // viewport was created under.
        final PortalViewKey key = keys.computeIfAbsent(id, PortalViewKey::new);
        key.lastUsedNanos = System.nanoTime();
        // This key is what the extra-viewport map holds the viewport under; sweep removes it with
        // the same key.
        return ((ViewportSelectorAccessor) selector).mic$getOrCreate(key);
    }

    /**
     * Writes Immersive Portals' active clipping plane into the viewport's frustum plane slot
     * {@link #NEAR_PLANE}, relative to the viewport's camera position. Does nothing when the clipping
     * mechanism is off, outside a portal pass, or without an active plane.
     */
    public static void applyPortalClipPlane(final Viewport<?> viewport) {
        if (!IPGlobal.enableClippingMechanism) return;
        if (!PortalRendering.isRendering()) return;
        final Plane plane = PortalRendering.getActiveClippingPlane();
        if (plane == null) return;
        final Vec3 n = plane.normal();
        final Vec3 p = plane.pos();
        final double cx = viewport.cameraX, cy = viewport.cameraY, cz = viewport.cameraZ;
        // d is the plane constant with the camera as origin. For normal (0,1,0) through y=64 and a
        // camera at y=70, d = -(64-70) = 6, so y + 6 = 0, which is camera-relative y = -6, i.e.
        // world y = 64.
        final double d = -(n.x * (p.x - cx) + n.y * (p.y - cy) + n.z * (p.z - cz));
        final Vector4f[] planes = viewport.frustumPlanes;
        // Without at least five frustum plane slots the viewport is left unchanged.
        if (planes != null && planes.length > NEAR_PLANE) {
            // Narrowed to float only after the camera offset is subtracted in double, so large
            // world coordinates lose less precision.
            planes[NEAR_PLANE].set((float) n.x, (float) n.y, (float) n.z, (float) d);
        }
    }

    /**
     * Deletes the selector's portal viewports that have not been used for {@link #EVICT_AFTER_NANOS}.
     */
    public static void sweep(final ViewportSelector<?> selector) {
        final Map<String, PortalViewKey> keys = KEYS.get(selector);
        if (keys == null || keys.isEmpty()) return;
        final long now = System.nanoTime();
        final Map<Object, Viewport<?>> extra = ((ViewportSelectorAccessor) selector).mic$getExtraViewports();
        for (final Iterator<PortalViewKey> it = keys.values().iterator(); it.hasNext(); ) {
            final PortalViewKey key = it.next();
            // Views used within the last 10 s are kept; the difference stays correct if nanoTime
            // wraps.
            if (now - key.lastUsedNanos < EVICT_AFTER_NANOS) continue;
            it.remove();
            // The viewport may already be gone from the extra map; then only the key is dropped.
            final Viewport<?> viewport = extra.remove(key);
            if (viewport != null) {
                viewport.delete();
            }
        }
    }

    private PortalVoxyState() {}
    // --- Iris shader pipeline binding ---------------------------------------------------------------

    public static final Logger LOG = LoggerFactory.getLogger(
            "dev.welratia.voxy.IrisBinding");

    // The dimension of the portal world whose renderer is being created, between begin and end.
    private static ResourceKey<Level> portalWorldDimension;

    /** Marks the start of creating the portal world of {@code dimension}. */
    public static void beginPortalWorld(final ResourceKey<Level> dimension) {
        // Read only while Immersive Portals reports a client world being created; a value left set
        // outside that window is ignored.
        portalWorldDimension = dimension;
    }

    /** Marks the end of creating a portal world. */
    public static void endPortalWorld() {
        portalWorldDimension = null;
    }

    /** Immersive Portals' flag for a client world being created. */
    public static boolean isCreatingPortalWorld() {
        return ClientWorldLoader.getIsCreatingClientWorld();
    }

    /** The portal world being created right now, or null. */
    private static ResourceKey<Level> portalWorldBeingCreated() {
        return isCreatingPortalWorld() ? portalWorldDimension : null;
    }

    // --- Live-session state ------------------------------------------------------------------------

    /**
     * Whether a new Voxy renderer must use the plain pipeline because, with shaders on, the target shader
     * pipeline (the portal world's being created, else the viewer's) already carries a Voxy renderer.
     */
    public static boolean plainPipelineWanted() {
        // IRIS_INSTALLED is checked first so IrisBinding, and with it Iris classes, is never
        // loaded when Iris is absent.
        if (!IrisUtil.IRIS_INSTALLED || !IrisBinding.shadersOn()) return false;
        final ResourceKey<Level> portalWorld = portalWorldBeingCreated();
        // A null portalWorld checks the currently installed shader pipeline, the viewer's.
        if (!IrisBinding.slotTaken(portalWorld)) return false;
        LOG.info("[Make it Compatible: Immersive Portals / Voxy x Immersive Portals] the shader pipeline of {} already carries a Voxy LOD renderer; "
                + "the new one runs without a binding until the next renderer reload",
                portalWorld != null ? portalWorld.location() : "the viewer's world");
        return true;
    }

    /**
     * The shader pipeline of the portal world being created, for binding its Voxy renderer.
     *
     * @return {@code null} when no portal world is being created
     */
    public static WorldRenderingPipeline portalWorldPipeline() {
        final ResourceKey<Level> portalWorld = portalWorldBeingCreated();
        if (portalWorld == null) return null;
        // pipelineOf prepares the target dimension's pipeline, then prepares the previous
        // dimension's again.
        final WorldRenderingPipeline pipeline = IrisBinding.pipelineOf(portalWorld);
        LOG.info("[Make it Compatible: Immersive Portals / Voxy x Immersive Portals] portal world {}: Voxy LOD renderer bound to that dimension's shader pipeline "
                + "(LODs draw inside the portal view; no rebind when walking through)", portalWorld.location());
        return pipeline;
    }

    /**
     * Schedules a renderer reload when the viewer's Voxy renderer is not bound to the active shader
     * pipeline.
     *
     * @return whether a reload was scheduled
     */
    public static boolean rebindIfStale(final VoxyRenderSystem system) {
        // IRIS_INSTALLED is checked first for the same reason: no Iris class loads without Iris.
        if (!IrisUtil.IRIS_INSTALLED || !IrisBinding.isStale(system)) return false;
        final Minecraft mc = Minecraft.getInstance();
        LOG.info("[Make it Compatible: Immersive Portals / Voxy x Immersive Portals] the viewer's Voxy LOD renderer is not bound to the active shader pipeline; "
                + "reloading the renderer once to rebind it");
        // run later on the main thread rather than from the caller
        mc.tell(() -> {
            // Checked again inside the task, since the level or renderer may be gone by the time
            // it runs.
            if (mc.level != null && mc.levelRenderer != null) mc.levelRenderer.allChanged();
        });
        // True once the reload is queued, before it has run.
        return true;
    }

    /** Whether LOD terrain may be drawn under shader packs: enabled in the config and bound to the current shader pipeline. */
    public static boolean lodsAllowedUnderShaders(final VoxyRenderSystem system) {
        // Ordered so the config and IrisBinding are consulted only when Iris is installed.
        return IrisUtil.IRIS_INSTALLED
                && WelraTiaConfig.voxyLodsInShaderPortalViews()
                && IrisBinding.boundToCurrent(system);
    }
}
