package dev.welratia.voxy;

import com.mojang.logging.LogUtils;

import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

import qouteall.imm_ptl.core.IPGlobal;

/**
 * Switches Immersive Portals from its default ({@code normal}) render mode to its compatibility
 * (framebuffer) renderer, because the default stencil renderer corrupts Voxy's LOD terrain. Immersive
 * Portals may reset the mode later, so the switch is re-applied every client tick.
 */
public final class VoxyImmersivePortalsPatch {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String LOG_PREFIX =
            "[Make it Compatible: Immersive Portals / Voxy x Immersive Portals] ";

    private static boolean loggedSwitch = false;
    private static boolean loggedReassert = false;

    /** Installs the compatibility-mode patch. */
    public static void apply() {
        // Catching Throwable also covers linkage errors from Immersive Portals classes; any
        // failure is logged and the render mode is left as it was.
        try {
            // Apply once right away.
            enforceCompatibilityRenderMode();
            // Then re-apply every client tick.
            NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post tick) -> enforceCompatibilityRenderMode());
        } catch (final Throwable t) {
            LOGGER.warn(LOG_PREFIX + "could not switch Immersive Portals' render mode: {}", t.toString());
        }
    }

    /**
     * Replaces the {@code normal} render mode with {@code compatibility}; other modes are left alone.
     * Logs the first switch and the first re-application.
     */
    private static void enforceCompatibilityRenderMode() {
        // Only normal is replaced, so any other mode stays as set, and once switched each tick
        // costs one comparison.
        if (IPGlobal.renderMode != IPGlobal.RenderMode.normal) return;
        IPGlobal.renderMode = IPGlobal.RenderMode.compatibility;
        // A switch after the first one means the mode was reset to normal; that case is logged
        // once, then stays silent.
        if (!loggedSwitch) {
            loggedSwitch = true;
            LOGGER.info(LOG_PREFIX + "switched Immersive Portals to its compatibility (framebuffer) portal renderer - "
                    + "the default stencil renderer corrupts Voxy's LOD terrain.");
        } else if (!loggedReassert) {
            loggedReassert = true;
            LOGGER.info(LOG_PREFIX + "Immersive Portals reset its render mode to 'normal' (its config applying after this patch) - "
                    + "re-applied the compatibility renderer; it is now enforced every tick.");
        }
    }

    private VoxyImmersivePortalsPatch() {}
}
