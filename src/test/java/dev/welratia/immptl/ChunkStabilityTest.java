/*
 * Checks how the server keeps extra nether chunk pins for portals that clients report as rendered,
 * together with the raised range floors and a portal-pass culling rule for block entities. Small
 * helpers build portals, join players, turn (portal, radius, layer) triples into a report packet
 * and tick the server. Pins are read back from a player's additionalChunkLoaders. The timing cases
 * count ticks: 20 ticks per second, so the 15 s expiry is 300 ticks. Tests that connect players
 * reset Network in finally so a connection does not carry over into the next test.
 */
package dev.welratia.immptl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.welratia.TestHost;
import dev.welratia.host.Network;
import dev.welratia.host.Start;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;
import qouteall.imm_ptl.core.chunk_loading.PerformanceLevel;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

class ChunkStabilityTest {

    /** A 2x3 portal at (0, 64, 0) facing +z, to the nether at dest. */
    static Portal portal(Level level, UUID id, Vec3 dest) {
        final Portal portal = new Portal(Portal.ENTITY_TYPE, level);
        if (id != null) portal.setUUID(id);
        portal.setOriginPos(new Vec3(0, 64, 0));
        portal.setOrientation(new Vec3(1, 0, 0), new Vec3(0, 1, 0));
        portal.width = 2;
        portal.height = 3;
        portal.dimensionTo = Level.NETHER;
        portal.destination = dest;
        // Only server levels get the portal as an entity; a client-level portal is returned
        // without being added.
        if (level instanceof ServerLevel server) server.addFreshEntity(portal);
        return portal;
    }

    static Portal portalTo(MinecraftServer server, int chunkX) {
        // The destination is the middle of nether chunk (chunkX, 0); for example, chunkX 6 gives
        // (104, 64, 8).
        return portal(server.overworld(), null, new Vec3(chunkX * 16 + 8, 64, 8));
    }

    static ServerPlayer join(MinecraftServer server) {
        final ServerPlayer player = new ServerPlayer(server, server.overworld());
        server.getPlayerList().placeNewPlayer(player);
        Network.connect(player, null);
        return player;
    }

    static List<ChunkLoader> pins(ServerPlayer player) {
        return ImmPtlChunkTracking.getPlayerInfo(player).additionalChunkLoaders;
    }

    static ChunkLoader pin(int chunkX, int radius) {
        return new ChunkLoader(Level.NETHER, chunkX, 0, radius);
    }

    /** A client's report: (portal, radius, layer) per entry; then a server tick. */
    static void report(Object... entries) {
        final List<RenderedPortalReportPayload.Entry> list = new ArrayList<>();
        for (int i = 0; i < entries.length; i += 3) {
            list.add(new RenderedPortalReportPayload.Entry(Level.OVERWORLD, ((Portal) entries[i]).getUUID(),
                    (Integer) entries[i + 1], (Integer) entries[i + 2]));
        }
        PacketDistributor.sendToServer(new RenderedPortalReportPayload(list));
        Start.tickServer();
    }

    static void tickServer(int ticks) {
        while (ticks-- > 0) Start.tickServer();
    }

    @Test
    void renderedPortalIsPinnedKeptByHeartbeatAndReleasedByEmptyReport() {
        final MinecraftServer server = TestHost.server();
        final ServerPlayer player = join(server);
        final Portal served = portal(server.overworld(), null, new Vec3(100, 64, -40));
        final ClientLevel level = new ClientLevel(Level.OVERWORLD);
        // This client-side copy shares the server portal's UUID and destination, so a report about
        // it names the served portal.
        final Portal seen = portal(level, served.getUUID(), served.getDestPos());
        final LocalPlayer local = new LocalPlayer(level, new ClientPacketListener());
        local.setPos(0, 64, 3);
        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel oldLevel = minecraft.level;
        final LocalPlayer oldPlayer = minecraft.player;
        minecraft.level = level;
        minecraft.player = local;
        Network.connect(player, local);
        // Destination (100, 64, -40) lies in chunk (100 >> 4, -40 >> 4) = (6, -3); 12 is the
        // radius the server is expected to give it.
        final List<ChunkLoader> expected = List.of(new ChunkLoader(Level.NETHER, 6, -3, 12));
        try {
            // Rendered every frame for 20 s, past the 15 s expiry: the heartbeat keeps the pin.
            for (int i = 0; i < 400; i++) {
                PortalRendering.pushPortalLayer(seen);
                PortalRendering.popPortalLayer();
                Start.tickClient();
                Start.tickServer();
                // Checking at tick 10 shows that the pin exists early on, and not only once the
                // loop has ended.
                if (i == 10) assertEquals(expected, pins(player));
            }
            assertEquals(expected, pins(player));
            // 3 s rendering nothing: the empty report releases it at once.
            for (int i = 0; i < 60; i++) {
                Start.tickClient();
                Start.tickServer();
            }
            assertEquals(List.of(), pins(player));
        } finally {
            minecraft.level = oldLevel;
            minecraft.player = oldPlayer;
            Network.connect(null, null);
        }
    }

    @Test
    void radiusClampedHiddenPortalsUnpinnedUnrefreshedPinsExpire() {
        final MinecraftServer server = TestHost.server();
        final ServerPlayer player = join(server);
        final Portal hidden = portalTo(server, 20);
        hidden.specificPlayerId = UUID.randomUUID();
        try {
            // Requested radii 40 and 0 come back as 18 and 2, and the portal meant for another
            // player gets no pin at all.
            report(portalTo(server, 0), 40, 1, portalTo(server, 10), 0, 1, hidden, 8, 1);
            assertEquals(Set.of(pin(0, 18), pin(10, 2)), Set.copyOf(pins(player)));
            // One tick ran in report, so 291 ticks (under 300) have passed and both pins still
            // hold; after 40 more, 331 ticks have passed and the unrefreshed pins are gone.
            tickServer(290);
            assertEquals(2, pins(player).size());
            tickServer(40);
            assertEquals(List.of(), pins(player));
        } finally {
            Network.connect(null, null);
        }
    }

    @Test
    void budgetsShedDeepestThenStalestPins() {
        final MinecraftServer server = TestHost.server();
        final ServerPlayer player = join(server);
        try {
            // Chunk budget 6000: of five radius-18 pins (1369 chunks each) the layer-3 one goes, not older ones.
            report(portalTo(server, 0), 18, 1, portalTo(server, 1), 18, 1);
            tickServer(5);
            // Of this newer report, the layer-3 entry (chunk 3) is the one dropped, while the two
            // older pins stay.
            report(portalTo(server, 2), 18, 2, portalTo(server, 3), 18, 3, portalTo(server, 4), 18, 2);
            assertEquals(Set.of(pin(0, 18), pin(1, 18), pin(2, 18), pin(4, 18)), Set.copyOf(pins(player)));

            // Pin budget (16): the one pin a newer report left out goes.
            final ServerPlayer second = join(server);
            final Object[] entries = new Object[17 * 3];
            for (int i = 0; i < 17; i++) {
                entries[i * 3] = portalTo(server, 100 + i);
                entries[i * 3 + 1] = 2;
                entries[i * 3 + 2] = 1;
            }
            // Entries 0 to 47 are the 16 portals to chunks 100 to 115.
            report(java.util.Arrays.copyOfRange(entries, 0, 16 * 3));
            tickServer(5);
            // Entries 3 to 50 are chunks 101 to 116, so chunk 100 is the one left out and the
            // newer chunk 116 takes its place.
            report(java.util.Arrays.copyOfRange(entries, 3, 17 * 3));
            assertEquals(16, pins(second).size());
            assertEquals(List.of(false, true), List.of(pins(second).contains(pin(100, 2)), pins(second).contains(pin(116, 2))));
        } finally {
            Network.connect(null, null);
        }
    }

    @Test
    void chunkRangesAreFloored() throws Exception {
        // A player with a null level is enough for the reflected method.
        final ServerPlayer player = new ServerPlayer(TestHost.server(), null);
        // The method is private, so it is looked up and called through reflection.
        final Method grace = ImmPtlChunkTracking.class.getDeclaredMethod("getDelayUnloadGenerationForPlayer", ServerPlayer.class);
        grace.setAccessible(true);
        // Each assertion checks the raised floor.
        assertEquals(4, grace.invoke(null, player)); // IP: 3
        assertEquals(8, PerformanceLevel.getVisiblePortalRangeChunks(PerformanceLevel.bad)); // IP: 2
        assertEquals(2, PerformanceLevel.getIndirectVisiblePortalRangeChunks(PerformanceLevel.bad)); // IP: 0
        assertEquals(32, PerformanceLevel.getIndirectLoadingRadiusCap(PerformanceLevel.medium)); // IP: 16
    }

    static BlockEntity blockEntity(int z) {
        // The anonymous subclass lets a bare BlockEntity be made at (100, 64, z) without a
        // registered block entity type.
        return new BlockEntity(new BlockEntityType<>(), new BlockPos(100, 64, z), Blocks.STONE.defaultBlockState()) {};
    }

    @Test
    void blockEntityBehindPassPlaneIsNotDrawn() {
        TestHost.boot();
        final List<BlockEntity> drawn = new ArrayList<>();
        // Every renderer it hands out only records the entity, so the test can see which renders
        // went through.
        final BlockEntityRenderDispatcher dispatcher = new BlockEntityRenderDispatcher() {
            @Override
            public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
                return (entity, partialTick, poseStack, buffers, light, overlay) -> drawn.add(entity);
            }
        };
        // Seen through the portal, the nether lies on the -z side of (100, 64, -40).
        final Portal portal = portal(new ClientLevel(Level.OVERWORLD), null, new Vec3(100, 64, -40));
        // -35 lies on the +z side of the destination plane at z = -40, so it is behind the pass
        // plane; -45 lies on the nether side.
        final BlockEntity behind = blockEntity(-35), beyond = blockEntity(-45);
        PortalRendering.pushPortalLayer(portal);
        try {
            dispatcher.render(behind, 0, new PoseStack(), null);
            dispatcher.render(beyond, 0, new PoseStack(), null);
        } finally {
            PortalRendering.popPortalLayer();
        }
        dispatcher.render(behind, 0, new PoseStack(), null); // the main view draws it
        // Inside the pass only the beyond entity is drawn; the behind entity is drawn later, once
        // the layer has been popped.
        assertEquals(List.of(beyond, behind), drawn);
    }
}
