package dev.welratia.betterclouds;

/**
 * Smooths abrupt jumps of the game time used for Better Clouds, so cloud layers do not snap when
 * time is skipped.
 */
public final class CloudClock {
    private static final double DAY_TICKS = 24000.0;
    /**
     * Ticks per second a genuine frame may advance. With dt capped at 0.25 s, the threshold is at
     * most 3750 ticks. At 60 fps it is 250 ticks, and the 60-tick floor applies below about 4 ms.
     */
    private static final double MAX_HONEST_RATE = 15000.0;
    private static final long MIN_ABRUPT_TICKS = 60;
    private static final double DECAY_PER_SECOND = 0.15;

    private static boolean initialized;
    private static long lastRaw;
    private static long phaseOffset;
    private static double easeOffset;
    private static long lastNanos;

    private CloudClock() {}

    /**
     * Returns {@code raw} minus the accumulated offset. Whole days of a jump go into a fixed offset,
     * so the time of day never steps; a remaining forward jump is eased in by an offset that decays
     * exponentially.
     */
    public static long smooth(final long raw) {
        final long now = System.nanoTime();
        if (!initialized) {
            initialized = true;
            lastRaw = raw;
            lastNanos = now;
            phaseOffset = 0L;
            easeOffset = 0.0;
            return raw;
        }

        // The cap keeps a stall from widening the jump threshold or decaying a fresh ease offset
        // away in one step.
        final double dt = Math.min((now - lastNanos) / 1.0E9, 0.25);
        lastNanos = now;

        final long delta = raw - lastRaw;
        lastRaw = raw;

        // a jump beyond what a real frame could have covered
        final long abrupt = Math.max(MIN_ABRUPT_TICKS, (long) (dt * MAX_HONEST_RATE));
        if (Math.abs(delta) > abrupt) {
            // Example: delta 30000 gives days 1, folded 6000. A day goes into the phase offset and
            // 6000 ticks are eased in. For delta -18000, days is -1 and folded is +6000, so that
            // case is eased forward.
            final long days = Math.round(delta / DAY_TICKS);
            final long folded = delta - days * (long) DAY_TICKS; // at most half a day
            phaseOffset += days * (long) DAY_TICKS;
            if (folded >= 0) easeOffset += folded; // forward: ease in
            else phaseOffset += folded;            // backward: fold it in directly
        }
        // DECAY_PER_SECOND is the fraction left after one second: 6000 falls to 900.
        easeOffset *= Math.pow(DECAY_PER_SECOND, dt);
        // Snapping below 0.5 makes the rounded offset reach exactly zero.
        if (easeOffset < 0.5) easeOffset = 0.0;

        return raw - phaseOffset - Math.round(easeOffset);
    }

    /** Forget the clock baseline; the next call restarts smoothing from zero. */
    public static void reset() {
        // lastRaw and lastNanos are overwritten by the next call once initialized is false.
        initialized = false;
        phaseOffset = 0;
        easeOffset = 0.0;
    }
}
