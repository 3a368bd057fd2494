/*
 * Runs an end-to-end check of hull transit across server ticks, with static fields holding the
 * script's state between ticks. tick waits SETTLE_TICKS and then builds the scene once through
 * setUp. It then moves the hull a quarter block along -Z each tick, sampling the ghost and the
 * physics cut. Once the hull is removed, it searches the destination for the transferred hull and
 * judges it. finish sets done, after which every tick returns at once, so the script runs a single
 * time while the class stays loaded.
 */
package dev.welratia.sable.transit;

import dev.welratia.WelraTiaConfig;
import dev.welratia.aeronautics.AeronauticsLiftTrim;
import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Env-gated transit self-test, armed with {@code WELRATIA_TRANSIT_SELF_TEST} and a no-op otherwise.
 * A server-tick script makes a portal and a three-block hull in front of it, pushes the hull
 * through, and logs PASS or FAIL with what it saw: the ghost and physics cut while it straddled,
 * the transferred hull with the same blocks at the mapped position, and the lift trim.
 */
public final class SubLevelPortalTransitSelfTest {

    /**
     * Ticks waited before building the scene, so the levels are up.
     */
    private static final int SETTLE_TICKS = 20;
    /**
     * Counted after the settle: the script fails once ticks exceeds 220.
     */
    private static final int TIMEOUT_TICKS = 200;
    /**
     * The hull starts 2 blocks from the portal plane, so eight steps bring its pose position onto
     * the plane.
     */
    private static final double STEP = 0.25;

    /** A portal, the hull in front of it, and the level it leads to. */
    record Scene(Portal portal, ServerSubLevel hull, ServerLevel destination) {
    }

    private static int ticks;
    private static Scene scene;
    private static Vec3 lastPosition;
    /**
     * The last ghost observed while straddling, checked later to have been removed.
     */
    private static ServerSubLevel ghostSeen;
    private static boolean cutSeen;
    private static boolean done;

    private SubLevelPortalTransitSelfTest() {
    }

    /**
     * Only the variable's presence matters; any value, even an empty one, arms it.
     */
    public static void registerIfRequested() {
        if (System.getenv("WELRATIA_TRANSIT_SELF_TEST") == null) {
            return;
        }
        ImmersivePortalsSablePatch.EVENTS.info(ImmersivePortalsSablePatch.LOG_PREFIX
                + "transit self-test ARMED (env WELRATIA_TRANSIT_SELF_TEST): a hull will be pushed through a portal after world load.");
        NeoForge.EVENT_BUS.addListener((final ServerTickEvent.Post event) -> tick(event.getServer()));
    }

    /**
     * Makes a portal 3 blocks north of {@code at} leading 32 blocks lower into another level (this
     * one when there is no other), and a hull between it and {@code at}; null without containers.
     */
    static Scene setUp(final MinecraftServer server, final ServerLevel level, final Vec3 at) {
        // Falls back to the same level when the server has only one.
        ServerLevel destination = level;
        for (final ServerLevel other : server.getAllLevels()) {
            if (other != level) {
                destination = other;
                break;
            }
        }
        if (!(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container)
                || !(SubLevelContainer.getContainer(destination) instanceof ServerSubLevelContainer)) {
            return null;
        }
        // The portal's centre sits 2 above and 3 north (-Z) of 'at'.
        final Vec3 origin = at.add(0, 2, -3);
        final Portal portal = new Portal(Portal.ENTITY_TYPE, level);
        portal.setPos(origin.x, origin.y, origin.z);
        // W along X and H along Y make a vertical portal whose plane is z = origin.z; width and
        // height 4 cover 2 blocks each way from the centre.
        portal.axisW = new Vec3(1, 0, 0);
        portal.axisH = new Vec3(0, 1, 0);
        portal.width = 4;
        portal.height = 4;
        portal.dimensionTo = destination.dimension();
        // No rotation is set, so the test portal just shifts points 32 blocks down.
        portal.destination = origin.add(0, -32, 0);
        level.addFreshEntity(portal);

        final Pose3d pose = new Pose3d();
        // The hull sits 2 blocks south of the portal centre at the same height, with its rotation
        // point at the centre of block (0, 0, 0).
        pose.position().set(origin.x, origin.y, origin.z + 2);
        pose.rotationPoint().set(0.5, 0.5, 0.5);
        final ServerSubLevel hull = (ServerSubLevel) container.allocateNewSubLevel(pose);
        // Three stone blocks at plot x -1, 0 and 1; the arrival check later reads x 0 and 1.
        for (int x = -1; x <= 1; x++) {
            hull.getPlot().getEmbeddedLevelAccessor().setBlock(new BlockPos(x, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        hull.updateBoundingBox();
        return new Scene(portal, hull, destination);
    }

    private static void tick(final MinecraftServer server) {
        // ticks is incremented even during the settle, so the timeout below counts from server
        // start.
        if (done || server.overworld() == null || ++ticks < SETTLE_TICKS) {
            return;
        }
        if (scene == null) {
            // From 'at' (0.5, 118, 3.5) the portal centre is (0.5, 120, 0.5) and the hull starts
            // at (0.5, 120, 2.5).
            scene = setUp(server, server.overworld(), new Vec3(0.5, 118, 3.5));
            if (scene == null) {
                finish(false, "no Sable sub-level container in the overworld or the destination level");
            }
            // This return also applies after a failed setUp, and since finish has set done the
            // script ends there.
            return;
        }
        final ServerSubLevel hull = scene.hull();
        if (!hull.isRemoved()) {
            final SubLevelGhostBodies.Straddle straddle = SubLevelGhostBodies.straddleOf(hull);
            if (straddle != null) {
                ghostSeen = straddle.ghost();
                // Block (0, 0, 0) straddles the plane at some point, so the cut is seen if, on any
                // single tick, it collides on the real hull and not on the ghost.
                cutSeen |= SubLevelPhysicsCut.collides(hull, BlockPos.ZERO)
                        && !SubLevelPhysicsCut.collides(straddle.ghost(), BlockPos.ZERO);
            }
            if (ticks > SETTLE_TICKS + TIMEOUT_TICKS) {
                finish(false, "the hull never crossed (it is at " + SubLevelPortalTransit.position(hull) + ")");
                return;
            }
            // Moving the pose directly means the transit sees a 0.25-block segment between its
            // ticks.
            hull.logicalPose().position().add(0, 0, -STEP);
            // Kept so that, once the hull has been removed, the arrival check can map the last
            // position set here through the portal.
            lastPosition = SubLevelPortalTransit.position(hull);
            return;
        }

        final Vec3 expected = scene.portal().transformPoint(lastPosition);
        ServerSubLevel arrived = null;
        // Among candidates within half a block of the expected point, the last one found wins.
        for (final SubLevel subLevel : SubLevelContainer.getContainer(scene.destination()).getAllSubLevels()) {
            if (subLevel instanceof ServerSubLevel candidate && !candidate.isRemoved() && !SubLevelGhostBodies.isGhost(candidate)
                    && SubLevelPortalTransit.position(candidate).distanceTo(expected) < 0.5) {
                arrived = candidate;
            }
        }
        // Plot positions survive the copy, so the arrived hull must hold stone at (0, 0, 0) and
        // (1, 0, 0).
        final boolean blocks = arrived != null
                && arrived.getPlot().getEmbeddedLevelAccessor().getBlockState(BlockPos.ZERO).is(Blocks.STONE)
                && arrived.getPlot().getEmbeddedLevelAccessor().getBlockState(new BlockPos(1, 0, 0)).is(Blocks.STONE);
        final double arrivalY = expected.y;
        // NaN when no hull arrived, and NaN fails the tolerance check below.
        final double trimmed = arrived == null ? Double.NaN : AeronauticsLiftTrim.shift(arrived, arrivalY);
        // A crossing at y 120 through this portal arrives at y 88, so the trim must yield 120 with
        // lift continuity on and 88 with it off.
        final double wantTrimmed = WelraTiaConfig.balloonLiftContinuity() ? lastPosition.y : arrivalY;
        final boolean trim = Math.abs(trimmed - wantTrimmed) < 1.0e-6;
        // Requires a ghost to have been seen at all, so a transit without any straddle fails.
        final boolean ghostGone = ghostSeen != null && ghostSeen.isRemoved();
        finish(arrived != null && blocks && trim && ghostGone && cutSeen,
                "transferred hull " + (arrived == null ? "missing near " + expected : arrived.getUniqueId() + " in "
                        + scene.destination().dimension().location() + " at " + SubLevelPortalTransit.position(arrived))
                        + ", blocks copied " + blocks + ", ghost seen and removed " + ghostGone
                        + ", physics cut seen " + cutSeen + ", lift trim " + trimmed + " (want " + wantTrimmed + ")");
    }

    /**
     * Setting done first stops every later tick, whether the result is PASS or FAIL.
     */
    private static void finish(final boolean pass, final String details) {
        done = true;
        if (pass) {
            ImmersivePortalsSablePatch.EVENTS.info(ImmersivePortalsSablePatch.LOG_PREFIX + "transit self-test PASS: {}.", details);
        } else {
            ImmersivePortalsSablePatch.EVENTS.error(ImmersivePortalsSablePatch.LOG_PREFIX + "transit self-test FAIL: {}.", details);
        }
    }
}
