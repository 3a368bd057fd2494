package dev.welratia.sable.render;

import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.welratia.sable.mixin.VanillaChunkedSubLevelRenderDataAccessor;
import dev.welratia.sable.transit.SubLevelPortalTransitClient;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.renderer.chunk.RenderRegionCache;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Switch and section upkeep for drawing a client sub-level across a portal.
 */
public final class SubLevelStraddleRender {

    /** Read once at startup from a JVM property, an environment variable or a marker file; turned
     * off for the rest of the session after an error. */
    private static final AtomicBoolean ENABLED = new AtomicBoolean(straddleWanted());

    /**
     * Only the exact values "false" for the property and "off" for the variable, in any case, turn
     * it off; other values leave it on. Only the first matching source is named in the log.
     */
    private static boolean straddleWanted() {
        try {
            // Any of a JVM property, an environment variable or a marker file in mods or config
            // turns straddle rendering off.
            String offBy = null;
            if ("false".equalsIgnoreCase(System.getProperty("welratia.sable.straddle"))) {
                offBy = "JVM property welratia.sable.straddle";
            } else if ("off".equalsIgnoreCase(
                    System.getenv("WELRATIA_SABLE_STRADDLE"))) {
                offBy = "environment variable WELRATIA_SABLE_STRADDLE";
            } else {
                final var gameDir = FMLPaths.GAMEDIR.get();
                for (final String folder : new String[]{"mods", "config"}) {
                    if (Files.exists(
                            gameDir.resolve(folder).resolve("welratia-straddle-off.txt"))) {
                        offBy = folder + "/welratia-straddle-off.txt";
                        break;
                    }
                }
            }
            if (offBy != null) {
                ImmersivePortalsSablePatch.LOGGER.warn(
                        "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] sub-level "
                                + "straddle rendering DISABLED by {} - vehicles pop across portals instead "
                                + "of sliding through, and nothing is ever drawn through a doorway. "
                                + "Remove it to restore the effect.", offBy);
                return false;
            }
            return true;
        } catch (final Throwable ignored) {
            // Unlike the diagnostics probe, a failure while checking leaves straddle rendering on.
            return true;
        }
    }

    private SubLevelStraddleRender() {
    }

    /**
     * @return whether straddle rendering is enabled
     */
    public static boolean isEnabled() {
        return ENABLED.get();
    }

    /**
     * Switches straddle rendering off for this session, logging the failure the first time.
     *
     * @param what  The operation that threw
     * @param error The failure
     */
    public static void disableAfterError(final String what, final Throwable error) {
        // compareAndSet lets only the first of several failing callers log. The flag is never set
        // back to true in this class.
        if (ENABLED.compareAndSet(true, false)) {
            ImmersivePortalsSablePatch.LOGGER.error(
                    "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] sub-level straddle "
                            + "rendering failed while {} - disabling it for this session; vehicles will pop across "
                            + "portals instead of sliding through. Transit itself is unaffected.", what, error);
        }
    }

    /**
     * Compiles a sub-level's uncompiled or dirty sections synchronously before a straddle draw.
     * <p>
     * At most {@link #MAX_SYNC_COMPILES_PER_CALL} sections are compiled per call; the rest stay
     * dirty and are picked up by later calls. Nothing is compiled while a mesh handover is pending
     * for the sub-level.
     *
     * @param chunked The sub-level's render data
     */
    public static void ensureSectionsCompiled(final VanillaChunkedSubLevelRenderData chunked) {
        // Compiling during a pending mesh handover is skipped; the sections keep their state for a
        // later call.
        if (SubLevelPortalTransitClient.isMeshHandoverPending(chunked.getSubLevel())) {
            return;
        }
        // Created only once a section actually needs compiling, then shared by every rebuild in
        // this call. It is non-null exactly when something was rebuilt.
        RenderRegionCache regionCache = null;
        final SectionRenderDispatcher dispatcher = ((VanillaChunkedSubLevelRenderDataAccessor) chunked).mic$getSectionRenderDispatcher();
        int rebuilt = 0;
        int deferred = 0;
        for (final SectionRenderDispatcher.RenderSection section : chunked.allRenderSections()) {
            // A section needs compiling when it was never compiled or is dirty; compiled clean
            // sections are skipped.
            if (section.compiled.get() != SectionRenderDispatcher.CompiledSection.UNCOMPILED && !section.isDirty()) {
                continue;
            }
            // Over-budget sections are still counted so the log can report how many wait. For
            // example, 10 dirty sections give 3 rebuilt and 7 deferred.
            if (rebuilt >= MAX_SYNC_COMPILES_PER_CALL) {
                // The section stays dirty, so a later call picks it up.
                deferred++;
                continue;
            }
            if (regionCache == null) {
                regionCache = new RenderRegionCache();
            }
            dispatcher.rebuildSectionSync(section, regionCache);
            // Marked clean after the synchronous rebuild so the next call does not compile it
            // again.
            section.setNotDirty();
            rebuilt++;
        }
        if (regionCache != null) {
            // Uploads the results of this call's synchronous rebuilds.
            dispatcher.uploadAllPendingUploads();
        }
        if (rebuilt > 0) {
            final long now = System.nanoTime();
            // At most one log line per second.
            if (lastRebuildLogNanos == Long.MIN_VALUE || now - lastRebuildLogNanos > 1_000_000_000L) {
                lastRebuildLogNanos = now;
                ImmersivePortalsSablePatch.LOGGER.info(
                        "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] straddle draw "
                                + "compiled {} section(s) sync ({} deferred to later frames) for hull {}.",
                        rebuilt, deferred, chunked.getSubLevel().getUniqueId());
            }
        }
    }

    /**
     * One timestamp shared by all sub-levels, so the one-per-second limit applies across every
     * hull together.
     */
    private static long lastRebuildLogNanos = Long.MIN_VALUE;
    /**
     * Synchronous section compiles allowed per call.
     */
    private static final int MAX_SYNC_COMPILES_PER_CALL = 3;

}
