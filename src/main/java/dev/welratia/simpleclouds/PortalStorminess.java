/*
 * Storminess is smoothed separately per portal view: each portal layer and UUID pair, or one
 * shared key outside portal rendering, gets an entry. sample feeds it, tick eases it toward the
 * latest sample, and smoothed interpolates between ticks by partial tick. Entries not sampled for
 * more than STALE_TICKS ticks are removed.
 */
package dev.welratia.simpleclouds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.util.Mth;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;

public final class PortalStorminess {

    private static final float SMOOTHING_DIVISOR = 25.0f;

    private static final int STALE_TICKS = 60;

    private static final String NO_PORTAL_KEY = "-";

    private static final class Entry {
        private float sampled;
        private float smoothed;
        private float smoothedOld;
        private int idleTicks;
        private boolean seeded;
    }

    private static final Map<String, Entry> BY_PORTAL = new HashMap<>();

    private PortalStorminess() {
    }

    private static String currentKey() {
        return PortalRendering.isRendering()
                ? PortalRendering.getPortalLayer() + "|" + PortalRendering.getRenderingPortal().getUUID()
                : NO_PORTAL_KEY;
    }

    public static void sample(final float storminessAtPortalCamera) {
        final Entry entry = BY_PORTAL.computeIfAbsent(currentKey(), key -> new Entry());
        entry.sampled = storminessAtPortalCamera;
        entry.idleTicks = 0;
        // The first sample seeds both values, so interpolation starts at the sampled value instead
        // of zero.
        if (!entry.seeded) {
            entry.seeded = true;
            entry.smoothed = storminessAtPortalCamera;
            entry.smoothedOld = storminessAtPortalCamera;
        }
    }

    public static float smoothed(final float partialTick, final float mainViewValue) {
        final Entry entry = BY_PORTAL.get(currentKey());
        // An unknown or unseeded key falls back to the main view value.
        return entry == null || !entry.seeded ? mainViewValue
                : Mth.lerp(partialTick, entry.smoothedOld, entry.smoothed);
    }

    public static void tick() {
        final Iterator<Entry> entries = BY_PORTAL.values().iterator();
        while (entries.hasNext()) {
            final Entry entry = entries.next();
            // An entry survives 60 tick calls without a sample and is dropped on the 61st.
            if (++entry.idleTicks > STALE_TICKS) {
                entries.remove();
                continue;
            }
            entry.smoothedOld = entry.smoothed;
            // Moves one twenty-fifth of the way to the sample each tick; for example, smoothed 0
            // and sampled 1 give 0.04, then 0.0784.
            entry.smoothed += (entry.sampled - entry.smoothed) / SMOOTHING_DIVISOR;
        }
    }
}
