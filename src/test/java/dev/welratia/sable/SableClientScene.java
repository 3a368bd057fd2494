package dev.welratia.sable;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.welratia.TestHost;
import dev.welratia.host.Start;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

/** Test scenes for the Sable client classes: client levels with hulls and portals, payloads from the server. */
public final class SableClientScene {
    /**
     * Each level gets a dimension key of its own, so levels made by separate tests never share
     * one.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    private SableClientScene() {}

    /** A hull whose render build throws {@code fails} more times, counting its builds. */
    public static final class Flaky extends ClientSubLevel {
        public int fails;
        public int calls;

        Flaky(Level level, int plotX, int plotZ, Pose3d pose) {
            super(level, plotX, plotZ, pose);
        }

        @Override
        public void updateRenderData() {
            calls++;
            // The post-decrement lets fails = 3 throw on the first three builds and run the
            // fourth, and Integer.MAX_VALUE never runs out; calls counts every attempt, failed or
            // not.
            if (fails-- > 0) throw new IllegalStateException("render build failed");
            super.updateRenderData();
        }
    }

    /** A fresh client level with a Sable container, one of IP's loaded client levels when {@code loaded}. */
    public static ClientLevel level(boolean loaded) {
        TestHost.boot();
        Start.tickClient(); // drains work and reload requests left by earlier tests
        final ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("sableclient", "l" + SEQ.incrementAndGet()));
        final ClientLevel level = loaded ? ClientWorldLoader.getWorld(key) : new ClientLevel(key);
        // Nothing holds this container: hull() finds it again through the level, and the override
        // makes every hull a Flaky, which is why hull() may cast.
        new ClientSubLevelContainer(level, 0, 4, 0, 0) {
            @Override
            protected SubLevel createSubLevel(int plotX, int plotZ, Pose3d pose) {
                // getLevel() is the container's level, so each hull lives in the level it was
                // allocated for.
                return new Flaky(getLevel(), plotX, plotZ, pose);
            }
        };
        return level;
    }

    /** A hull of sx*sy*sz blocks with its min corner at (x, y, z), turned by {@code pose}'s orientation. */
    public static Flaky hull(Level level, Pose3d pose, double x, double y, double z, int sx, int sy, int sz) {
        // This writes into the caller's pose, so a pose passed in comes back moved to (x, y, z).
        pose.position().set(x, y, z);
        final Flaky hull = (Flaky) SubLevelContainer.getContainer(level).allocateNewSubLevel(pose);
        // The box is inclusive, so sx = 2 covers plot blocks 0 and 1.
        hull.getPlot().setBoundingBox(new BoundingBox3i(0, 0, 0, sx - 1, sy - 1, sz - 1));
        return hull;
    }

    public static Flaky hull(Level level, double x, double y, double z, int sx, int sy, int sz) {
        return hull(level, new Pose3d(), x, y, z, sx, sy, sz);
    }

    /** A 4x4 portal centred at (x, 64, z) in the plane of its z, facing +z; an entity or a global portal. */
    public static Portal portal(ClientLevel level, double x, double z, boolean global) {
        final Portal portal = new Portal(Portal.ENTITY_TYPE, level);
        portal.setOriginPos(new Vec3(x, 64, z));
        // With W along +x and H along +y, the normal W x H points along +z.
        portal.setOrientation(new Vec3(1, 0, 0), new Vec3(0, 1, 0));
        // A width of 4 centred on x spans x - 2 to x + 2, and the height of 4 spans y 62 to 66.
        portal.width = portal.height = 4;
        portal.dimensionTo = Level.NETHER;
        portal.destination = new Vec3(0, 80, 0);
        if (global) GlobalPortalStorage.getGlobalPortals(level).add(portal);
        else level.addEntity(portal);
        return portal;
    }

    /** Sends a payload from the server to the client of this JVM; it is handled on the next client tick. */
    public static void send(CustomPacketPayload payload) {
        // Each call places a new player on the overworld and connects it, so the payload has a
        // client to reach.
        final ServerPlayer player = new ServerPlayer(TestHost.server(), TestHost.server().overworld());
        dev.welratia.host.Network.connect(player, null);
        PacketDistributor.sendToPlayer(player, payload);
    }
}
