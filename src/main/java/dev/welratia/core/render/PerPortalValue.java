package dev.welratia.core.render;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.DoubleSupplier;

import net.minecraft.util.Mth;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

/**
 * A per-frame scalar that remembers what it measured for every view it has been asked about.
 * <p>
 * A single eased value would interpolate between measurements from different views (main pass and
 * portal passes). Instead one smoothed value is kept per {@code (layer, portal)} key, advanced only
 * from its own latest sample.
 */
public final class PerPortalValue {

    /**
     * A frame with no portal in play.
     */
    public static final String NO_PORTAL_KEY = "-";

    //Ticks of not hearing from a view before its memory is dropped, so the table only holds recently
    //rendered views.
    private static final int STALE_TICKS = 60;

    /**
     * Not clamped. Example at 0.25: smoothed 0 toward sample 1 goes 0.25, then 0.4375, then 0.578;
     * 0 never moves off the first sample.
     */
    private final float easing;
    private final Map<String, Entry> byView = new HashMap<>();

    private static final class Entry {
        private float sampled;
        private float smoothed;
        private float smoothedPrev;
        private int idleTicks;
        private boolean seeded;
        private UUID portalId;
    }

    /**
     * @param easing per-tick lerp factor toward the latest sample. Higher follows faster;
     *               1 means no smoothing.
     */
    public PerPortalValue(float easing) {
        this.easing = easing;
    }

    /**
     * Names the view the current frame is drawing: the portal layer depth and the UUID of the portal
     * being rendered, or {@link #NO_PORTAL_KEY} outside a portal render.
     */
    public static String currentKey() {
        if (PortalRendering.isRendering()) {
            // Example key "2|<uuid>": the layer depth keeps the same portal seen at different
            // recursion depths apart.
            return PortalRendering.getPortalLayer()
                    + "|" + PortalRendering.getRenderingPortal().getUUID();
        }
        return NO_PORTAL_KEY;
    }

    /**
     * Record this frame's raw measurement for the current view.
     */
    public void sample(float value) {
        Entry entry = byView.computeIfAbsent(currentKey(), key -> new Entry());
        entry.sampled = value;
        // Sampling every frame resets the idle count, which keeps a visible view from being aged
        // out.
        entry.idleTicks = 0;
        // The portal id is stored so forPortal can gather every layer of the same portal;
        // main-pass entries hold null.
        entry.portalId = PortalRendering.isRendering() ? PortalRendering.getRenderingPortal().getUUID() : null;
        //A view seen for the first time has no prior to ease from; starting at zero would fade an
        //effect in through every portal a player walks up to.
        if (!entry.seeded) {
            entry.seeded = true;
            entry.smoothed = value;
            entry.smoothedPrev = value;
        }
    }

    public void sample(DoubleSupplier value) {
        sample((float) value.getAsDouble());
    }

    /**
     * The smoothed value of the frame being drawn right now, interpolated between the last two ticks
     * the way a camera position is.
     */
    public float get(float partialTick, float fallback) {
        Entry entry = byView.get(currentKey());
        // Unseen or aged-out views return the caller's fallback rather than 0.
        if (entry == null || !entry.seeded) return fallback;
        // partialTick 0 gives the previous tick's value, 1 the latest.
        return Mth.lerp(partialTick, entry.smoothedPrev, entry.smoothed);
    }

    /**
     * Advance every view toward its latest sample and age out the views nobody has recently rendered.
     * Once per client tick.
     */
    public void tick() {
        Iterator<Entry> entries = byView.values().iterator();
        while (entries.hasNext()) {
            Entry entry = entries.next();
            // With STALE_TICKS 60, a view unsampled for 61 ticks (about 3 s at 20 ticks per
            // second) is dropped before it is eased.
            if (++entry.idleTicks > STALE_TICKS) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                entries.remove();
                continue;
            }
            // The previous value is saved before advancing so get() interpolates between the last
            // two ticks.
            entry.smoothedPrev = entry.smoothed;
            entry.smoothed = Mth.lerp(easing, entry.smoothed, entry.sampled);
        }
    }

    public void reset() {
        // Also clears seeding, so each view snaps to its next sample again.
        byView.clear();
    }

    public static boolean inSecondaryPass() {
        return WorldRenderInfo.isRendering();
    }

    /**
     * The largest smoothed value across every view sampled through {@code portalId}, or
     * {@code fallback} if there is none.
     */
    public float forPortal(UUID portalId, float partialTick, float fallback) {
        // NaN marks "nothing found yet", so the first match is taken as is.
        float largest = Float.NaN;
        for (Entry entry : byView.values()) {
            // portalId must be non-null; main-pass entries never match because their portalId is
            // null.
            if (!entry.seeded || !portalId.equals(entry.portalId)) continue;
            float value = Mth.lerp(partialTick, entry.smoothedPrev, entry.smoothed);
            largest = Float.isNaN(largest) ? value : Math.max(largest, value);
        }
        return Float.isNaN(largest) ? fallback : largest;
    }
}
