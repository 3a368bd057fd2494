package dev.welratia.immptl.client;

import dev.welratia.immptl.RenderedPortalReportPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import qouteall.imm_ptl.core.portal.Mirror;
import qouteall.imm_ptl.core.portal.Portal;

/**
 * Reports to the server which portals were rendered this tick, so the server can pin the
 * chunks around each one's destination, at any count and any nesting depth.
 *
 * <p>The chunk radius depends on this client's own render distance ({@link #wantedRadius}).
 *
 * <p>Sends on change, with a minimum spacing between payloads, plus a heartbeat that keeps the
 * server's pins refreshed before its ~15 s expiry. After a stretch of rendering nothing, an
 * empty report tells the server to release everything.
 */
public final class RenderedPortalReporter {
    /** Minimum ticks between payloads while the entry set keeps changing (~250 ms). */
    private static final int MIN_SEND_INTERVAL_TICKS = 5;

    /** Re-send the same set this often so the server's pins stay refreshed. */
    private static final int HEARTBEAT_TICKS = 40;

    /** Ticks of rendering nothing before the empty set goes out, so short gaps don't release
     *  and re-pin chunks over and over. */
    private static final int EMPTY_AFTER_TICKS = 60;

    /** Chunk radius cap for nested (layer > 1) portals — see {@link #wantedRadius}. */
    private static final int NESTED_VIEW_RADIUS = 8;

    /** Portals passed so far this tick, by UUID, keeping the lowest layer they were rendered at. */
    private static final Map<UUID, Seen> SEEN_THIS_TICK = new HashMap<>();

    /**
     * Holds the Portal so tick can re-check removal and validity before reporting.
     */
    private record Seen(Portal portal, int layer) {
    }

    private static List<RenderedPortalReportPayload.Entry> lastSent = List.of();
    private static int ticksSinceSend = 0;
    private static int emptyTicks = 0;

    private RenderedPortalReporter() {
    }

    /** Records that a portal was rendered at the given layer. Mirrors are ignored. Duplicate
     *  passes of one portal keep the LOWEST layer; the server re-validates everything. */
    public static void notePortalPass(Portal portal, int layer) {
        if (portal == null || portal instanceof Mirror || portal.level() == null) {
            return;
        }
        // On equal layers the earlier pass is kept.
        SEEN_THIS_TICK.merge(portal.getUUID(), new Seen(portal, layer),
            (a, b) -> a.layer() <= b.layer() ? a : b);
    }

    /** Runs once per client tick: turns this tick's pass observations into a (maybe empty)
     *  report, subject to the send policy. */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || minecraft.getConnection() == null) {
            // Out of a world: drop whatever was collected and reset the send state.
            SEEN_THIS_TICK.clear();
            lastSent = List.of();
            ticksSinceSend = 0;
            emptyTicks = 0;
            return;
        }
        // Counted before the send checks, so the tick after a send reads 1.
        ticksSinceSend++;

        List<RenderedPortalReportPayload.Entry> entries = new ArrayList<>(SEEN_THIS_TICK.size());
        for (Seen seen : SEEN_THIS_TICK.values()) {
            Portal portal = seen.portal();
            if (portal.isRemoved() || !portal.isPortalValid()) {
                continue; // gone between the render pass and now
            }
            entries.add(new RenderedPortalReportPayload.Entry(
                portal.level().dimension(),
                portal.getUUID(),
                wantedRadius(minecraft, portal, seen.layer()),
                Math.min(seen.layer(), Byte.MAX_VALUE)
            ));
        }
        SEEN_THIS_TICK.clear(); // re-gathered next tick, whatever the send policy does

        // Stable order so "unchanged" is a plain list comparison.
        entries.sort(Comparator.comparing(RenderedPortalReportPayload.Entry::portalId));
        if (entries.isEmpty()) {
            emptyTicks++;
            // Only one empty report goes out per idle stretch: after it lastSent is empty and this
            // branch sends nothing more.
            if (!lastSent.isEmpty() && emptyTicks >= EMPTY_AFTER_TICKS) {
                lastSent = List.of();
                ticksSinceSend = 0;
                PacketDistributor.sendToServer(new RenderedPortalReportPayload(List.of()));
            }
            return;
        }
        emptyTicks = 0;

        // Entry equality covers dimension, UUID, radius and layer, so a radius change from walking
        // closer counts as a change.
        boolean changed = !entries.equals(lastSent);
        // A changed set waits until 5 ticks after the last send, and an unchanged set is re-sent
        // every 40 ticks, well inside the server's 300-tick expiry.
        if ((changed && ticksSinceSend >= MIN_SEND_INTERVAL_TICKS)
            || ticksSinceSend >= HEARTBEAT_TICKS) {
            lastSent = entries;
            ticksSinceSend = 0;
            PacketDistributor.sendToServer(new RenderedPortalReportPayload(entries));
        }
    }

    /**
     * Chunk radius wanted around the portal's destination. A layer-1 portal, seen directly by
     * the camera, starts from the render distance and loses one chunk per 16 blocks of distance
     * to its nearest point, floored at 4. Nested portals get a fixed radius, capped by the
     * render distance.
     * <p>
     * The server additionally clamps the pinned radius to its own band (at least 2).
     */
    private static int wantedRadius(Minecraft minecraft, Portal portal, int layer) {
        int renderDistance = minecraft.options.renderDistance().get();
        if (layer > 1) {
            // For example, render distance 6 gives 6 and render distance 12 gives 8.
            return Math.min(NESTED_VIEW_RADIUS, renderDistance);
        }
        double distanceBlocks = portal.getDistanceToNearestPointInPortal(minecraft.player.position());
        // For example, render distance 12 at 50 blocks gives 12 - 3 = 9; at 200 blocks it gives 0,
        // raised to 4.
        int tapered = renderDistance - (int) (distanceBlocks / 16.0);
        // The floor of 4 wins even when render distance is below 4.
        return Math.max(4, Math.min(renderDistance, tapered));
    }
}
