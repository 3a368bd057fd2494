package dev.welratia.sable.render;

import dev.welratia.sable.ImmersivePortalsSablePatch;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Log-once-per-message tracing for straddle rendering.
 *
 * <p>{@link #note} only logs while the straddle probe is enabled; {@link #noteAlways} logs
 * regardless. Both skip a message that was already reported recently.</p>
 */
public final class SubLevelStraddleDiagnostics {

    /**
     * The straddle probe. Off unless the environment variable {@code WELRATIA_STRADDLE_PROBE} or the
     * JVM property {@code welratia.straddle_probe} is set, or a file
     * {@code welratia-straddle-probe.txt} exists in the game's {@code mods} or {@code config} folder.
     */
    private static final boolean ENABLED = probeRequested();

    /**
     * The property and the variable count when set to any value. Only the marker file logs a
     * warning. Any exception during these checks leaves the probe off.
     */
    private static boolean probeRequested() {
        try {
            if (System.getenv("WELRATIA_STRADDLE_PROBE") != null
                    || System.getProperty("welratia.straddle_probe") != null) {
                return true;
            }
            final var gameDir = FMLPaths.GAMEDIR.get();
            for (final String folder : new String[] { "mods", "config" }) {
                if (Files.exists(gameDir.resolve(folder).resolve("welratia-straddle-probe.txt"))) {
                    ImmersivePortalsSablePatch.LOGGER.warn(
                            "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] straddle probe ENABLED "
                                    + "by {}/welratia-straddle-probe.txt - every sub-level draw near a portal will be "
                                    + "traced. Delete the file to quieten it.",
                            folder);
                    return true;
                }
            }
        } catch (final Throwable ignored) {
        }
        return false;
    }

    /**
     * Messages already reported, so a per-frame site does not bury the log. Cleared once it grows
     * past 200 entries.
     */
    private static final Set<String> SEEN = new HashSet<>();

    private SubLevelStraddleDiagnostics() {
    }

    /**
     * Whether the probe is active, so a caller whose <em>arguments</em> are themselves expensive can
     * skip building them.
     *
     * @return {@code true} while the probe is enabled
     */
    public static boolean isEnabled() {
        return ENABLED;
    }

    /**
     * Reports a site, once per distinct message. A no-op unless the probe is enabled.
     *
     * @param format an SLF4J format string
     * @param args   its arguments
     */
    public static void note(final String format, final Object... args) {
        if (!ENABLED) {
            return;
        }
        noteAlways(format, args);
    }

    /**
     * Reports a site unconditionally, once per distinct message.
     *
     * @param format an SLF4J format string
     * @param args   its arguments
     */
    public static void noteAlways(final String format, final Object... args) {
        // The key includes the argument values, so the same format with different values is
        // reported again.
        final String key = format + Arrays.toString(args);
        // Only the set is guarded; the log call runs outside the lock.
        synchronized (SEEN) {
            // The whole set is emptied once it holds 201 keys, so earlier messages may be reported
            // again after that.
            if (SEEN.size() > 200) {
                SEEN.clear();
            }
            if (!SEEN.add(key)) {
                return;
            }
        }
        // The arguments go to SLF4J unchanged, so a trailing Throwable is logged as the exception.
        ImmersivePortalsSablePatch.LOGGER.info(
                "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] STRADDLE " + format, args);
    }
}
