/*
 * Drives Immersive Portals' server teleport manager and checks that crossings post NeoForge's
 * travel and changed-dimension events and clear leftover portal state. Two static listeners write
 * a line to EVENTS only for entities registered in OURS, and they cancel travel while the static
 * cancel flag is set. Each test builds a fresh portal from the overworld origin into the nether,
 * and a pig or player standing in front of it. The cases cover the order of events, refusal and
 * late cancellation, both config options turned off, and dropping Immersive Portals chunk tracking
 * on vanilla level changes.
 */
package dev.welratia.dimensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welratia.TestHost;
import dev.welratia.WelraTiaConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PortalProcessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.IPPerServerInfo;
import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.custom_portal_gen.CustomPortalGenManager;
import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;

class DimensionBridgeTest {
    /**
     * Keyed by identity, so a listener matches only the exact entities these tests created and
     * ignores any other entity that crosses during the run.
     */
    private static final Map<Entity, String> OURS = new IdentityHashMap<>();
    private static final List<String> EVENTS = new ArrayList<>();
    /**
     * Static because the listeners are registered once for the class; the constructor resets it
     * before each test.
     */
    private static boolean cancel;

    static {
        // The listener is registered once, when the class loads, and it outlives every test
        // instance.
        NeoForge.EVENT_BUS.addListener((EntityTravelToDimensionEvent event) -> {
            if (!OURS.containsKey(event.getEntity())) return;
            EVENTS.add(OURS.get(event.getEntity()) + " travels to " + event.getDimension().location().getPath());
            if (cancel) event.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent event) -> {
            if (OURS.containsKey(event.getEntity())) EVENTS.add(OURS.get(event.getEntity()) + " changed "
                    + event.getFrom().location().getPath() + " -> " + event.getTo().location().getPath());
        });
    }

    /**
     * JUnit makes a new instance for each test method, so each test gets its own manager and
     * portal but shares the one test server.
     */
    private final MinecraftServer server = TestHost.server();
    private final ServerLevel overworld = server.overworld();
    private final ServerLevel nether = server.getLevel(Level.NETHER);
    private final ServerTeleportationManager manager = new ServerTeleportationManager();
    private final Portal portal = new Portal(Portal.ENTITY_TYPE, overworld);

    /**
     * EVENTS and cancel are static and carry over from earlier tests, so they are cleared here
     * before each test starts.
     */
    DimensionBridgeTest() {
        portal.setOriginPos(new Vec3(0, 64, 0));
        portal.setOrientation(new Vec3(1, 0, 0), new Vec3(0, 1, 0));
        portal.width = 2;
        portal.height = 3;
        portal.dimensionTo = Level.NETHER;
        portal.destination = new Vec3(8, 64, 8);
        EVENTS.clear();
        cancel = false;
    }

    /**
     * The entity is placed at (0, 64, 1), just in front of the portal, and given a PortalProcessor
     * so the tests can check whether a crossing clears it.
     */
    private <T extends Entity> T ours(String name, T entity) {
        entity.setPos(0, 64, 1);
        entity.portalProcess = new PortalProcessor(null, BlockPos.ZERO);
        overworld.addFreshEntity(entity);
        OURS.put(entity, name);
        return entity;
    }

    private Entity pig() {
        return ours("pig", new Entity(new EntityType<>(0.9F, 0.9F), overworld) {});
    }

    private ServerPlayer player() {
        final ServerPlayer player = ours("player", new ServerPlayer(server, overworld));
        // The player has to be on the player list for the player-dimension paths to treat it as a
        // joined player.
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    @Test
    void crossingsPostTheTravelEventOnceThenPlayerChangedAndTidyPortalState() {
        final Entity pig = pig();
        assertTrue(ServerTeleportationManager.shouldEntityTeleport(portal, pig));
        // Two checks in a row still give only one "pig travels" entry in the list asserted below,
        // and the dimension change that follows adds none.
        assertTrue(ServerTeleportationManager.shouldEntityTeleport(portal, pig)); // checked again next tick
        final Entity arrived = manager.changeEntityDimension(pig, Level.NETHER, new Vec3(8, 65, 8), false);
        assertSame(nether, arrived.level());
        // With hygiene on, the old PortalProcessor does not travel with the entity.
        assertNull(arrived.portalProcess);
        assertFalse(arrived.isOnPortalCooldown()); // arrived in air

        final ServerPlayer player = player();
        // A null reason means the crossing is allowed.
        assertNull(manager.validatePlayerTeleportationAndGetReason(player, Level.OVERWORLD, player.position(), portal));
        manager.changePlayerDimension(player, overworld, nether, new Vec3(8, 65.6, 8));
        // One travel event per entity, then the changed-dimension event for the player only.
        assertEquals(List.of("pig travels to the_nether", "player travels to the_nether",
                "player changed overworld -> the_nether"), EVENTS);
        assertNull(player.portalProcess);

        // Arriving inside a portal block (here a mod's) starts the cooldown.
        class ModPortalBlock extends Block implements net.minecraft.world.level.block.Portal {
            ModPortalBlock() { super(BlockBehaviour.Properties.of()); }
        }
        nether.setBlock(new BlockPos(20, 64, 20), new ModPortalBlock().defaultBlockState(), 3);
        // The arrival point floors to block (20, 65, 20), which is just above the portal block
        // placed at (20, 64, 20).
        assertTrue(manager.changeEntityDimension(pig(), Level.NETHER, new Vec3(20.5, 65.2, 20.5), false).isOnPortalCooldown());
    }

    @Test
    void cancellingRefusesPortalCrossingsAndLateCancellationIsReported() {
        final Entity pig = pig();
        final ServerPlayer player = player();
        // The flag is set after the entities are created, so only the checks and the change below
        // get cancelled.
        cancel = true;
        assertFalse(ServerTeleportationManager.shouldEntityTeleport(portal, pig));
        // When the event is cancelled, the manager gives this text as its reason for refusing.
        assertEquals("a mod cancelled EntityTravelToDimensionEvent",
                manager.validatePlayerTeleportationAndGetReason(player, Level.OVERWORLD, player.position(), portal));

        // A teleport that no portal check announced (a command) can no longer be called off.
        final PrintStream err = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            manager.changeEntityDimension(pig, Level.NETHER, new Vec3(8, 65, 8), false);
        } finally {
            System.setErr(err);
        }
        // The teleport still goes ahead even though a listener cancelled the event.
        assertSame(nether, pig.level());
        assertTrue(log.toString().contains("a listener cancelled EntityTravelToDimensionEvent for"), log.toString());
        // Three entries: one each from the two refused checks above, and one posted by this
        // change, whose cancellation is only logged.
        assertEquals(3, EVENTS.size(), EVENTS.toString());
    }

    @Test
    void bothOptionsOffTurnEventsAndTidyingOff() {
        // The current values are saved so the finally block can restore them for tests that run
        // later.
        final boolean bridge = WelraTiaConfig.bridgeDimensionChangeEvents();
        final boolean hygiene = WelraTiaConfig.portalStateHygiene();
        WelraTiaConfig.BRIDGE_DIMENSION_CHANGE_EVENTS.set(false);
        WelraTiaConfig.PORTAL_STATE_HYGIENE.set(false);
        // cancel is on, so any event that did get posted would also stop the crossing; the
        // assertions show that none is posted.
        cancel = true;
        try {
            final Entity pig = pig();
            assertTrue(ServerTeleportationManager.shouldEntityTeleport(portal, pig));
            manager.changeEntityDimension(pig, Level.NETHER, new Vec3(8, 65, 8), false);
            final ServerPlayer player = player();
            assertNull(manager.validatePlayerTeleportationAndGetReason(player, Level.OVERWORLD, player.position(), portal));
            manager.changePlayerDimension(player, overworld, nether, new Vec3(8, 65.6, 8));
            assertEquals(List.of(), EVENTS);
            // With hygiene off, both portal processors are left in place after the crossing.
            assertTrue(pig.portalProcess != null && player.portalProcess != null);
        } finally {
            WelraTiaConfig.BRIDGE_DIMENSION_CHANGE_EVENTS.set(bridge);
            WelraTiaConfig.PORTAL_STATE_HYGIENE.set(hygiene);
        }
    }

    @Test
    void vanillaCrossingsToAnotherLevelLeaveIpTrackers() {
        final ServerPlayer player = player();
        // This is a live reference to the player's tracked-chunk list, so later changes to it show
        // up here.
        final List<Long> watched = ImmPtlChunkTracking.getPlayerInfo(player).watchedChunks;
        final CustomPortalGenManager started = IPPerServerInfo.of(server).customPortalGenManager;
        assertNotNull(started); // set up as the server started
        // 1L is just a marker entry, used to see whether the list gets cleared.
        watched.add(1L);
        player.teleportTo(overworld, 5, 64, 5, 0, 0);
        // A teleport within the same level keeps the list as it is.
        assertEquals(1, watched.size()); // same level
        player.teleportTo(nether, 5, 64, 5, 0, 0);
        assertEquals(0, watched.size());
        watched.add(1L);
        // changeDimension clears the list as well, not only teleportTo.
        player.changeDimension(new DimensionTransition(overworld, Vec3.ZERO, Vec3.ZERO, 0, 0, false, DimensionTransition.DO_NOTHING));
        assertEquals(0, watched.size());
        // With the manager null, the next cross-level teleport leaves the list as it is.
        IPPerServerInfo.of(server).customPortalGenManager = null;
        try {
            watched.add(1L);
            player.teleportTo(nether, 5, 64, 5, 0, 0);
            assertEquals(1, watched.size()); // Immersive Portals not yet set up on this server
        } finally {
            IPPerServerInfo.of(server).customPortalGenManager = started;
        }
    }
}
