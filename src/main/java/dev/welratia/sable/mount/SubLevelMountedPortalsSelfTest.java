package dev.welratia.sable.mount;

import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Env-gated self-test for {@link SubLevelMountedPortals}, enabled with
 * {@code WELRATIA_MOUNT_SELF_TEST} and a no-op otherwise. A server-tick script builds a small
 * hull with a doorway, opens a portal (and its reverse) in the doorway, then checks that the
 * portal binds to the hull, follows it when the hull moves and turns, leaves the reverse portal
 * where it is, and goes away with the hull. Logs PASS or FAIL with what it saw.
 */
public final class SubLevelMountedPortalsSelfTest {

    /**
     * Any value arms the test; only presence is checked.
     */
    private static final String ENV = "WELRATIA_MOUNT_SELF_TEST";
    /** Where the scene is built in the overworld. */
    private static final Vec3 SCENE_POS = new Vec3(32.0, 120.0, 0.0);
    /** Portal origin in the hull's plot frame: the middle of the 3x3 doorway. */
    private static final Vector3d DOORWAY = new Vector3d(0.5, 2.5, 0.5);

    /**
     * Script state for one run. Once done is set, every later tick returns at once.
     */
    private static int ticks;
    private static Scene scene;
    private static boolean done;

    private SubLevelMountedPortalsSelfTest() {
    }

    /** A hull with a doorway, the portal mounted in it, and the reverse portal at the far side. */
    record Scene(ServerSubLevel hull, Portal portal, Portal reverse) {
    }

    public static void registerIfRequested() {
        if (System.getenv(ENV) == null) {
            return;
        }
        ImmersivePortalsSablePatch.LOGGER.warn(ImmersivePortalsSablePatch.LOG_PREFIX
                + "mounted-portal self-test ARMED (env {}): a hull and a portal will be made at {} in the overworld.", ENV, SCENE_POS);
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> tick(event.getServer()));
    }

    /**
     * Builds the scene at {@code at}: a stone hull (a 5x5 deck with a 3x3 doorway frame) and,
     * in the doorway, a 3x3 portal to 32 blocks further along +z in the same level, with its
     * reverse portal there. Null when the level has no Sable container.
     */
    static Scene setUpScene(ServerLevel level, Vec3 at) {
        // Without a server container there is nowhere to put the hull. Callers get null and report
        // it.
        if (!(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container)) {
            return null;
        }
        final Pose3d pose = new Pose3d();
        pose.position().set(at.x, at.y, at.z);
        // The pose maps a plot point p to position + R·(p − (0.5, 0.5, 0.5)). With no turn, the
        // doorway (0.5, 2.5, 0.5) lands at position + (0, 2, 0).
        pose.rotationPoint().set(0.5, 0.5, 0.5);
        final ServerSubLevel hull = (ServerSubLevel) container.allocateNewSubLevel(pose);
        final EmbeddedPlotLevelAccessor blocks = hull.getPlot().getEmbeddedLevelAccessor();
        // Deck: y = 0 over x, z in −2..2, 25 blocks. Lintel: y = 4 along x −2..2 at z = 0. This
        // leaves an open 3x3 of x −1..1 and y 1..3, centred on DOORWAY.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                blocks.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
            }
            blocks.setBlock(new BlockPos(x, 4, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        for (int y = 1; y <= 3; y++) {
            blocks.setBlock(new BlockPos(-2, y, 0), Blocks.STONE.defaultBlockState(), 3);
            blocks.setBlock(new BlockPos(2, y, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        // Refreshed after the blocks are set, so the hull's bounds cover them before any straddle
        // or crossing check reads them.
        hull.updateBoundingBox();

        // The portal starts where the doorway is in the world now. After that, keeping it there is
        // up to SubLevelMountedPortals.
        final Vector3d doorway = hull.logicalPose().transformPosition(DOORWAY, new Vector3d());
        final Vec3 origin = new Vec3(doorway.x, doorway.y, doorway.z);
        final Vec3 far = origin.add(0.0, 0.0, 32.0);
        final Portal portal = makePortal(level, origin, new Vec3(1, 0, 0), far);
        // Opposite axisW, with origin and destination swapped, so the reverse faces back the way
        // it came.
        final Portal reverse = makePortal(level, far, new Vec3(-1, 0, 0), origin);
        return new Scene(hull, portal, reverse);
    }

    private static Portal makePortal(ServerLevel level, Vec3 origin, Vec3 axisW, Vec3 destination) {
        final Portal portal = new Portal(Portal.ENTITY_TYPE, level);
        portal.setOriginPos(origin);
        portal.setOrientation(axisW, new Vec3(0, 1, 0));
        portal.width = 3.0;
        portal.height = 3.0;
        portal.dimensionTo = level.dimension();
        portal.destination = destination;
        level.addFreshEntity(portal);
        return portal;
    }

    private static void tick(MinecraftServer server) {
        final ServerLevel level = server.overworld();
        // A run ends after finish; later ticks do nothing.
        if (done || level == null) {
            return;
        }
        ticks++;
        // Ticks 20, 22, 24 and 26: build, check binding and move, check follow and remove, check
        // removal. The two-tick gaps give the binding a tick to act.
        if (ticks == 20) {
            scene = setUpScene(level, SCENE_POS);
            // finish sets done, so the later branches never see a null scene.
            if (scene == null) {
                finish(false, "the overworld has no Sable sub-level container");
            }
        } else if (ticks == 22) {
            final UUID bound = SubLevelMountedPortals.boundSubLevel(scene.portal.getUUID());
            final UUID reverse = SubLevelMountedPortals.reversePortal(scene.portal.getUUID());
            // bound or reverse may be null; equals on the hull's side keeps that a plain mismatch.
            if (!scene.hull.getUniqueId().equals(bound) || !scene.reverse.getUUID().equals(reverse)) {
                finish(false, "portal bound to " + bound + " (hull " + scene.hull.getUniqueId() + "), reverse marked "
                        + reverse + " (reverse " + scene.reverse.getUUID() + ")");
                return;
            }
            // Move the hull 4 blocks along +x and turn it a quarter turn about y.
            scene.hull.logicalPose().position().add(4.0, 0.0, 0.0);
            // A +π/2 turn about y takes +x to (0, 0, −1), which is the axisW checked at tick 24.
            scene.hull.logicalPose().orientation().rotateY(Math.PI / 2);
            scene.hull.updateBoundingBox();
        } else if (ticks == 24) {
            // Worked number: (32, 120, 0) + (4, 0, 0) + R·(0, 2, 0) = (36, 122, 0), because the y
            // offset is unchanged by a turn about y.
            final Vector3d expected = scene.hull.logicalPose().transformPosition(DOORWAY, new Vector3d());
            final Vec3 origin = scene.portal.getOriginPos();
            final Vec3 axisW = scene.portal.getAxisW();
            final boolean followed = origin.distanceTo(new Vec3(expected.x, expected.y, expected.z)) < 1.0e-6
                    && axisW.distanceTo(new Vec3(0, 0, -1)) < 1.0e-6;
            // The reverse must still be at its build position, (32, 122, 32).
            final boolean reverseStill = scene.reverse.getOriginPos().distanceTo(SCENE_POS.add(0.0, 2.0, 32.0)) < 1.0e-6;
            if (!followed || !reverseStill) {
                finish(false, "after the hull moved: portal at " + origin + " axisW " + axisW + " (expected "
                        + expected + " axisW (0, 0, -1)), reverse at " + scene.reverse.getOriginPos());
                return;
            }
            // Removing the hull should take its mounted portal with it; tick 26 checks that.
            SubLevelContainer.getContainer(level).removeSubLevel(scene.hull, SubLevelRemovalReason.REMOVED);
        } else if (ticks == 26) {
            // The portal entity must be gone and its binding cleared.
            final boolean gone = scene.portal.isRemoved()
                    && SubLevelMountedPortals.boundSubLevel(scene.portal.getUUID()) == null;
            finish(gone, gone ? "portal bound, followed the hull (moved and turned), reverse left in place, "
                    + "portal removed with the hull" : "portal still present after its hull was removed");
        }
    }

    /**
     * Both portals are discarded whatever the outcome. The hull is removed only by the tick-24
     * step.
     */
    private static void finish(boolean pass, String seen) {
        done = true;
        if (scene != null) {
            scene.reverse.discard();
            scene.portal.discard();
        }
        if (pass) {
            ImmersivePortalsSablePatch.EVENTS.info(ImmersivePortalsSablePatch.LOG_PREFIX + "mounted-portal self-test PASS: {}.", seen);
        } else {
            ImmersivePortalsSablePatch.EVENTS.error(ImmersivePortalsSablePatch.LOG_PREFIX + "mounted-portal self-test FAIL: {}.", seen);
        }
    }
}
