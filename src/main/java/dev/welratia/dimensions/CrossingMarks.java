/*
 * Holds at most one mark per entity, recording the destination key and the game time of the
 * entity's level when the mark was made; a new mark replaces the old one. isPending only reads,
 * while consume always removes. Both accept a mark only for the same destination key and an age of
 * at most MAX_AGE_TICKS.
 */
package dev.welratia.dimensions;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Remembers entities whose crossing was already announced at portal-check time,
 * so the teleport itself does not post the event a second time.
 */
public final class CrossingMarks {

    /**
     * The age window is inclusive: a mark made at game time 100 still counts at 104 and is
     * rejected at 105.
     */
    private static final long MAX_AGE_TICKS = 4L;

    /**
     * Weak keys let marks of discarded entities be collected, and the synchronized wrapper
     * serializes map access.
     */
    private static final Map<Entity, Mark> MARKS = Collections.synchronizedMap(new WeakHashMap<>());

    private record Mark(ResourceKey<Level> destination, long gameTime) {}

    private CrossingMarks() {}

    public static void mark(Entity entity, ResourceKey<Level> destination) {
        MARKS.put(entity, new Mark(destination, entity.level().getGameTime()));
    }

    public static boolean isPending(Entity entity, ResourceKey<Level> destination) {
        Mark mark = MARKS.get(entity);
        // Destination keys are compared by reference, not with equals.
        return mark != null
                && mark.destination() == destination
                && entity.level().getGameTime() - mark.gameTime() <= MAX_AGE_TICKS;
    }

    public static boolean consume(Entity entity, ResourceKey<Level> destination) {
        // The mark is removed even when it is stale or names another destination, so a mismatch
        // also clears it.
        Mark mark = MARKS.remove(entity);
        return mark != null
                && mark.destination() == destination
                && entity.level().getGameTime() - mark.gameTime() <= MAX_AGE_TICKS;
    }
}
