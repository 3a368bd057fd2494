/*
 * Checks the physics staff's drag session when its player stands in a different level from the
 * dragged hull. A portal beside the player in the nether leads into the hull's overworld. The
 * session's physicsTick is run three times through reflection. With a path the goal is mapped
 * through the portal; with no path the goal is left untouched; with a pipeline whose constraint
 * call throws, the session marks itself for removal.
 */
package dev.welratia.simulated;

import static org.junit.jupiter.api.Assertions.*;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.welratia.TestHost;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.q_misc_util.my_util.DQuaternion;

class PhysicsStaffDragSessionMixinTest {
    /**
     * Reads a field declared directly on the object's runtime class, private ones included.
     */
    static Object field(Object on, String name) throws ReflectiveOperationException {
        Field f = on.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(on);
    }

    @Test
    void aDragFollowsItsPlayerThroughAPortalAndEndsOnARejectedAnchor() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerLevel nether = server.getLevel(Level.NETHER);
        ServerSubLevel hull = (ServerSubLevel) SubLevelContainer.getContainer(server.overworld()).allocateNewSubLevel(new Pose3d());
        ServerPlayer player = new ServerPlayer(server, nether);
        player.setPos(12000, 70, 12000);
        // Old and current positions are set equal, so the player is not moving.
        player.xOld = 12000;
        player.yOld = 70;
        player.zOld = 12000;
        server.getPlayerList().placeNewPlayer(player);
        // a portal beside the player into the hull's level, turned a quarter about Y
        Portal portal = new Portal(Portal.ENTITY_TYPE, nether);
        portal.setOriginPos(new Vec3(12002, 70, 12000));
        // Axes z and y span a plane at x 12002, two blocks from the player along x.
        portal.setOrientation(new Vec3(0, 0, 1), new Vec3(0, 1, 0));
        portal.width = portal.height = 3;
        portal.dimensionTo = Level.OVERWORLD;
        portal.destination = new Vec3(300, 120, -40);
        portal.setRotation(new DQuaternion(0, Math.sqrt(0.5), 0, Math.sqrt(0.5)));
        nether.addFreshEntity(portal);
        try {
            // DragSession is reached by name, and its constructor and physicsTick are made
            // accessible because the test calls members it cannot reach directly.
            Class<?> type = Class.forName("dev.simulated_team.simulated.content.physics_staff.PhysicsStaffServerHandler$DragSession");
            Constructor<?> make = type.getDeclaredConstructor(UUID.class, ServerSubLevel.class);
            Method tick = type.getDeclaredMethod("physicsTick", SubLevelPhysicsSystem.class);
            make.setAccessible(true);
            tick.setAccessible(true);
            Object session = make.newInstance(player.getUUID(), hull);
            ((Vector3d) field(session, "playerRelativeGoal")).set(0, 0, 2);
            // The session's relative goal is set to (0, 0, 2) above; localGoal is read once here
            // and checked after each tick, since the ticks write into this same vector.
            Vector3d goal = (Vector3d) field(session, "localGoal");
            PhysicsPipeline accepts = new RapierPhysicsPipeline();

            tick.invoke(session, new SubLevelPhysicsSystem(accepts));
            // Expected goal: the eye position plus (0, 0, 2), carried through the portal into the
            // overworld; y gets a looser 1e-6 tolerance than x and z.
            Vec3 want = portal.transformPoint(player.getEyePosition().add(0, 0, 2));
            assertEquals(want.x, goal.x, 1e-9);
            assertEquals(want.y, goal.y, 1e-6);
            assertEquals(want.z, goal.z, 1e-9);

            portal.dimensionTo = Level.NETHER; // no portal leads to the hull's level any more
            // Zeroing first shows that a tick with no path leaves the goal unwritten.
            goal.zero();
            tick.invoke(session, new SubLevelPhysicsSystem(accepts));
            assertEquals(new Vector3d(), goal);

            // A pipeline whose addConstraint always throws, as a rejected anchor would.
            tick.invoke(session, new SubLevelPhysicsSystem(new RapierPhysicsPipeline() {
                @Override
                public PhysicsConstraintHandle addConstraint(PhysicsPipelineBody first, PhysicsPipelineBody second,
                                                             PhysicsConstraintConfiguration config) {
                    throw new IllegalArgumentException("anchor outside the plot");
                }
            }));
            assertTrue((boolean) field(session, "markedForRemoval"));
        } finally {
            // The player and hull are removed even on failure, so the shared server is left clean
            // for other tests.
            server.getPlayerList().remove(player);
            SubLevelContainer.getContainer(server.overworld()).removeSubLevel(hull, null);
        }
    }
}
