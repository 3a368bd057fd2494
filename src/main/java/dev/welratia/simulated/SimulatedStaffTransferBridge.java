package dev.welratia.simulated;

import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated.content.physics_staff.PhysicsStaffServerHandler;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModList;

/**
 * Keeps a Physics Staff lock on a sub-level when that sub-level is moved to
 * another dimension through a portal.
 */
public final class SimulatedStaffTransferBridge
{
    /**
     * Boxed so that null means not yet checked; after the first call the ModList lookup is cached.
     */
    private static Boolean present;

    private static boolean warned;

    private SimulatedStaffTransferBridge()
    {}

    /**
     * Drops the lock on {@code origin} in its origin level's handler and sets
     * one on {@code transferred} in its new level's handler. Does nothing when
     * Simulated isn't loaded or any argument is null.
     */
    public static void migrateLocks(ServerLevel originLevel, ServerSubLevel origin, ServerSubLevel transferred)
    {
        // A null ModList caches false, and that value is never rechecked.
        if (present == null)
            present = ModList.get() != null && ModList.get().isLoaded("simulated");
        if (!present || originLevel == null || origin == null || transferred == null)
            return;
        try
        {
            // Inner is reached only after the presence check, so PhysicsStaffServerHandler isn't
            // touched when Simulated is absent.
            Inner.migrate(originLevel, origin, transferred);
        }
        catch (Throwable t)
        {
            // Best effort: a failure only loses the lock, and is reported once.
            if (!warned)
            {
                warned = true;
                ImmersivePortalsSablePatch.LOGGER.warn(
                        "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] " +
                        "staff lock migration failed (reported once; locks will strand in the origin dimension on crossings).", t);
            }
        }
    }

    /**
     * References {@link PhysicsStaffServerHandler} directly, so it is only
     * reached after the presence check in {@link #migrateLocks}.
     */
    private static final class Inner
    {
        static void migrate(ServerLevel originLevel, ServerSubLevel origin, ServerSubLevel transferred)
        {
            PhysicsStaffServerHandler from = PhysicsStaffServerHandler.get(originLevel);
            if (!from.isLocked(origin))
                return; // not locked: nothing to migrate
            // The old lock is removed before the new one is set. If a later step throws, the lock
            // is lost rather than held in both levels.
            from.removeLock(origin);
            PhysicsStaffServerHandler to = PhysicsStaffServerHandler.get(transferred.getLevel());
            // toggleLock flips the state, so it is called only when the target is unlocked;
            // otherwise it would clear an existing lock.
            if (!to.isLocked(transferred))
                to.toggleLock(transferred.getUniqueId());
            ImmersivePortalsSablePatch.EVENTS.info(
                    "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] staff lock carried across the " +
                    "crossing of {} into {}.", transferred.getUniqueId(), transferred.getLevel().dimension().location());
        }
    }
}
