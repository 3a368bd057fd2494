package dev.welratia.aeronautics;

import dev.welratia.WelraTiaConfig;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Balloon lift continuity across portals: remembers, per hull, how far its height changed at its
 * last portal crossing, so its balloons can read the air pressure at the height it left.
 */
public final class AeronauticsLiftTrim {

    /** Hull id to (origin height - arrival height) of its last crossing. */
    private static final Map<UUID, Double> OFFSETS = new ConcurrentHashMap<>();

    private AeronauticsLiftTrim() {
    }

    /** Records the crossing of {@code origin} that arrived as {@code transferred}. */
    public static void record(final ServerSubLevel origin, final ServerSubLevel transferred) {
        OFFSETS.remove(origin.getUniqueId());
        OFFSETS.put(transferred.getUniqueId(),
                origin.logicalPose().position().y() - transferred.logicalPose().position().y());
    }

    /** {@code y} moved by the hull's recorded offset; {@code y} itself when none or the option is off. */
    public static double shift(final ServerSubLevel hull, final double y) {
        if (!WelraTiaConfig.balloonLiftContinuity()) {
            return y;
        }
        final Double offset = OFFSETS.get(hull.getUniqueId());
        return offset == null ? y : y + offset;
    }

    public static void clear() {
        OFFSETS.clear();
    }
}
