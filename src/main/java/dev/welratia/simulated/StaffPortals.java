package dev.welratia.simulated;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.McHelper;
import qouteall.imm_ptl.core.portal.Portal;

/**
 * Portal helpers for the physics staff: finding a sub-level in any dimension
 * and carrying a point through the portal leading to another dimension.
 */
public final class StaffPortals
{
    // How far around the player's bounding box to look for portals.
    private static final double PORTAL_SEARCH_RANGE = 48.0;

    private StaffPortals() {}

    /**
     * Finds the non-removed server sub-level with this id in any dimension,
     * or null.
     */
    public static ServerSubLevel findHullAcrossLevels(MinecraftServer server, UUID subLevelId)
    {
        if (server == null || subLevelId == null)
            return null;
        for (ServerLevel level : server.getAllLevels())
        {
            // A removed sub-level with a matching id is skipped, and the search moves on to the
            // next level.
            if (SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container &&
                    container.getSubLevel(subLevelId) instanceof ServerSubLevel hull && !hull.isRemoved())
                return hull;
        }
        return null;
    }

    /**
     * The nearest valid portal around {@code player} leading to
     * {@code target}'s dimension, or null.
     */
    public static Portal connectingPortal(ServerPlayer player, ServerLevel target)
    {
        if (player == null || target == null)
            return null;
        try
        {
            // Candidates come from the player's current level and must be valid portals whose
            // destination is target's dimension.
            List<Portal> nearby = McHelper.findEntitiesByBox(Portal.class, player.serverLevel(),
                    player.getBoundingBox().inflate(PORTAL_SEARCH_RANGE), 64.0,
                    candidate -> candidate.isPortalValid() && candidate.getDestDim() == target.dimension());
            Portal best = null;
            double bestDist = Double.MAX_VALUE;
            for (Portal portal : nearby)
            {
                // Squared distances keep the ordering without a square root. On a tie, the portal
                // found first is kept.
                double dist = portal.getOriginPos().distanceToSqr(player.position());
                if (dist < bestDist)
                {
                    bestDist = dist;
                    best = portal;
                }
            }
            return best;
        }
        catch (Exception ignored)
        {
            // Any exception from the lookup is treated as no connecting portal.
            return null;
        }
    }

    /**
     * Projects a world point through the connecting portal toward
     * {@code target}, or null when no portal leads there.
     */
    public static Vec3 projectIntoLevel(ServerPlayer player, ServerLevel target, Vec3 point)
    {
        Portal portal = connectingPortal(player, target);
        // Null means no connecting portal was found near the player.
        return portal == null ? null : portal.transformPoint(point);
    }
}
