/*
 * Checks how the client handles hull payloads sent with SableClientScene.send, each handled on the
 * next Start.tickClient(). It covers the mesh handover after a crossing, retries of failed builds,
 * stop-tracking, dimension records, and the crossing probe's log.
 */
package dev.welratia.sable.transit;

import static dev.welratia.sable.SableClientScene.hull;
import static dev.welratia.sable.SableClientScene.level;
import static dev.welratia.sable.SableClientScene.portal;
import static dev.welratia.sable.SableClientScene.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.welratia.host.Start;
import dev.welratia.sable.SableClientScene.Flaky;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.Test;

class SubLevelPortalTransitClientTest {

    /**
     * Sends a teleport payload naming the hull and its own level's dimension, with random UUIDs in
     * the other two places.
     */
    private static void crossed(Flaky transferred) {
        send(new SubLevelPortalTeleportPayload(UUID.randomUUID(), transferred.getUniqueId(), UUID.randomUUID(),
                transferred.getLevel().dimension()));
    }

    @Test
    void crossingKeepsTheHandoverPendingUntilTheArrivedHullIsBuilt() {
        // there is neither current nor loaded when the payload arrives; its hull is built only
        // once there becomes Minecraft's current level.
        final ClientLevel here = level(false), there = level(false);
        Minecraft.getInstance().level = here;
        final Flaky hull = hull(there, 0, 64, 0, 1, 1, 1);
        crossed(hull);
        Start.tickClient();
        // Its level is not loaded yet: nothing to build.
        assertTrue(SubLevelPortalTransitClient.isMeshHandoverPending(hull));
        assertNull(hull.getRenderData());
        Minecraft.getInstance().level = there;
        Start.tickClient();
        assertFalse(SubLevelPortalTransitClient.isMeshHandoverPending(hull));
        assertNotNull(hull.getRenderData());
    }

    /**
     * recovers fails its first 3 builds, so its 4th call succeeds and ends the handover; broken
     * never succeeds.
     */
    @Test
    void aFailedBuildIsRetriedLaterAndGivenUpAfterTenFailures() {
        final ClientLevel here = level(false);
        Minecraft.getInstance().level = here;
        final Flaky recovers = hull(here, 0, 64, 0, 1, 1, 1), broken = hull(here, 4, 64, 0, 1, 1, 1);
        recovers.fails = 3;
        broken.fails = Integer.MAX_VALUE;
        crossed(recovers);
        crossed(broken);
        // 30 ticks leave room for recovers' retries and for all 11 of broken's calls.
        for (int i = 0; i < 30; i++) Start.tickClient();
        assertEquals(4, recovers.calls);
        assertNotNull(recovers.getRenderData());
        assertFalse(SubLevelPortalTransitClient.isMeshHandoverPending(recovers));
        // One build by the transit client, then ten by the deferred render data.
        assertEquals(11, broken.calls);
        assertTrue(SubLevelPortalTransitClient.isMeshHandoverPending(broken));
    }

    /**
     * One tick handles all four payloads. The record and the seed fill SubLevelClientDimensions,
     * including an id with no hull, and stop-tracking removes away from far's container while home
     * stays.
     */
    @Test
    void stopTrackingRemovesTheHullFromItsLoadedLevelAndRecordsFillTheDimensions() {
        final ClientLevel here = level(false), far = level(true);
        Minecraft.getInstance().level = here;
        final Flaky home = hull(here, 0, 64, 0, 1, 1, 1), away = hull(far, 0, 64, 0, 1, 1, 1);
        final UUID seeded = UUID.randomUUID();
        send(new SubLevelDimensionRecordPayload(away.getUniqueId(), far.dimension()));
        send(new SubLevelAnchorSeedPayload(List.of(new SubLevelAnchorSeedPayload.Entry(home.getUniqueId(), here.dimension()),
                new SubLevelAnchorSeedPayload.Entry(seeded, Level.NETHER))));
        send(new SubLevelStopTrackingPayload(away.getUniqueId()));
        Start.tickClient();
        assertEquals(far.dimension(), SubLevelClientDimensions.dimensionOf(away.getUniqueId()));
        assertEquals(here.dimension(), SubLevelClientDimensions.dimensionOf(home.getUniqueId()));
        assertEquals(Level.NETHER, SubLevelClientDimensions.dimensionOf(seeded));
        assertTrue(away.isRemoved());
        assertNull(SubLevelContainer.getContainer(far).getSubLevel(away.getUniqueId()));
        assertFalse(home.isRemoved());
    }

    /**
     * through crosses the plane z = 0 and clear, covering z 1..3, does not. Debug lines are
     * enabled by marking the run as non-production, and System.err is captured.
     */
    @Test
    void crossingProbeReportsAStraddlingHullOnce() {
        final ClientLevel here = level(false);
        Minecraft.getInstance().level = here;
        final Flaky through = hull(here, -1, 63, -1, 2, 2, 2), clear = hull(here, -1, 63, 1, 2, 2, 2);
        portal(here, 0, 0, false);
        SubLevelCrossingProbe.register();
        final PrintStream err = System.err;
        final boolean production = FMLEnvironment.production;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            FMLEnvironment.production = false; // a dev run: debug lines are on
            System.setErr(new PrintStream(log, true));
            Start.tickClient();
            Start.tickClient();
        } finally {
            System.setErr(err);
            FMLEnvironment.production = production;
        }
        final String out = log.toString();
        // Splitting around a single occurrence with limit -1 gives 2 parts. Over two ticks,
        // through must therefore be reported exactly once.
        assertEquals(2, out.split("probe: hull " + through.getUniqueId(), -1).length, out);
        assertFalse(out.contains("probe: hull " + clear.getUniqueId()), out);
    }
}
