package dev.welratia.dh;

import com.mojang.logging.LogUtils;

import dev.welratia.WelraTiaConfig;
import dev.welratia.core.ShaderPacks;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

import qouteall.imm_ptl.core.IPGlobal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/** Tracks whether a Distant Horizons LOD pass is currently drawing inside an Immersive Portals portal
 *  view, and remembers a reference point per dimension — the camera position Immersive Portals
 *  last used while rendering a portal into that dimension. The DH accessor mixins consult this to
 *  decide whether to hide the real player level from Distant Horizons and which point to anchor
 *  the LOD trees on. */
public final class PortalDhState {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String LOG_PREFIX = "[Make it Compatible: Immersive Portals / Distant Horizons x Immersive Portals] ";

    /** Last portal-view camera position recorded per dimension. */
    private static final Map<ResourceKey<Level>, Vec3> portalCameraByDimension = new ConcurrentHashMap<>();

    /** The live level a level-wrapper {@code clientTick} is currently running for, per thread. */
    private static final ThreadLocal<ClientLevel> tickingLevel = new ThreadLocal<>();

    /**
     * Log-once flags; clear() does not reset them, so each message appears at most once per run.
     */
    private static boolean loggedSwitch;
    private static boolean loggedActive;

    /**
     * Holds static state only; never instantiated.
     */
    private PortalDhState() {
    }

    /** Switches Immersive Portals to its compatibility (framebuffer) renderer now and re-checks it
     *  on every client tick. */
    public static void apply() {
        enforceCompatibilityRenderMode();
        // The per-tick check switches the mode again if it was set back to normal. Each call to
        // apply() adds another listener.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> enforceCompatibilityRenderMode());
    }

    /** Replaces the normal render mode with the compatibility one while the feature is enabled,
     *  logging the first switch. Other render modes are left alone. */
    private static void enforceCompatibilityRenderMode() {
        if (!enabled()) {
            return;
        }
        // Only the normal mode is replaced; a mode chosen otherwise is kept.
        if (IPGlobal.renderMode
            != IPGlobal.RenderMode.normal) {
            return;
        }
        // Nothing here switches back to normal when the feature is later disabled.
        IPGlobal.renderMode =
            IPGlobal.RenderMode.compatibility;
        if (!loggedSwitch) {
            loggedSwitch = true;
            LOGGER.info(LOG_PREFIX + "switched Immersive Portals to its compatibility (framebuffer) "
                + "portal renderer so Distant Horizons' LODs can draw inside portal views "
                + "(distantHorizonsInPortalViews = false in welratia-common.toml keeps the "
                + "stencil renderer).");
        }
    }

    /** The feature is active exactly when the config option allows it and no shader pack is in
     *  use. */
    public static boolean enabled() {
        return WelraTiaConfig.distantHorizonsInPortalViews() && !ShaderPacks.inUse();
    }

    /** True while a portal view is being rendered on the client thread and the feature is enabled.
     *  Also records the portal camera for the current level's dimension. */
    public static boolean hideFromDh() {
        if (!enabled()) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        // Portal rendering state is only read on the client thread. Calls from any other thread
        // get false and record nothing.
        if (!mc.isSameThread() || !PortalRendering.isRendering()) {
            return false;
        }
        ClientLevel level = mc.level;
        if (level != null) {
            // A failure reading the camera is swallowed. The pass is still hidden; only the
            // recording is skipped.
            try {
                Vec3 camera = PortalRendering.getRenderingCameraPos();
                if (camera != null) {
                    // Keyed by mc.level's dimension at call time; each call overwrites the earlier
                    // entry for that dimension.
                    portalCameraByDimension.put(level.dimension(), camera);
                }
            } catch (Throwable ignored) {
            }
        }
        if (!loggedActive) {
            loggedActive = true;
            LOGGER.info(LOG_PREFIX + "first portal pass with Distant Horizons rendering enabled.");
        }
        return true;
    }

    /** The camera position of the most recent portal view rendered into the current live level's
     *  dimension, or {@code null} when there is no level or no portal into it has been recorded. */
    public static BlockPos portalCameraBlockPos() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return null;
        }
        Vec3 camera = portalCameraByDimension.get(level.dimension());
        // containing() floors each coordinate, e.g. (-0.5, 64.9, 3.2) becomes (-1, 64, 3).
        return camera == null ? null : BlockPos.containing(camera);
    }

    /** Brackets a level-wrapper {@code clientTick} so the DH accessor mixins can attribute the
     *  position calls made under it to the ticking level. Called from
     *  {@link dev.welratia.dh.mixin.DhClientLevelTickMixin}. */
    public static void beginLevelTick(Object levelWrapper) {
        // Per thread, so ticks on different threads never see each other's level. An unwrap
        // failure stores null, which makes tickingLevelCenter() return null.
        tickingLevel.set(unwrap(levelWrapper));
    }

    public static void endLevelTick() {
        // remove() rather than set(null), so a finished tick leaves no level referenced from this
        // thread.
        tickingLevel.remove();
    }

    /** The recorded portal camera of the ticking level's dimension. Returns {@code null} when the
     *  feature is disabled, no level tick is running, the ticking level is the player's own level,
     *  or no portal camera has been recorded for it. */
    public static BlockPos tickingLevelCenter() {
        if (!enabled()) {
            return null;
        }
        ClientLevel level = tickingLevel.get();
        if (level == null) {
            return null;
        }
        Minecraft mc = Minecraft.getInstance();
        // The player's own level keeps Distant Horizons' normal player-centred values.
        if (mc.player != null && mc.player.level() == level) {
            return null;
        }
        Vec3 camera = portalCameraByDimension.get(level.dimension());
        return camera == null ? null : BlockPos.containing(camera);
    }

    /**
     * Drops every recorded camera; ticking-level slots and log flags are untouched.
     */
    public static void clear() {
        portalCameraByDimension.clear();
    }

    /** Unwraps a Distant Horizons level wrapper to the underlying client level, reflectively;
     *  {@code null} when it cannot be unwrapped or is not a client level. */
    private static ClientLevel unwrap(Object levelWrapper) {
        if (levelWrapper == null) {
            return null;
        }
        try {
            // getMethod only finds public methods, including inherited ones.
            Method unwrapMethod = levelWrapper.getClass().getMethod("getWrappedMcObject");
            Object level = unwrapMethod.invoke(levelWrapper);
            return level instanceof ClientLevel clientLevel ? clientLevel : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Builds a Distant Horizons block position for the given block, reflectively. Returns
     *  {@code null} when the Distant Horizons class or constructor cannot be found. */
    public static Object dhBlockPos(BlockPos pos) {
        try {
            // Cached lazily. Two threads may both look it up at once; both get the same
            // constructor. A failed lookup is not cached, so later calls search and warn again.
            Constructor<?> ctor = blockPosConstructor;
            if (ctor == null) {
                // Names are tried in order; the first class that resolves wins.
                ctor = constructorOf(new String[]{
                    "com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos",
                    "com.seibel.distanthorizons.core.pos.DhBlockPos"
                }, int.class, int.class, int.class);
                blockPosConstructor = ctor;
            }
            // Any exception from construction is caught below and yields null.
            return ctor == null ? null : ctor.newInstance(pos.getX(), pos.getY(), pos.getZ());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Builds a Distant Horizons chunk position for the given block's chunk, reflectively (see
     *  {@link #dhBlockPos}). */
    public static Object dhChunkPos(BlockPos pos) {
        try {
            Constructor<?> ctor = chunkPosConstructor;
            if (ctor == null) {
                ctor = constructorOf(new String[]{
                    "com.seibel.distanthorizons.core.pos.DhChunkPos"
                }, int.class, int.class);
                chunkPosConstructor = ctor;
            }
            // >> 4 floors to the chunk coordinate, also for negatives: x = 31 gives 1, x = -1
            // gives -1.
            return ctor == null ? null : ctor.newInstance(pos.getX() >> 4, pos.getZ() >> 4);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static volatile Constructor<?> blockPosConstructor;
    private static volatile Constructor<?> chunkPosConstructor;

    /** The first class in {@code classNames} that has a public constructor with the given
     *  parameters; logs a warning and returns {@code null} when none does. */
    private static Constructor<?> constructorOf(String[] classNames, Class<?>... parameters) {
        for (String className : classNames) {
            try {
                // Throwable covers a missing class, a missing constructor and linkage errors
                // alike.
                return Class.forName(className).getConstructor(parameters);
            } catch (Throwable ignored) {
            }
        }
        // Only the first candidate name is logged.
        LOGGER.warn(LOG_PREFIX + "could not find Distant Horizons' position class ({}); portal-view "
            + "LOD trees will centre on the player instead of the portal camera.", classNames[0]);
        return null;
    }
}
