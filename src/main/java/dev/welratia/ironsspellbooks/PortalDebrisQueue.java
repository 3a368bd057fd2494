package dev.welratia.ironsspellbooks;

import dev.welratia.core.render.PerPortalValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-render-view spell-debris queue, keyed by
 * {@link PerPortalValue#currentKey()}. Buckets not used for more than
 * {@code STALE_FRAMES} frames are dropped in a sweep every
 * {@code SWEEP_INTERVAL} frames.
 */
public final class PortalDebrisQueue {
    private static final int STALE_FRAMES = 200;
    private static final int SWEEP_INTERVAL = 64;

    private static final class Bucket {
        private final List<Object> entries = new ArrayList<>();
        private int lastFrame;
    }

    private static final Map<String, Bucket> BY_VIEW = new HashMap<>();
    private static int frame;

    /**
     * Each call stamps the bucket with the current frame, which keeps it out of the next sweep. An
     * unseen view key gets a new empty bucket.
     */
    public static List<Object> current() {
        Bucket bucket = BY_VIEW.computeIfAbsent(
                PerPortalValue.currentKey(), key -> new Bucket());
        bucket.lastFrame = frame;
        return bucket.entries;
    }

    /** Advances the frame counter and periodically drops stale buckets. */
    public static void beginMainPassFrame() {
        int now = ++frame;
        if (now % SWEEP_INTERVAL != 0) return;
        // A bucket goes once it is unused for over 200 frames. With a sweep every 64 frames,
        // removal lands 201 to 264 frames after last use.
        BY_VIEW.values().removeIf(bucket -> now - bucket.lastFrame > STALE_FRAMES);
    }

    private PortalDebrisQueue() {}
}
