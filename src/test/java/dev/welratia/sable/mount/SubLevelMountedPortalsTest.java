/*
 * Checks that a portal placed inside a server hull is bound to that hull and moved with it, both
 * on the server through SubLevelMountedPortals and on a client copy. Each test builds a Nether
 * hull, a client hull given the same UUID, and server and client portals that share one UUID, then
 * drives both sides with tick(). The tests also cover what happens on removal, when a tracker
 * joins late, and with reverse portals. The finally blocks remove the hulls and portals and tick
 * once more. The last test runs the self-test in a child JVM and reads its log.
 */
package dev.welratia.sable.mount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.welratia.TestHost;
import dev.welratia.host.Network;
import dev.welratia.host.Start;
import dev.welratia.sable.render.SubLevelStraddle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.q_misc_util.my_util.DQuaternion;

class SubLevelMountedPortalsTest {
    /**
     * Tests place their hulls at AT offset by 0, 40, -40 or 80 blocks along z, so the 5-block
     * hulls of different tests never overlap.
     */
    private static final Vec3 AT = new Vec3(3000, 100, 0);
    private static final Vec3 DEST = new Vec3(-3000, 64, 0);
    private MinecraftServer server;
    private ServerLevel home;
    private ServerPlayer player;
    private ClientLevel client;
    private ClientLevel previousLevel;

    /**
     * Joins a new player to the Nether, where every test's hull lives, and makes a new Nether
     * client level Minecraft's current level. The old level is kept for leave() to restore.
     */
    @BeforeEach
    void join() {
        server = TestHost.server();
        home = server.getLevel(Level.NETHER);
        player = new ServerPlayer(server, home);
        server.getPlayerList().placeNewPlayer(player);
        Network.connect(player, null);
        previousLevel = Minecraft.getInstance().level;
        Minecraft.getInstance().level = client = new ClientLevel(Level.NETHER);
    }

    @AfterEach
    void leave() {
        server.getPlayerList().remove(player);
        Minecraft.getInstance().level = previousLevel;
    }

    /**
     * The portal sits at offset (0, 2, 1) from the hull's position, inside its 5x5x5 box. The
     * overworld portal at DEST leads back to that origin, so it is recorded as the reverse and
     * marked with the hull's id, yet it lies in no hull and never moves.
     */
    @Test
    void portalInAHullIsBoundAndFollowsItOnBothSidesWhileItsReverseIsMarkedAndStays() throws Exception {
        final ServerSubLevel hull = hull(home, AT, null);
        hull.getTrackingPlayers().add(player.getUUID());
        final ClientSubLevel clientHull = hull(client, AT, hull.getUniqueId());
        final Vec3 origin = AT.add(0, 2, 1);
        final Portal portal = portal(home, origin, Level.OVERWORLD, DEST, null);
        // Seen first (the overworld is scanned first), outside every hull: stays unbound.
        final Portal reverse = portal(server.overworld(), DEST, Level.NETHER, origin, null);
        final Portal clientPortal = portal(client, origin, Level.OVERWORLD, DEST, portal.getUUID());
        // The portal's position in the hull's frame is taken before any tick, so the expected
        // world position after each move is the current pose applied to it.
        final Vector3d local = hull.logicalPose().transformPositionInverse(joml(origin), new Vector3d());
        try {
            tick();
            assertEquals(hull.getUniqueId(), SubLevelMountedPortals.boundSubLevel(portal.getUUID()));
            assertEquals(reverse.getUUID(), SubLevelMountedPortals.reversePortal(portal.getUUID()));
            // REVERSE_MARKS is private, so it is read by reflection; it maps the reverse portal's
            // UUID to the hull's UUID.
            final Field marks = SubLevelMountedPortalsClient.class.getDeclaredField("REVERSE_MARKS");
            marks.setAccessible(true);
            assertEquals(hull.getUniqueId(), ((Map<?, ?>) marks.get(null)).get(reverse.getUUID()));
            // Each turn moves both hulls 4 blocks along x and a quarter turn about y.
            // rotateY(pi/2) maps (1, 0, 0) to (0, 0, -1), so axisW goes from (1, 0, 0) to (0, 0,
            // -1) after turn 1 and to (-1, 0, 0) after turn 2.
            for (int turn = 1; turn <= 2; turn++) {
                move(hull);
                move(clientHull);
                tick();
                final Vec3 expected = vec(hull.logicalPose().transformPosition(local, new Vector3d()));
                final Vec3 axisW = turn == 1 ? new Vec3(0, 0, -1) : new Vec3(-1, 0, 0);
                for (Portal moved : List.of(portal, clientPortal)) {
                    assertTrue(moved.getOriginPos().distanceTo(expected) < 1e-9, moved.getOriginPos() + " vs " + expected);
                    assertTrue(moved.getAxisW().distanceTo(axisW) < 1e-9, "axisW " + moved.getAxisW());
                }
            }
            // The reverse portal keeps its place and the (-1, 0, 0) axis it was built with as a
            // portal to the Nether.
            assertEquals(DEST, reverse.getOriginPos());
            assertEquals(new Vec3(-1, 0, 0), reverse.getAxisW());
        } finally {
            SubLevelContainer.getContainer(home).removeSubLevel(hull, SubLevelRemovalReason.REMOVED);
            reverse.discard();
            tick();
        }
    }

    /**
     * outside starts 8 blocks along x from the hull's position, beyond its box, so it is outside
     * every hull when it appears.
     */
    @Test
    void removingTheHullRemovesItsPortalAndUnbindsItWhileAPortalOutsideEveryHullIsNeverBound() {
        final ServerSubLevel hull = hull(home, AT, null);
        hull.getTrackingPlayers().add(player.getUUID());
        final ClientSubLevel clientHull = hull(client, AT, hull.getUniqueId());
        final Vec3 origin = AT.add(0, 2, 1);
        final Portal portal = portal(home, origin, Level.OVERWORLD, DEST, null);
        final Portal clientPortal = portal(client, origin, Level.OVERWORLD, DEST, portal.getUUID());
        final Portal outside = portal(home, AT.add(8, 2, 1), Level.OVERWORLD, DEST, null);
        try {
            tick();
            assertNull(SubLevelMountedPortals.boundSubLevel(outside.getUUID()));
            // The hull moves on to the outside portal: it was outside when it appeared, so it stays unbound.
            hull.logicalPose().position().add(8, 0, 0);
            // The hull's bounds are recomputed after each pose change in these tests, so they
            // cover the new position.
            hull.updateBoundingBox();
            tick();
            assertNull(SubLevelMountedPortals.boundSubLevel(outside.getUUID()));
            assertEquals(hull.getUniqueId(), SubLevelMountedPortals.boundSubLevel(portal.getUUID()));

            // Removing the hull must remove its portal and drop the binding. follows() then moves
            // the client hull and must see the client copy stay where it is.
            SubLevelContainer.getContainer(home).removeSubLevel(hull, SubLevelRemovalReason.REMOVED);
            tick();
            assertTrue(portal.isRemoved());
            assertNull(SubLevelMountedPortals.boundSubLevel(portal.getUUID()));
            assertFalse(follows(clientHull, clientPortal), "the client got no unbind");
        } finally {
            outside.discard();
            portal.discard();
        }
    }

    /**
     * The hull is turned 0.3 about y and 0.2 about x. The portal is placed at local (0.5, 2.5,
     * 1.5) with axisW (0.8, 0, 0.6), a unit vector since 0.64 + 0.36 = 1. Its rotation is 0.8
     * radians about y, because the quaternion holds the sine and cosine of the half angle 0.4.
     */
    @Test
    void frameRoundTripKeepsThePortalAndTheViewThroughItAsTheHullTurns() {
        final ServerSubLevel hull = hull(home, AT.add(0, 0, 40), null);
        hull.logicalPose().orientation().rotateY(0.3).rotateX(0.2);
        hull.updateBoundingBox();
        final Vec3 origin = vec(hull.logicalPose().transformPosition(new Vector3d(0.5, 2.5, 1.5), new Vector3d()));
        final Portal portal = portal(home, origin, Level.OVERWORLD, DEST, null);
        portal.setOrientation(new Vec3(0.8, 0, 0.6), new Vec3(0, 1, 0));
        portal.setRotation(new DQuaternion(0, Math.sin(0.4), 0, Math.cos(0.4)));
        final Vec3 axisH = portal.getAxisH();
        // seenLocal fixes a point near the portal in the hull's frame, and seenThrough is where
        // the unbound portal maps that point.
        final Vec3 seen = origin.add(0.3, 0.7, -0.4);
        final Vector3d seenLocal = hull.logicalPose().transformPositionInverse(joml(seen), new Vector3d());
        final Vec3 seenThrough = portal.transformPoint(seen);
        try {
            tick();
            // Binding must leave the portal's origin and both axes as they were set, to within
            // 1e-9.
            assertEquals(hull.getUniqueId(), SubLevelMountedPortals.boundSubLevel(portal.getUUID()));
            assertTrue(portal.getOriginPos().distanceTo(origin) < 1e-9, "origin " + portal.getOriginPos());
            assertTrue(portal.getAxisW().distanceTo(new Vec3(0.8, 0, 0.6)) < 1e-9, "axisW " + portal.getAxisW());
            assertTrue(portal.getAxisH().distanceTo(axisH) < 1e-9, "axisH " + portal.getAxisH());
            // The hull turns about another axis: a point fixed on the hull is still seen at the same place beyond.
            hull.logicalPose().orientation().rotateZ(0.5);
            hull.logicalPose().position().add(0, 4, 0);
            hull.updateBoundingBox();
            tick();
            // This is the hull-fixed point after the turn about z and the 4-block lift. The bound
            // portal moved and turned with the hull, so it must still map the point to
            // seenThrough.
            final Vec3 seenNow = vec(hull.logicalPose().transformPosition(seenLocal, new Vector3d()));
            assertTrue(portal.transformPoint(seenNow).distanceTo(seenThrough) < 1e-9, portal.transformPoint(seenNow) + " vs " + seenThrough);
        } finally {
            SubLevelContainer.getContainer(home).removeSubLevel(hull, SubLevelRemovalReason.REMOVED);
            tick();
        }
    }

    /**
     * The hull starts with no tracking player, so its client copy must not follow until the player
     * is added as a tracker.
     */
    @Test
    void aLateTrackerGetsTheBindingAndAPortalRemovedOnItsOwnIsUnbound() {
        final ServerSubLevel hull = hull(home, AT.add(0, 0, -40), null);
        final ClientSubLevel clientHull = hull(client, AT.add(0, 0, -40), hull.getUniqueId());
        final Vec3 origin = AT.add(0, 2, -39);
        final Portal portal = portal(home, origin, Level.OVERWORLD, DEST, null);
        final Portal clientPortal = portal(client, origin, Level.OVERWORLD, DEST, portal.getUUID());
        try {
            tick();
            // Each follows() call moves clientHull, so its pose drifts between checks; only
            // whether the portal copy moved is tested.
            assertFalse(follows(clientHull, clientPortal), "bound on a client that does not track the hull");
            hull.getTrackingPlayers().add(player.getUUID());
            tick();
            assertTrue(follows(clientHull, clientPortal), "the new tracker got no binding");
            // Discarding the portal on its own must unbind it while the hull stays, and the client
            // copy must then stop following.
            portal.discard();
            tick();
            assertNull(SubLevelMountedPortals.boundSubLevel(portal.getUUID()));
            assertFalse(hull.isRemoved());
            assertFalse(follows(clientHull, clientPortal), "the client got no unbind");
        } finally {
            SubLevelContainer.getContainer(home).removeSubLevel(hull, SubLevelRemovalReason.REMOVED);
            tick();
        }
    }

    /**
     * The portal sits 0.4 blocks along -z from the hull's position, inside its box. The decoy at
     * DEST leads to AT, not to this portal's origin, and must not become its reverse.
     */
    @Test
    void aHullFastAlongItsOwnPortalKeepsItWithNoGhostAndADecoyAtTheExitIsNoReverse() {
        final ServerSubLevel hull = hull(home, AT.add(0, 0, 80), null);
        hull.getTrackingPlayers().add(player.getUUID());
        final ClientSubLevel clientHull = hull(client, AT.add(0, 0, 80), hull.getUniqueId());
        final Portal portal = portal(home, AT.add(0, 0, 79.6), Level.OVERWORLD, DEST, null);
        portal(client, AT.add(0, 0, 79.6), Level.OVERWORLD, DEST, portal.getUUID());
        final Portal decoy = portal(server.overworld(), DEST, Level.NETHER, AT, null);
        // This is the overworld hull count before the test; a ghost copy of the hull at the
        // portal's exit would raise it.
        final int overworldHulls = SubLevelContainer.getContainer(server.overworld()).getAllSubLevels().size();
        try {
            final RapierPhysicsPipeline physics = (RapierPhysicsPipeline) ((ServerSubLevelContainer) SubLevelContainer
                    .getContainer(home)).physicsSystem().getPipeline();
            // A stone block one step along -z in the hull's plot, past the portal plane. The
            // physics pipeline must keep it solid on every tick.
            final BlockPos beyondPlane = new BlockPos(0, 0, -1);
            hull.getPlot().getEmbeddedLevelAccessor().setBlock(beyondPlane, Blocks.STONE.defaultBlockState(), 3);
            // There are three ticks, each followed by a 0.5-block move along -z, so the hull
            // travels 1.5 blocks along its own portal's normal. The bound portal moves with it.
            for (int i = 0; i < 3; i++) {
                tick();
                // from the tick the portal appears: no ghost at the exit and no block of the hull cut
                assertEquals(overworldHulls, SubLevelContainer.getContainer(server.overworld()).getAllSubLevels().size());
                assertTrue(physics.holdsSolid(hull, beyondPlane));
                hull.logicalPose().position().add(0, 0, -0.5);
                hull.updateBoundingBox();
            }
            tick();
            assertFalse(hull.isRemoved() || portal.isRemoved());
            assertEquals(hull.getUniqueId(), SubLevelMountedPortals.boundSubLevel(portal.getUUID()));
            assertEquals(overworldHulls, SubLevelContainer.getContainer(server.overworld()).getAllSubLevels().size());
            assertNull(SubLevelStraddle.findStraddledPortal(clientHull, clientHull.logicalPose()));
            assertNull(SubLevelMountedPortals.reversePortal(portal.getUUID()));
        } finally {
            SubLevelContainer.getContainer(home).removeSubLevel(hull, SubLevelRemovalReason.REMOVED);
            decoy.discard();
            tick();
        }
    }

    /**
     * Runs Start in a child JVM with the mods from the welratia.mods property and
     * WELRATIA_MOUNT_SELF_TEST set. The log must contain the PASS line and no FAIL line.
     */
    @Test
    void selfTestArmedByItsEnvVarLogsPass() throws Exception {
        final String log = TestHost.runChild(System.getProperty("welratia.mods"), List.of(),
                Map.of("WELRATIA_MOUNT_SELF_TEST", "1"), "dev.welratia.host.Start", "30");
        assertTrue(log.contains("mounted-portal self-test PASS"), log);
        assertFalse(log.contains("self-test FAIL"), log);
    }

    /**
     * The server ticks first, so payloads it sends are handled by the client tick in the same
     * call.
     */
    private static void tick() {
        Start.tickServer();
        Start.tickClient();
    }

    /** Whether the client's portal copy moves with the client hull over a client tick. */
    private static boolean follows(ClientSubLevel hull, Portal portal) {
        // Moves the hull as a side effect. Vec3 equality is exact, so any shift of the origin
        // counts as following.
        final Vec3 before = portal.getOriginPos();
        move(hull);
        Start.tickClient();
        return !before.equals(portal.getOriginPos());
    }

    /** Moves the hull 4 blocks along its portal's plane and turns it a quarter turn about y. */
    private static void move(SubLevel hull) {
        hull.logicalPose().position().add(4, 0, 0);
        hull.logicalPose().orientation().rotateY(Math.PI / 2);
        hull.updateBoundingBox();
    }

    /** A 5x5x5 hull at {@code at}, made under {@code id} when given (a client's copy of a server hull). */
    @SuppressWarnings("unchecked")
    private static <T extends SubLevel> T hull(Level level, Vec3 at, UUID id) {
        // Stone at the opposite corners (-2, 0, -2) and (2, 4, 2) makes the box 5 blocks on each
        // side. The rotation point is the centre of local block (0, 0, 0).
        final Pose3d pose = new Pose3d();
        pose.position().set(at.x, at.y, at.z);
        pose.rotationPoint().set(0.5, 0.5, 0.5);
        final SubLevel hull = SubLevelContainer.getContainer(level).allocateNewSubLevel(pose);
        // The id is set right after allocation, so a client copy carries the server hull's UUID.
        if (id != null) hull.setUniqueId(id);
        hull.getPlot().getEmbeddedLevelAccessor().setBlock(new BlockPos(-2, 0, -2), Blocks.STONE.defaultBlockState(), 3);
        hull.getPlot().getEmbeddedLevelAccessor().setBlock(new BlockPos(2, 4, 2), Blocks.STONE.defaultBlockState(), 3);
        hull.updateBoundingBox();
        // Unchecked cast: the caller picks ServerSubLevel or ClientSubLevel to match the level.
        return (T) hull;
    }

    /** A 3x3 portal, facing +z when it leads to the overworld (its client copy when {@code id} is given). */
    private static Portal portal(Level level, Vec3 at, ResourceKey<Level> to, Vec3 dest, UUID id) {
        // axisW is (1, 0, 0) for a portal to the overworld and (-1, 0, 0) for any other target;
        // axisH is (0, 1, 0).
        final Portal portal = new Portal(Portal.ENTITY_TYPE, level);
        if (id != null) portal.setUUID(id);
        portal.setOriginPos(at);
        portal.setOrientation(new Vec3(to == Level.OVERWORLD ? 1 : -1, 0, 0), new Vec3(0, 1, 0));
        portal.width = 3;
        portal.height = 3;
        portal.dimensionTo = to;
        portal.destination = dest;
        // Server portals are added as fresh entities; any other level must be a ClientLevel.
        if (level instanceof ServerLevel serverLevel) serverLevel.addFreshEntity(portal);
        else ((ClientLevel) level).addEntity(portal);
        return portal;
    }

    private static Vector3d joml(Vec3 vec) {
        return new Vector3d(vec.x, vec.y, vec.z);
    }

    private static Vec3 vec(Vector3d vec) {
        return new Vec3(vec.x, vec.y, vec.z);
    }
}
