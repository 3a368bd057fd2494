/*
 * Tracks each real hull's pose position from one server tick to the next. When the segment between
 * the two passes through a portal's area from front to back, the hull is rebuilt in the
 * destination level and the original is removed. onServerTick drives this with LAST_POSITION as
 * its only state; findCrossedPortal tests the segment, and transfer does the copy, the removal and
 * the client notices. Login and dimension-change events send a player a seed of every present
 * sub-level with its dimension. The package-visible geometry helpers at the end serve the ghost
 * bodies, the physics cut and the self-test.
 */
package dev.welratia.sable.transit;

import dev.welratia.aeronautics.AeronauticsLiftTrim;
import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.welratia.sable.mount.SubLevelMountedPortals;
import dev.welratia.simulated.SimulatedStaffTransferBridge;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaterniond;
import org.joml.Vector3d;

import qouteall.imm_ptl.core.McHelper;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.q_misc_util.my_util.DQuaternion;

/**
 * Moves a Sable hull through an Immersive Portals portal: when its pose position passes through a
 * portal's area from front to back between two ticks, a copy of it (same blocks) is made in the
 * destination level at the portal-mapped pose and the original is removed. Also sends each player
 * the dimension of every hull when it logs in or changes dimension. Holds the portal geometry the
 * ghost bodies and the physics cut share.
 */
public final class SubLevelPortalTransit {

    /** Largest portal size {@link McHelper#findEntitiesByBox} must expect around a hull. */
    private static final double PORTAL_SIZE_HINT = 64.0;

    /** Each hull's pose position at the end of the previous tick. */
    private static final Map<UUID, Vec3> LAST_POSITION = new HashMap<>();

    private SubLevelPortalTransit() {
    }

    /**
     * Crossings are checked once per server tick after the tick's work, and seeds go out on login
     * and on every dimension change.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(SubLevelPortalTransit::onServerTick);
        NeoForge.EVENT_BUS.addListener((final PlayerEvent.PlayerLoggedInEvent event) -> sendAnchorSeed(event.getEntity()));
        NeoForge.EVENT_BUS.addListener((final PlayerEvent.PlayerChangedDimensionEvent event) -> sendAnchorSeed(event.getEntity()));
    }

    private static void onServerTick(final ServerTickEvent.Post event) {
        final MinecraftServer server = event.getServer();
        // Replacing LAST_POSITION with this map wholesale drops the ids of hulls that vanished, so
        // a removed hull leaves no stale entry behind.
        final Map<UUID, Vec3> seen = new HashMap<>();
        for (final ServerLevel level : server.getAllLevels()) {
            if (!(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container)) {
                continue;
            }
            // A snapshot, because transfer removes the hull from this container and may add one to
            // it (a portal leading into the same level) during the walk.
            for (final SubLevel subLevel : List.copyOf(container.getAllSubLevels())) {
                // Ghosts are placed each tick by the ghost bodies and must never cross a portal
                // themselves.
                if (!(subLevel instanceof ServerSubLevel hull) || hull.isRemoved() || SubLevelGhostBodies.isGhost(hull)) {
                    continue;
                }
                final Vec3 now = position(hull);
                final Vec3 before = LAST_POSITION.get(hull.getUniqueId());
                // A hull first seen this tick has no earlier position and cannot cross yet; it
                // needs one tick on record first.
                final Portal portal = before == null ? null : findCrossedPortal(level, hull, before, now);
                final ServerSubLevel transferred = portal == null ? null : transfer(server, container, hull, portal);
                // After a transfer the new hull's id is recorded at its mapped position, so next
                // tick measures its motion from the far side; the origin id is left out and
                // forgotten.
                if (transferred != null) {
                    seen.put(transferred.getUniqueId(), position(transferred));
                } else {
                    seen.put(hull.getUniqueId(), now);
                }
            }
        }
        // Clearing before putAll keeps only this tick's hulls.
        LAST_POSITION.clear();
        LAST_POSITION.putAll(seen);
    }

    private static Portal findCrossedPortal(final ServerLevel level, final SubLevel hull, final Vec3 from, final Vec3 to) {
        // The box spans the segment; the one-block inflation gives it volume even when the hull
        // did not move along some axis.
        final AABB box = new AABB(from.x, from.y, from.z, to.x, to.y, to.z).inflate(1.0);
        for (final Portal portal : McHelper.findEntitiesByBox(Portal.class, level, box, PORTAL_SIZE_HINT, doorwayFor(hull))) {
            final double a = side(portal, from);
            final double b = side(portal, to);
            // The segment must start in front (a > 0) and end on or behind the plane (b <= 0), so
            // a - b > 0 and the division is safe. a / (a - b) is the fraction where the signed
            // distance reaches zero: with a = 0.3 and b = -0.1 it is 0.75, three quarters of the
            // way from 'from' to 'to'. That crossing point must lie within the portal's width and
            // height.
            if (a > 0 && b <= 0 && inArea(portal, from.add(to.subtract(from).scale(a / (a - b))))) {
                return portal;
            }
        }
        return null;
    }

    private static ServerSubLevel transfer(final MinecraftServer server, final ServerSubLevelContainer originContainer,
                                           final ServerSubLevel origin, final Portal portal) {
        final ServerLevel destination = server.getLevel(portal.getDestDim());
        // On null the hull stays put; since its new position behind the plane is recorded, this
        // same crossing is not detected again.
        if (destination == null || !(SubLevelContainer.getContainer(destination) instanceof ServerSubLevelContainer container)) {
            return null;
        }
        // Read before the hull is removed; used for the lock migration and the log.
        final ServerLevel originLevel = origin.getLevel();
        // The new hull gets its own id, so clients are told both ids below.
        final ServerSubLevel transferred = (ServerSubLevel) container.allocateNewSubLevel(mappedPose(portal, origin.logicalPose()));
        copyBlocks(origin, transferred);
        // Recorded while the origin still exists, so its data can be read next to the new hull's.
        AeronauticsLiftTrim.record(origin, transferred);
        // Snapshotted before the origin is removed, so the teleport notice reaches the players who
        // were watching the old hull.
        final List<UUID> trackers = List.copyOf(origin.getTrackingPlayers());
        originContainer.removeSubLevel(origin, SubLevelRemovalReason.REMOVED);
        SimulatedStaffTransferBridge.migrateLocks(originLevel, origin, transferred);

        // The teleport notice goes only to those trackers and carries both ids, the portal and the
        // destination dimension.
        final SubLevelPortalTeleportPayload teleport = new SubLevelPortalTeleportPayload(
                origin.getUniqueId(), transferred.getUniqueId(), portal.getUUID(), destination.dimension());
        for (final UUID id : trackers) {
            final ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) {
                PacketDistributor.sendToPlayer(player, teleport);
            }
        }
        // The dimension record goes to every online player, not just the trackers, so each
        // client's id-to-dimension table covers the new hull.
        final SubLevelDimensionRecordPayload record =
                new SubLevelDimensionRecordPayload(transferred.getUniqueId(), destination.dimension());
        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, record);
            SubLevelViewerClientDimension.note(player);
        }
        ImmersivePortalsSablePatch.EVENTS.info(ImmersivePortalsSablePatch.LOG_PREFIX
                        + "hull {} crossed portal {} from {} into {} and is now hull {}.",
                origin.getUniqueId(), portal.getUUID(), originLevel.dimension().location(),
                destination.dimension().location(), transferred.getUniqueId());
        return transferred;
    }

    /**
     * Lists every present sub-level of every level with that level's dimension, and sends nothing
     * for a player that is not a server player.
     */
    private static void sendAnchorSeed(final net.minecraft.world.entity.player.Player entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        final List<SubLevelAnchorSeedPayload.Entry> entries = new ArrayList<>();
        for (final ServerLevel level : player.server.getAllLevels()) {
            final SubLevelContainer container = SubLevelContainer.getContainer(level);
            // Levels without a sub-level container are skipped.
            if (container != null) {
                for (final SubLevel subLevel : container.getAllSubLevels()) {
                    if (!subLevel.isRemoved()) {
                        entries.add(new SubLevelAnchorSeedPayload.Entry(subLevel.getUniqueId(), level.dimension()));
                    }
                }
            }
        }
        PacketDistributor.sendToPlayer(player, new SubLevelAnchorSeedPayload(entries));
        SubLevelViewerClientDimension.note(player);
    }

    // ---- portal geometry shared with the ghost bodies and the physics cut ----

    static Vec3 position(final SubLevel hull) {
        final Vector3d p = new Vector3d(hull.logicalPose().position());
        return new Vec3(p.x, p.y, p.z);
    }

    /** Signed distance of {@code point} from the portal plane; positive in front. */
    static double side(final Portal portal, final Vec3 point) {
        return point.subtract(portal.getOriginPos()).dot(portal.getNormal());
    }

    /** Whether {@code point}, projected onto the portal plane, lies inside the portal's area. */
    static boolean inArea(final Portal portal, final Vec3 point) {
        // Only the two in-plane coordinates are checked, measured from the portal's origin as its
        // centre, while distance from the plane is ignored; with width 4 the W coordinate must lie
        // within [-2, 2].
        final Vec3 local = point.subtract(portal.getOriginPos());
        return Math.abs(local.dot(portal.getAxisW())) <= portal.getWidth() / 2
                && Math.abs(local.dot(portal.getAxisH())) <= portal.getHeight() / 2;
    }

    /** The eight world corners of the hull's block bounds at its current pose. */
    static Vec3[] corners(final SubLevel hull) {
        // The plot bounds are inclusive block coordinates, so max + 1 gives the far face of the
        // last block.
        final BoundingBox3ic b = hull.getPlot().getBoundingBox();
        final Vec3[] corners = new Vec3[8];
        // Bits 0, 1 and 2 of i choose the max side of X, Y and Z: i = 5 (binary 101) is (maxX + 1,
        // minY, maxZ + 1).
        for (int i = 0; i < 8; i++) {
            final Vector3d c = hull.logicalPose().transformPosition(new Vector3d(
                    (i & 1) == 0 ? b.minX() : b.maxX() + 1.0,
                    (i & 2) == 0 ? b.minY() : b.maxY() + 1.0,
                    (i & 4) == 0 ? b.minZ() : b.maxZ() + 1.0), new Vector3d());
            corners[i] = new Vec3(c.x, c.y, c.z);
        }
        return corners;
    }

    /** The first valid portal whose plane the hull's bounds cross inside the portal's area, or null. */
    static Portal findStraddledPortal(final ServerLevel level, final SubLevel hull) {
        // The world-axis box around all eight corners encloses the hull at any rotation and is
        // used only to search for portals.
        final Vec3[] corners = corners(hull);
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        // The max values start at -Double.MAX_VALUE because Double.MIN_VALUE is the smallest
        // positive double, not the most negative one.
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (final Vec3 c : corners) {
            minX = Math.min(minX, c.x); minY = Math.min(minY, c.y); minZ = Math.min(minZ, c.z);
            maxX = Math.max(maxX, c.x); maxY = Math.max(maxY, c.y); maxZ = Math.max(maxZ, c.z);
        }
        final AABB box = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        // Returns the first portal in the search's order that passes both the doorway filter and
        // the straddle test.
        for (final Portal portal : McHelper.findEntitiesByBox(Portal.class, level, box, PORTAL_SIZE_HINT, doorwayFor(hull))) {
            if (straddles(portal, corners)) {
                return portal;
            }
        }
        return null;
    }

    /** A valid portal that is not mounted on the hull itself: a portal the hull carries is no doorway for it. */
    private static Predicate<Portal> doorwayFor(final SubLevel hull) {
        // When boundSubLevel gives null, equals is false and the portal counts as a doorway.
        return portal -> portal.isPortalValid() && !hull.getUniqueId().equals(SubLevelMountedPortals.boundSubLevel(portal.getUUID()));
    }

    /**
     * The corners are projected onto the portal's normal and its W and H axes. The plane must have
     * corners strictly on both sides; a hull only touching it, with minD exactly 0, does not
     * straddle. The W and H ranges need only overlap the centred rectangle: with width 4, a W
     * range of [1.5, 5] overlaps because 1.5 <= 2.
     */
    private static boolean straddles(final Portal portal, final Vec3[] corners) {
        double minD = Double.MAX_VALUE, maxD = -Double.MAX_VALUE;
        double minW = Double.MAX_VALUE, maxW = -Double.MAX_VALUE;
        double minH = Double.MAX_VALUE, maxH = -Double.MAX_VALUE;
        for (final Vec3 c : corners) {
            final Vec3 local = c.subtract(portal.getOriginPos());
            minD = Math.min(minD, local.dot(portal.getNormal())); maxD = Math.max(maxD, local.dot(portal.getNormal()));
            minW = Math.min(minW, local.dot(portal.getAxisW())); maxW = Math.max(maxW, local.dot(portal.getAxisW()));
            minH = Math.min(minH, local.dot(portal.getAxisH())); maxH = Math.max(maxH, local.dot(portal.getAxisH()));
        }
        return minD < 0 && maxD > 0
                && minW <= portal.getWidth() / 2 && maxW >= -portal.getWidth() / 2
                && minH <= portal.getHeight() / 2 && maxH >= -portal.getHeight() / 2;
    }

    /** {@code pose} carried through the portal: its position by the portal's point transform, its orientation by the portal's rotation. */
    static Pose3d mappedPose(final Portal portal, final Pose3dc pose) {
        // Starting from a copy of pose carries over its other fields; only position and
        // orientation are replaced.
        final Pose3d mapped = new Pose3d(pose);
        final Vec3 p = portal.transformPoint(new Vec3(pose.position().x(), pose.position().y(), pose.position().z()));
        mapped.position().set(p.x, p.y, p.z);
        final DQuaternion r = portal.getRotationD();
        // JOML's mul with a destination writes R * q into mapped.orientation, so the portal
        // rotation is applied after the hull's own orientation, in world frame.
        new Quaterniond(r.x, r.y, r.z, r.w).mul(pose.orientation(), mapped.orientation());
        return mapped;
    }

    /** Copies every block of {@code from}'s plot into {@code to}'s plot, at the same plot positions, with its block entity's data. */
    static void copyBlocks(final SubLevel from, final SubLevel to) {
        final BoundingBox3ic b = from.getPlot().getBoundingBox();
        final EmbeddedPlotLevelAccessor source = from.getPlot().getEmbeddedLevelAccessor();
        final EmbeddedPlotLevelAccessor target = to.getPlot().getEmbeddedLevelAccessor();
        final HolderLookup.Provider registries = to.getLevel().registryAccess();
        // Every position inside the inclusive bounds is visited and air is skipped, so the
        // target's existing blocks at air positions are left as they are.
        for (int x = b.minX(); x <= b.maxX(); x++) {
            for (int y = b.minY(); y <= b.maxY(); y++) {
                for (int z = b.minZ(); z <= b.maxZ(); z++) {
                    final BlockPos pos = new BlockPos(x, y, z);
                    final BlockState state = source.getBlockState(pos);
                    if (!state.isAir()) {
                        // Flag 3 is Minecraft's combination of neighbour updates and sending the
                        // change to clients.
                        target.setBlock(pos, state, 3);
                        final BlockEntity data = source.getBlockEntity(pos);
                        final BlockEntity copy = target.getBlockEntity(pos);
                        if (data != null && copy != null) {
                            // The block entity that setBlock created in the target is filled from
                            // the source's saved data, without id or position, and a side lacking
                            // one is skipped.
                            copy.loadWithComponents(data.saveWithoutMetadata(registries), registries);
                        }
                    }
                }
            }
        }
        // The bounds are set to the source's, then updateBoundingBox refreshes the hull's bounds
        // from them.
        to.getPlot().setBoundingBox(b);
        to.updateBoundingBox();
    }
}
