/*
 * Drives Sable hulls through Immersive Portals portals on the shared test server and checks what
 * ends up where. Each test builds a portal with portal() and a stone hull with hull(), then moves
 * the hull across the portal plane with push(). It then finds the result in the nether with
 * arrived() and checks blocks, block entities, orientation, ghosts, collision, balloon pressure,
 * staff locks or player tracking. The server and its two levels sit in static fields that up()
 * sets once for all tests, so tests remove their hulls with drop() and players with leave(), often
 * in finally blocks, and reset any config they change.
 */
package dev.welratia.sable.transit;

import static org.junit.jupiter.api.Assertions.*;

import com.bawnorton.mixinsquared.adjuster.MixinAnnotationAdjusterRegistrar;
import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.ServerBalloon;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.physics_staff.PhysicsStaffServerHandler;
import dev.welratia.TestHost;
import dev.welratia.WelraTiaConfig;
import dev.welratia.WelraTiaConfig.SideArmMode;
import dev.welratia.host.Network;
import dev.welratia.host.Start;
import dev.welratia.sable.ImmersivePortalsSableAnnotationAdjuster;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.q_misc_util.my_util.DQuaternion;

/** Sable x IP server side: each scene stands at its own far spot so leftovers of one never meet another. */
class SubLevelPortalTransitTest {
    /**
     * Sine and cosine of 45 degrees, about 0.7071; the quaternion (0, S, 0, S) has squared length
     * S² + S² = 1, so it is a unit quarter turn about Y, and a crossed hull's orientation y is
     * expected to read S.
     */
    static final double S = Math.sqrt(0.5);
    /**
     * Set once by up() before any test and shared by all of them; over and nether are the two
     * levels the portals join.
     */
    static MinecraftServer server;
    static ServerLevel over, nether;

    @BeforeAll
    static void up() {
        server = TestHost.server();
        over = server.overworld();
        nether = server.getLevel(Level.NETHER);
    }

    /** A portal at (x, y, z) facing +z, into the nether 60 lower and 1000 on, a quarter turn about Y. */
    static Portal portal(ServerLevel level, double x, double y, double z, double width) {
        Portal p = new Portal(Portal.ENTITY_TYPE, level);
        p.setOriginPos(new Vec3(x, y, z));
        // Axes x and y span the portal plane, so a hull crosses by changing z; the tests start
        // hulls one block off the plane in z and push them through.
        p.setOrientation(new Vec3(1, 0, 0), new Vec3(0, 1, 0));
        // Width is set per test (1, 4 or 8) while height stays 4; the width decides how far off
        // the origin along x a hull may stand and still cross.
        p.width = width;
        p.height = 4;
        p.dimensionTo = Level.NETHER;
        // Example: a portal at (5000, 100, 5000) leads to (5000, 40, 6000); arrived() uses
        // transformPoint instead, because the rotation also turns offsets from the origin.
        p.destination = new Vec3(x, y - 60, z + 1000);
        p.setRotation(new DQuaternion(0, S, 0, S));
        level.addFreshEntity(p);
        return p;
    }

    /** A stone hull at (x, 100, z) whose block (0, 0, 0) is centred on its pose position. */
    static ServerSubLevel hull(double x, double z, BlockPos... blocks) {
        Pose3d pose = new Pose3d();
        pose.position().set(x, 100, z);
        // A rotation point of 0.5 on each axis puts the centre of plot block (0, 0, 0) at the pose
        // position, so with pose z 5001 that block spans z 5000.5 to 5001.5.
        pose.rotationPoint().set(0.5, 0.5, 0.5);
        ServerSubLevel h = (ServerSubLevel) SubLevelContainer.getContainer(over).allocateNewSubLevel(pose);
        // Flag 3 is Minecraft's usual update-neighbours-and-send-to-clients flag; every listed
        // plot position becomes stone.
        for (BlockPos b : blocks) h.getPlot().getEmbeddedLevelAccessor().setBlock(b, Blocks.STONE.defaultBlockState(), 3);
        return h;
    }

    /** Ticks once (positions noted), moves the hulls along z, ticks again. */
    static void push(double dz, ServerSubLevel... hulls) {
        // Because the move falls between two ticks, the second tick sees the old and new z on
        // either side of the plane, e.g. 5001 then 4999.8 for a push of -1.2.
        Start.tickServer();
        for (ServerSubLevel h : hulls) h.logicalPose().position().add(0, 0, dz);
        Start.tickServer();
    }

    /** The non-ghost hull standing in the nether where the portal maps {@code at}. */
    static ServerSubLevel arrived(Portal p, Vec3 at) {
        // The point a hull stood at after its push, mapped through the portal, e.g. (5000, 100,
        // 4999.8) through the portal built at (5000, 100, 5000).
        Vec3 want = p.transformPoint(at);
        // Ghosts are skipped so a straddle's copy is never taken for the arrival; the 1e-6 match
        // and orElseThrow fail the test when no hull arrived at exactly that spot.
        return (ServerSubLevel) SubLevelContainer.getContainer(nether).getAllSubLevels().stream()
                .filter(s -> !SubLevelGhostBodies.isGhost(s) && SubLevelPortalTransit.position(s).distanceTo(want) < 1e-6)
                .findFirst().orElseThrow();
    }

    /**
     * Looks up the container of whatever level each hull is in now, so it removes overworld and
     * nether hulls alike.
     */
    static void drop(SubLevel... hulls) {
        for (SubLevel h : hulls) SubLevelContainer.getContainer(h.getLevel()).removeSubLevel(h, null);
    }

    /**
     * Places a player at height 100 at (x, z) in the given level and hooks it to the host Network
     * so server packets have a recipient.
     */
    static ServerPlayer join(ServerLevel level, double x, double z) {
        ServerPlayer p = new ServerPlayer(server, level);
        p.setPos(x, 100, z);
        server.getPlayerList().placeNewPlayer(p);
        Network.connect(p, null);
        return p;
    }

    /**
     * Undoes join(): the player leaves the list and the network connection is cleared with nulls,
     * so later tests start without a viewer.
     */
    static void leave(ServerPlayer p) {
        server.getPlayerList().remove(p);
        Network.connect(null, null);
    }

    /**
     * Gives the client level a hull that shares the server hull's unique id, so client state kept
     * by that id applies to it; its pose is left at the default.
     */
    static ClientSubLevel clientCopy(Level level, SubLevel of) {
        ClientSubLevel c = (ClientSubLevel) SubLevelContainer.getContainer(level).allocateNewSubLevel(new Pose3d());
        c.setUniqueId(of.getUniqueId());
        return c;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the named
     * field must be declared directly there; setAccessible lets private fields be read.
     */
    static Object field(Object on, String name) throws ReflectiveOperationException {
        Field f = on.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(on);
    }

    /** A block whose block entity keeps a number, as a container keeps its items. */
    static final class Store extends BlockEntity {
        /**
         * Saved and loaded under the key "kept" by the two methods below; the crossing test sets
         * it to 7 and expects 7 on the arrived hull.
         */
        int kept;

        Store(BlockPos pos, BlockState state) {
            super(null, pos, state);
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putInt("kept", kept);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            // getInt yields 0 when the key is missing, so a tag without it loads as 0.
            kept = tag.getInt("kept");
        }
    }

    /**
     * Its only job is to create a Store at its position, which gives the crossing test a block
     * entity whose state must travel with the hull.
     */
    static final class StoreBlock extends Block implements EntityBlock {
        StoreBlock() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new Store(pos, state);
        }
    }

    @Test
    void aHullCrossingAPortalStandsBeyondItAndTheClientsAreTold() {
        Portal portal = portal(over, 5000, 100, 5000, 4);
        // Two stone blocks, at x 0 and 1, so the arrived hull can be checked for a block other
        // than the one at its pose.
        ServerSubLevel tracked = hull(5000, 5001, BlockPos.ZERO, new BlockPos(1, 0, 0));
        BlockPos store = new BlockPos(0, 1, 0);
        tracked.getPlot().getEmbeddedLevelAccessor().setBlock(store, new StoreBlock().defaultBlockState(), 3);
        ((Store) tracked.getPlot().getEmbeddedLevelAccessor().getBlockEntity(store)).kept = 7;
        ServerSubLevel untracked = hull(5001, 5001, BlockPos.ZERO);
        ServerPlayer viewer = join(over, 5000, 5010);
        // Only this hull gets the viewer, so only its client copy should wait on a mesh handover
        // later; the untracked hull is the control.
        tracked.getTrackingPlayers().add(viewer.getUUID());
        PrintStream err = System.err;
        // Standard error is captured during the push so the crossing messages can be counted.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            System.setErr(new PrintStream(log, true));
            push(-1.2, tracked, untracked);
            // Restored right after the push so assertion output goes to the real stream; the
            // finally block restores it again if the push throws.
            System.setErr(err);
            assertTrue(tracked.isRemoved());
            // The old hull must be both flagged removed and gone from the overworld container, so
            // the crossing moves the hull rather than copying it.
            assertNull(SubLevelContainer.getContainer(over).getSubLevel(tracked.getUniqueId()));
            // Each hull is looked up where the portal maps its post-push point, z 5001 - 1.2 =
            // 4999.8.
            ServerSubLevel t = arrived(portal, new Vec3(5000, 100, 4999.8));
            ServerSubLevel u = arrived(portal, new Vec3(5001, 100, 4999.8));
            assertTrue(t.getPlot().getEmbeddedLevelAccessor().getBlockState(new BlockPos(1, 0, 0)).is(Blocks.STONE));
            // The number 7 survived the move, so the block entity's saved data came along.
            assertEquals(7, ((Store) t.getPlot().getEmbeddedLevelAccessor().getBlockEntity(store)).kept);
            assertEquals(S, t.logicalPose().orientation().y(), 1e-9);
            // split with limit -1 keeps trailing empty pieces, so pieces minus one equals the
            // matches even when the log ends with the phrase; two hulls crossed, so two messages
            // are expected, and the log is shown on failure.
            assertEquals(2, log.toString().split("crossed portal", -1).length - 1, log.toString());

            // Client copies of both arrived hulls are made in a nether client level before the
            // queued network work runs.
            ClientLevel client = new ClientLevel(Level.NETHER);
            ClientSubLevel tc = clientCopy(client, t), uc = clientCopy(client, u);
            Network.runWork(true);
            assertEquals(Level.NETHER, SubLevelClientDimensions.dimensionOf(t.getUniqueId()));
            assertEquals(Level.NETHER, SubLevelClientDimensions.dimensionOf(u.getUniqueId()));
            assertTrue(SubLevelPortalTransitClient.isMeshHandoverPending(tc));
            assertFalse(SubLevelPortalTransitClient.isMeshHandoverPending(uc));
            // Ends the pending handover so the tracked copy is not left waiting when the hulls are
            // dropped.
            SubLevelPortalTransitClient.onReplacementFinalized(tc);
            drop(t, u);
        } finally {
            System.setErr(err);
            // Runs even on failure so the viewer does not stay on the shared server for later
            // tests.
            leave(viewer);
        }
    }

    @Test
    void onlyAPassFromTheFrontThroughThePortalsAreaCrosses() {
        portal(over, 6000, 100, 6000, 1);
        // Its centre is 0.9 off the portal origin along x, more than half of the width of 1.
        ServerSubLevel pastEdge = hull(6000.9, 6001, BlockPos.ZERO);
        // Starts at z 5999, behind the plane, and push(2) takes it through to z 6001 from the
        // back.
        ServerSubLevel fromBehind = hull(6000, 5999, BlockPos.ZERO);
        Start.tickServer();
        // Moved by hand between the tick above and push's first tick, from z 6001 to 5999, so it
        // also passes the plane.
        pastEdge.logicalPose().position().add(0, 0, -2);
        push(2, fromBehind);
        // Neither pass counts as a crossing, so both hulls stay in the overworld.
        assertFalse(pastEdge.isRemoved());
        assertFalse(fromBehind.isRemoved());
        drop(pastEdge, fromBehind);
    }

    @Test
    void aStraddlingHullHasAGhostBeyondAndEachSideCollidesOnItsOwnSide() {
        Portal portal = portal(over, 7000, 100, 7000, 4);
        // near sits at the pose, far one block further along -z, and arm three blocks out along x
        // from far.
        BlockPos near = BlockPos.ZERO, far = new BlockPos(0, 0, -1), arm = new BlockPos(3, 0, -1);
        // After push(-1.5) the pose is at z 7000.5: near spans 7000 to 7001 in front, far spans
        // 6999 to 7000 beyond the plane, and arm spans x 7002.5 to 7003.5, more than 2 off the
        // 4-wide portal's origin.
        ServerSubLevel h = hull(7000, 7002, near, far, arm);
        // whether the physics of the hull's level collides with that block of it
        BiPredicate<SubLevel, BlockPos> solid = (s, b) -> ((RapierPhysicsPipeline) ((ServerSubLevelContainer) SubLevelContainer
                .getContainer(s.getLevel())).physicsSystem().getPipeline()).holdsSolid(s, b);
        try {
            // With STAY_REAL the off-portal arm stays solid on the hull's own side.
            WelraTiaConfig.SIDE_ARM_MODE.set(SideArmMode.STAY_REAL);
            push(-1.5, h);
            ServerSubLevel ghost = SubLevelGhostBodies.straddleOf(h).ghost();
            assertSame(ghost, SubLevelContainer.getContainer(nether).getSubLevel(ghost.getUniqueId()));
            assertTrue(ghost.getPlot().getEmbeddedLevelAccessor().getBlockState(arm).is(Blocks.STONE));
            // The order is h near, far, arm, then ghost near, far, arm: each block is solid on
            // exactly one side, far on the ghost and the arm on h.
            assertEquals(List.of(true, false, true, false, true, false), List.of(
                    solid.test(h, near), solid.test(h, far), solid.test(h, arm),
                    solid.test(ghost, near), solid.test(ghost, far), solid.test(ghost, arm)));

            // SPLIT_AT_PLANE instead gives the arm to the side of the plane it lies on; after
            // push(-0.2) the pose is at z 7000.3 and the arm's centre at 6999.3, beyond the plane.
            WelraTiaConfig.SIDE_ARM_MODE.set(SideArmMode.SPLIT_AT_PLANE);
            push(-0.2, h);
            // The ghost stands where the portal maps the hull's pose position (7000, 100, 7000.3).
            assertEquals(portal.transformPoint(new Vec3(7000, 100, 7000.3)), SubLevelPortalTransit.position(ghost));
            assertFalse(solid.test(h, arm));
            assertTrue(solid.test(ghost, arm));

            // push(2) moves the pose to z 7002.3, wholly in front again, so the straddle ends, its
            // ghost is removed and all three blocks are solid on h.
            push(2, h);
            assertNull(SubLevelGhostBodies.straddleOf(h));
            assertTrue(ghost.isRemoved());
            assertTrue(solid.test(h, near) && solid.test(h, far) && solid.test(h, arm));

            // a server that stops while the hull straddles again saves no ghost
            push(-2, h);
            ServerSubLevel again = SubLevelGhostBodies.straddleOf(h).ghost();
            // Posting the stopping event is enough to clear the new straddle and remove its ghost.
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
            assertTrue(again.isRemoved());
            assertNull(SubLevelGhostBodies.straddleOf(h));
        } finally {
            // Resetting the mode and dropping h in finally keeps a failed assertion from carrying
            // the mode or the hull into later tests.
            WelraTiaConfig.SIDE_ARM_MODE.set(SideArmMode.STAY_REAL);
            drop(h);
        }
    }

    /** What a balloon on the hull lifts with a lift of 1 over one tick: the air pressure it reads. */
    static double lift(ServerSubLevel hull) throws ReflectiveOperationException {
        // Sable's helper finds the hull whose plot holds the controller (plots are 2^3 chunks wide)
        ServerBalloon balloon = new ServerBalloon(hull.getLevel(), new BlockPos(hull.getPlot().plotPos.x << 7, 0, 0));
        // The controller position above uses plotPos.x << 7, i.e. times 128, the block width of 8
        // chunks of 16, so it lands in that plot's first column; e.g. plotPos.x 3 gives block x
        // 384.
        Field lift = ServerBalloon.class.getDeclaredField("totalLift");
        lift.setAccessible(true);
        lift.set(balloon, 1.0);
        balloon.applyForces(1);
        return (double) field(balloon, "appliedImpulse");
    }

    /**
     * Air pressure in the nether at height y, the reference each lift() result is compared with.
     */
    static double pressureAt(double y) {
        return DimensionPhysicsData.getAirPressure(nether, new Vector3d(0, y, 0));
    }

    @Test
    void aCrossedHullsBalloonsReadThePressureOfTheHeightItLastLeft() throws ReflectiveOperationException {
        Portal portal = portal(over, 8000, 100, 8000, 4);
        // The hull leaves the overworld at y 100 and arrives in the nether 60 lower, at y 40, yet
        // its balloons must read the pressure of y 100.
        push(-2, hull(8000, 8001, BlockPos.ZERO));
        ServerSubLevel t = arrived(portal, new Vec3(8000, 100, 7999)), t2 = null;
        try {
            assertEquals(pressureAt(100), lift(t), 1e-12);
            // on through a second portal from y 40 to y -20: the trim is the last crossing's alone
            Portal second = portal(nether, 7999, 40, 8999, 4);
            push(-2, t);
            t2 = arrived(second, new Vec3(7999, 40, 8998));
            assertEquals(pressureAt(40), lift(t2), 1e-12);
            // With continuity off the balloon reads the pressure where the hull now stands, y -20.
            WelraTiaConfig.BALLOON_LIFT_CONTINUITY.set(false);
            assertEquals(pressureAt(-20), lift(t2), 1e-12);
            WelraTiaConfig.BALLOON_LIFT_CONTINUITY.set(true);
            // After the server-stopped event the kept height no longer applies, so with continuity
            // back on the reading stays at y -20.
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
            assertEquals(pressureAt(-20), lift(t2), 1e-12);
        } finally {
            WelraTiaConfig.BALLOON_LIFT_CONTINUITY.set(true);
            // t2 is still null only if the second crossing failed, and then t is the hull left to
            // remove.
            drop(t2 == null ? t : t2);
        }
    }

    @Test
    void aLockedHullIsLockedInItsNewLevel() {
        Portal portal = portal(over, 9000, 100, 9000, 4);
        ServerSubLevel h = hull(9000, 9001, BlockPos.ZERO);
        // The lock is set through the overworld's handler; after crossing, the nether handler must
        // report the new hull locked and the overworld one must not report the old hull.
        PhysicsStaffServerHandler.get(over).toggleLock(h.getUniqueId());
        push(-2, h);
        ServerSubLevel t = arrived(portal, new Vec3(9000, 100, 8999));
        assertTrue(PhysicsStaffServerHandler.get(nether).isLocked(t));
        assertFalse(PhysicsStaffServerHandler.get(over).isLocked(h));
        drop(t);
    }

    @Test
    void aHullCrossingAWidePortalOffCentreCrosses() {
        Portal portal = portal(over, 14000, 100, 14000, 8);
        // 3 off the origin along x is inside half of the width of 8, so this hull crosses.
        push(-2, hull(14003, 14001, BlockPos.ZERO));
        drop(arrived(portal, new Vec3(14003, 100, 13999)));
    }

    @Test
    void aViewerInAnotherLevelStopsTrackingItsHullsOnceSettled() {
        ServerPlayer viewer = join(over, 11000, 11000);
        ServerSubLevel h = hull(11000, 11020, BlockPos.ZERO);
        // The client level is swapped for an overworld one so the client copy lives in the hull's
        // level; the finally block puts the old level back.
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        mc.level = new ClientLevel(Level.OVERWORLD);
        try {
            ClientSubLevel copy = clientCopy(mc.level, h);
            h.getTrackingPlayers().add(viewer.getUUID());
            Start.tickServer();
            viewer.teleportTo(nether, 11000, 100, 11000, 0, 0);
            // Four ticks after the teleport leave tracking in place; the fifth drops it.
            for (int i = 1; i < 5; i++) Start.tickServer();
            assertTrue(h.getTrackingPlayers().contains(viewer.getUUID()));
            Start.tickServer();
            assertFalse(h.getTrackingPlayers().contains(viewer.getUUID()));
            // Running the network work delivers the untracking, which removes the client copy.
            Network.runWork(true);
            assertTrue(copy.isRemoved());

            // back beside a portal mouth the change settles over 40 ticks, not 5
            portal(over, 11003, 100, 11000, 4);
            // Tracking is restored by hand before the viewer returns, so the count starts over.
            h.getTrackingPlayers().add(viewer.getUUID());
            viewer.teleportTo(over, 11000, 100, 11000, 0, 0);
            // Thirty-nine ticks keep the viewer tracking; the fortieth drops it.
            for (int i = 1; i < 40; i++) Start.tickServer();
            assertTrue(h.getTrackingPlayers().contains(viewer.getUUID()));
            Start.tickServer();
            assertFalse(h.getTrackingPlayers().contains(viewer.getUUID()));
        } finally {
            mc.level = level;
            leave(viewer);
            drop(h);
        }
    }

    @Test
    void startChecksTheSableMembersAndRegistersTheAdjuster() {
        // The boot output must report that the whole member check passed, and it is shown as the
        // failure message.
        assertTrue(TestHost.boot().contains("sanity check: all"), TestHost.boot());
        // At least one registered adjuster must be the Immersive Portals and Sable annotation
        // adjuster.
        assertTrue(MixinAnnotationAdjusterRegistrar.getAdjusters().stream()
                .anyMatch(ImmersivePortalsSableAnnotationAdjuster.class::isInstance));
    }

    @Test
    void theArmedSelfTestPushesAHullThroughAndPasses() throws Exception {
        // Runs Start in a child process with the mods list from a system property and the
        // self-test environment variable set, then looks for the pass line in its output.
        String out = TestHost.runChild(System.getProperty("welratia.mods"), List.of(),
                Map.of("WELRATIA_TRANSIT_SELF_TEST", "1"), "dev.welratia.host.Start", "60");
        assertTrue(out.contains("transit self-test PASS"), out);
    }
}
