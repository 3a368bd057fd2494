/*
 * Posts NeoForge's EntityTravelToDimensionEvent and PlayerChangedDimensionEvent for Immersive
 * Portals teleports, and exposes the two config switches the mixins consult. Posting is wrapped so
 * that a throwing listener is logged and the crossing is treated as allowed. A per-thread identity
 * set stops an entity's travel event from being posted again while it is already being posted.
 * Late cancellations and listener failures each log at most 20 times over the life of the class,
 * counted by separate atomic budgets.
 */
package dev.welratia.dimensions;

import com.mojang.logging.LogUtils;

import dev.welratia.WelraTiaConfig;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.EventHooks;

import org.slf4j.Logger;

public final class ImmersivePortalsDimensionBridge {

    public static final Logger LOGGER = LogUtils.getLogger();

    public static final String LOG_PREFIX =
            "[Make it Compatible: Immersive Portals / dimension-change bridge] ";

    // Entities whose travel event is currently being posted on this thread; guards against re-entrant posting.
    private static final ThreadLocal<Set<Entity>> POSTING =
            ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));

    /**
     * This budget is never refilled: once 20 warnings have been logged, later late cancellations
     * are silent.
     */
    private static final AtomicInteger LATE_CANCEL_BUDGET = new AtomicInteger(20);

    private static final AtomicInteger LISTENER_ERROR_BUDGET = new AtomicInteger(20);

    private ImmersivePortalsDimensionBridge() {}

    public static boolean enabled() {
        return WelraTiaConfig.bridgeDimensionChangeEvents();
    }

    public static boolean hygieneEnabled() {
        return WelraTiaConfig.portalStateHygiene();
    }

    public static boolean isDimensionChange(Entity entity, ResourceKey<Level> destination) {
        // Returns false for a null entity or destination. The dimensions are compared by reference
        // against the entity's current level, so at the start of a teleport this tells whether the
        // target differs from where the entity is now.
        return entity != null && destination != null && entity.level().dimension() != destination;
    }

    /**
     * True means the crossing may proceed; false comes only from the event hook reporting a
     * cancellation.
     */
    public static boolean postTravelToDimension(Entity entity, ResourceKey<Level> destination) {
        Set<Entity> posting = POSTING.get();
        // A nested post for an entity already being posted on this thread returns true without
        // posting. Entities are matched by reference because the set is backed by IdentityHashMap.
        if (!posting.add(entity)) {
            return true;
        }
        try {
            return CommonHooks.onTravelToDimension(entity, destination);
        } catch (Throwable listenerFailed) {
            reportListenerFailure(
                    "EntityTravelToDimensionEvent", entity, destination, listenerFailed);
            return true;
        } finally {
            // Removing the entity in finally frees it for its next crossing, even after a listener
            // threw.
            posting.remove(entity);
        }
    }

    public static void postPlayerChangedDimension(
            Player player, ResourceKey<Level> from, ResourceKey<Level> to) {
        try {
            EventHooks.firePlayerChangedDimensionEvent(player, from, to);
        } catch (Throwable listenerFailed) {
            reportListenerFailure(
                    "PlayerEvent$PlayerChangedDimensionEvent",
                    player,
                    to,
                    listenerFailed);
        }
    }

    public static void reportLateCancellation(
            Entity entity, ResourceKey<Level> destination) {
        // getAndUpdate returns the previous value and the decrement stops at zero. Starting from
        // 20, the calls that see 20 down to 1 log, and every later call sees 0 and returns.
        if (LATE_CANCEL_BUDGET.getAndUpdate(n -> n > 0 ? n - 1 : 0) <= 0) {
            return;
        }
        LOGGER.warn(
                LOG_PREFIX
                        + "a listener cancelled EntityTravelToDimensionEvent for {} -> {}, but the "
                        + "event was posted from Immersive Portals' teleport itself (command, "
                        + "dimension evacuation, PortalAPI or a mod calling ServerTeleportationManager "
                        + "directly), where the crossing can no longer be called off. The crossing "
                        + "proceeded. Cancellation only works for portal crossings, which are refused "
                        + "at Portal#canTeleportEntity time.",
                entity,
                destination.location());
    }

    private static void reportListenerFailure(
            String eventName,
            Entity entity,
            ResourceKey<Level> destination,
            Throwable failure) {
        if (LISTENER_ERROR_BUDGET.getAndUpdate(n -> n > 0 ? n - 1 : 0) <= 0) {
            return;
        }
        LOGGER.error(
                LOG_PREFIX
                        + "a listener of {} threw while {} crossed to {}. Immersive Portals "
                        + "never fired this event before, so the listener has probably never run on "
                        + "a portal crossing; the crossing was allowed to finish rather than "
                        + "aborting mid-teleport. Set bridgeDimensionChangeEvents=false in "
                        + "config/welratia-common.toml to stop posting these events entirely.",
                eventName, entity, destination.location(), failure);
    }
}
