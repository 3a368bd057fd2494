package dev.welratia.sable.render;

import dev.welratia.sable.mount.SubLevelMountedPortalsClient;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

import qouteall.imm_ptl.core.McHelper;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

/**
 * Finds the portal a client sub-level spans: its bounds at a pose lie on both sides of the portal's
 * plane, and the part where they cut the plane overlaps the portal's rectangle.
 */
public final class SubLevelStraddle {

    /**
     * Portal entities larger than this are not found by the box query.
     */
    private static final double MAX_PORTAL_SIZE = 64.0;

    private SubLevelStraddle() {
    }

    /**
     * @param subLevel The sub-level
     * @param pose     The pose to test it at
     * @return the portal it straddles at that pose (the one nearest to its position), or {@code null}
     */
    public static Portal findStraddledPortal(final ClientSubLevel subLevel, final Pose3dc pose) {
        final BoundingBox3ic local = subLevel.getPlot().getBoundingBox();
        if (local.volume() <= 0) {
            return null;
        }

        // The 8 corners of the block box in world space; bit 0/1/2 picks the max x/y/z side.
        final Vec3[] corners = new Vec3[8];
        final Vector3d min = new Vector3d(Double.MAX_VALUE);
        final Vector3d max = new Vector3d(-Double.MAX_VALUE);
        for (int i = 0; i < 8; i++) {
            final Vector3d world = pose.transformPosition(new Vector3d(
                    (i & 1) == 0 ? local.minX() : local.maxX() + 1.0,
                    (i & 2) == 0 ? local.minY() : local.maxY() + 1.0,
                    (i & 4) == 0 ? local.minZ() : local.maxZ() + 1.0), new Vector3d());
            corners[i] = new Vec3(world.x, world.y, world.z);
            min.min(world);
            max.max(world);
        }
        final AABB worldBox = new AABB(min.x, min.y, min.z, max.x, max.y, max.z);

        final Level level = subLevel.getLevel();
        final List<Portal> candidates = new ArrayList<>(GlobalPortalStorage.getGlobalPortals(level));
        candidates.addAll(McHelper.findEntitiesByBox(Portal.class, level, worldBox.inflate(1.0), MAX_PORTAL_SIZE,
                Portal::isPortalValid));

        final Vec3 center = new Vec3(pose.position().x(), pose.position().y(), pose.position().z());
        Portal best = null;
        double bestDistance = Double.MAX_VALUE;
        for (final Portal portal : candidates) {
            if (!portal.isPortalValid() || subLevel.getUniqueId().equals(SubLevelMountedPortalsClient.boundSubLevel(portal.getUUID()))
                    || !cutsPortalArea(portal, corners)) {
                continue;
            }
            final double distance = portal.getDistanceToNearestPointInPortal(center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = portal;
            }
        }
        return best;
    }

    /**
     * Whether the box's corners lie on both sides of the portal plane, with the box's cross-section
     * in that plane overlapping the portal's rectangle.
     */
    private static boolean cutsPortalArea(final Portal portal, final Vec3[] corners) {
        final Vec3 origin = portal.getOriginPos();
        final Vec3 normal = portal.getNormal();
        final double[] side = new double[8];
        for (int i = 0; i < 8; i++) {
            side[i] = corners[i].subtract(origin).dot(normal);
        }

        double minW = Double.MAX_VALUE;
        double maxW = -Double.MAX_VALUE;
        double minH = Double.MAX_VALUE;
        double maxH = -Double.MAX_VALUE;
        boolean cut = false;
        // The 12 box edges: from corner i to corner i | bit, for each bit that i lacks.
        for (int i = 0; i < 8; i++) {
            for (int bit = 1; bit < 8; bit <<= 1) {
                final int j = i | bit;
                if (j == i || (side[i] < 0) == (side[j] < 0)) {
                    continue;
                }
                final double t = side[i] / (side[i] - side[j]);
                final Vec3 onPlane = corners[i].add(corners[j].subtract(corners[i]).scale(t)).subtract(origin);
                final double w = onPlane.dot(portal.getAxisW());
                final double h = onPlane.dot(portal.getAxisH());
                minW = Math.min(minW, w);
                maxW = Math.max(maxW, w);
                minH = Math.min(minH, h);
                maxH = Math.max(maxH, h);
                cut = true;
            }
        }
        final double halfW = portal.getWidth() / 2;
        final double halfH = portal.getHeight() / 2;
        return cut && maxW >= -halfW && minW <= halfW && maxH >= -halfH && minH <= halfH;
    }
}
