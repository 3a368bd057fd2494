package dev.welratia.bettersimpleclouds;

import dev.bettersimpleclouds.immersion.CloudEnvelopment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Per-portal eased envelopment store, fed from {@link CloudEnvelopment}.
 *
 * <p>Entries are keyed by the portal rendering context (portal layer and rendering portal UUID, or {@link #NO_PORTAL_KEY} outside portal
 * rendering). {@link #tick()} eases each entry toward its last sample and evicts entries that have not been sampled for {@link #STALE_TICKS}
 * ticks; the frame readers only interpolate.
 */
public final class PortalEnvelopment {
    /**
     * Each tick closes 18% of the gap to the sample. Going from 0 toward 1 gives 0.18, then about
     * 0.33.
     */
    private static final float EASING = 0.18F;
    private static final int STALE_TICKS = 60;
    private static final String NO_PORTAL_KEY = "-";

    private static final Map<String, Entry> BY_PORTAL = new HashMap<>();

    private static final class Entry {
        private float sampled;
        private float smoothed;
        private float smoothedPrev;
        private int idleTicks;
        private boolean seeded;
        // The portal the last sample was taken for; lets envelopmentFor() answer "enveloped by which portal?".
        private UUID portalId;
    }

    private static String currentKey() {
        if (PortalRendering.isRendering()) {
            // The layer is part of the key, so one portal seen at different nesting depths gets
            // separate entries.
            return PortalRendering.getPortalLayer() + "|" + PortalRendering.getRenderingPortal().getUUID();
        }
        return NO_PORTAL_KEY;
    }

    /** Samples the envelopment at the camera and, under portal rendering, also at the portal's destination x/z, keeping the maximum. */
    public static void sample(double camX, double camY, double camZ) {
        float value = CloudEnvelopment.instantaneousAt(camX, camY, camZ);
        if (PortalRendering.isRendering()) {
            Portal portal = PortalRendering.getRenderingPortal();
            Vec3 dest = portal.getDestPos();
            // The destination is probed at the camera's height, not the destination's y.
            value = Math.max(value, CloudEnvelopment.instantaneousAt(dest.x, camY, dest.z));
        }
        Entry entry = BY_PORTAL.computeIfAbsent(currentKey(), key -> new Entry());
        entry.sampled = value;
        entry.idleTicks = 0;
        // Null outside portal rendering, so envelopmentFor never matches those entries.
        entry.portalId = PortalRendering.isRendering() ? PortalRendering.getRenderingPortal().getUUID() : null;
        // The first sample seeds both values, so a new entry starts at its value instead of easing
        // up from 0.
        if (!entry.seeded) {
            entry.seeded = true;
            entry.smoothed = value;
            entry.smoothedPrev = value;
        }
    }

    /**
     * The eased envelopment for the current rendering context if it has been sampled, else the fallback.
     */
    public static float envelopment(float partialTicks, float fallback) {
        Entry entry = BY_PORTAL.get(currentKey());
        if (entry == null || !entry.seeded) return fallback;
        // Interpolates between the last two ticks' eased values for smooth per-frame output.
        return Mth.clamp(Mth.lerp(partialTicks, entry.smoothedPrev, entry.smoothed), 0, 1);
    }

    /**
     * The deepest eased envelopment among entries sampled for this portal, or 0 if none.
     */
    public static float envelopmentFor(UUID portalId, float partialTicks) {
        float deepest = 0;
        for (Entry entry : BY_PORTAL.values()) {
            // Several entries (different layers) can share a portal, so the deepest one wins.
            if (entry.seeded && portalId.equals(entry.portalId)) {
                deepest = Math.max(deepest, Mth.clamp(Mth.lerp(partialTicks, entry.smoothedPrev, entry.smoothed), 0, 1));
            }
        }
        return deepest;
    }

    /** Every entry counts an idle tick and is evicted after {@link #STALE_TICKS}; the rest ease toward their sample. */
    public static void tick() {
        Iterator<Entry> it = BY_PORTAL.values().iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            // sample() resets idleTicks to 0, so an entry is removed on the 61st tick without a
            // sample.
            if (++entry.idleTicks > STALE_TICKS) {
                it.remove();
                continue;
            }
            // The previous value is shifted before easing, so readers lerp between consecutive
            // ticks.
            entry.smoothedPrev = entry.smoothed;
            entry.smoothed += (entry.sampled - entry.smoothed) * EASING;
            // Snaps the asymptotic tail to exactly 0 so a cleared portal really reaches zero.
            if (entry.smoothed < 0.0001F) entry.smoothed = 0;
        }
    }

    private PortalEnvelopment() {}
}
