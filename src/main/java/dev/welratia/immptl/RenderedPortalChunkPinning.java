package dev.welratia.immptl;

import dev.welratia.WelraTia;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

/**
 * Keeps the chunks around the far side of every portal a player's client reports as rendered
 * loaded, at any nesting depth and portal count.
 *
 * The client's own portal rendering is the source of truth: it is reported up via
 * {@link RenderedPortalReportPayload} and translated into per-player additional chunk loaders
 * centered on each portal's destination.
 *
 * Each pin is refreshed by every report that includes its portal and is released 300 ticks
 * (~15 s) after the last such report, or immediately when an empty report arrives.
 */
public final class RenderedPortalChunkPinning {
    /** A pin survives this long past its last refresh before it's released. */
    private static final int KEEP_TICKS = 20 * 15;

    /** A client-reported radius is clamped to this band before installing a pin. */
    private static final int MAX_RADIUS = 18;
    /**
     * Negative or zero radii are possible, since the wire carries a signed byte, and they are
     * raised to this floor.
     */
    private static final int MIN_RADIUS = 2;

    /** Hard budgets for per-player pins. When exceeded, the deepest-layer, least recently
     *  reported pins are shed first. */
    private static final int MAX_PINS_PER_PLAYER = 16;
    /**
     * Counted over distinct loaders; see totalChunks.
     */
    private static final int MAX_PINNED_CHUNKS_PER_PLAYER = 6000;

    /**
     * Expiry is checked only on sweeps, so a pin can outlive KEEP_TICKS by up to this many ticks.
     */
    private static final int SWEEP_INTERVAL_TICKS = 20;
    private static final String LOG_PREFIX = "[Make it Compatible: Immersive Portals / Immersive Portals chunk stability] ";

    /** Live pins per player, keyed by portal UUID so re-reports move the pin in place. */
    private static final Map<UUID, Map<UUID, Pin>> PINS = new HashMap<>();

    /**
     * Mutable so a repeated report refreshes the pin without replacing its loader.
     */
    private static final class Pin {
        ChunkLoader loader;
        long lastReportTime;
        int layer;

        Pin(ChunkLoader loader, long lastReportTime, int layer) {
            this.loader = loader;
            this.lastReportTime = lastReportTime;
            this.layer = layer;
        }
    }

    private RenderedPortalChunkPinning() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
            MinecraftServer server = event.getServer();
            // Pin age is measured on the overworld's game time, the same clock handleReport uses.
            if (server.overworld().getGameTime() % SWEEP_INTERVAL_TICKS == 0) {
                sweep(server);
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) ->
            PINS.remove(event.getEntity().getUUID()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> PINS.clear());
        WelraTia.LOGGER.info("{}rendered-portal chunk pinning enabled - a portal's far side "
            + "stays loaded while the portal is actually being rendered (any count, any nesting "
            + "depth), released {} s after it leaves view.", LOG_PREFIX, KEEP_TICKS / 20);
    }

    /** Apply one client report: refresh, move or add the pins of the reported portals; pins of
     *  portals no longer reported expire on the sweep. An empty report releases everything
     *  immediately. */
    public static void handleReport(ServerPlayer player, List<RenderedPortalReportPayload.Entry> entries) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        long now = server.overworld().getGameTime();
        // An empty report also creates the entry; the next sweep drops it again while it stays
        // empty.
        Map<UUID, Pin> pins = PINS.computeIfAbsent(player.getUUID(), k -> new HashMap<>());

        if (entries.isEmpty()) {
            for (Pin pin : pins.values()) {
                ImmPtlChunkTracking.removePerPlayerAdditionalChunkLoader(player, pin.loader);
            }
            pins.clear();
            return;
        }

        Set<UUID> reported = new HashSet<>();
        for (RenderedPortalReportPayload.Entry entry : entries) {
            if (!reported.add(entry.portalId())) {
                continue; // duplicate report for one portal; the first one wins
            }
            ServerLevel originLevel = server.getLevel(entry.dimension());
            if (originLevel == null) {
                continue;
            }
            Portal portal = resolvePortal(originLevel, entry.portalId());
            // broadcastToPlayer is imm_ptl's own visibility decision, so a spoofed UUID pins
            // nothing the player could not already see.
            if (portal == null || !portal.isPortalValid() || !portal.broadcastToPlayer(player)) {
                continue;
            }
            ServerLevel destLevel = server.getLevel(portal.getDestDim());
            if (destLevel == null) {
                continue;
            }
            // For example, a reported 25 becomes 18 and a reported 0 or -56 becomes 2.
            int radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, entry.radius()));
            // The pin is centered on the chunk of the portal's destination position.
            ChunkPos center = new ChunkPos(BlockPos.containing(portal.getDestPos()));

            Pin existing = pins.get(entry.portalId());
            // ResourceKey instances are interned, so == compares dimensions.
            if (existing != null
                && existing.loader.dimension() == portal.getDestDim()
                && existing.loader.x() == center.x
                && existing.loader.z() == center.z
                && existing.loader.radius() == radius) {
                existing.lastReportTime = now; // same pin: refresh without re-adding the loader
                existing.layer = entry.layer();
                continue;
            }
            // The old loader goes before the new one is added, so one portal never holds two
            // loaders for this player.
            if (existing != null) {
                ImmPtlChunkTracking.removePerPlayerAdditionalChunkLoader(player, existing.loader);
            }
            ChunkLoader loader = new ChunkLoader(portal.getDestDim(), center.x, center.z, radius);
            ImmPtlChunkTracking.addPerPlayerAdditionalChunkLoader(player, loader);
            pins.put(entry.portalId(), new Pin(loader, now, entry.layer()));
        }

        // Budgets run after every entry is merged, so new and refreshed pins compete on equal
        // terms.
        enforceBudgets(player, pins);
    }

    private static void enforceBudgets(ServerPlayer player, Map<UUID, Pin> pins) {
        if (pins.size() <= MAX_PINS_PER_PLAYER && totalChunks(pins) <= MAX_PINNED_CHUNKS_PER_PLAYER) {
            return;
        }
        List<Map.Entry<UUID, Pin>> byExpendability = new ArrayList<>(pins.entrySet());
        // Shallowest layer first, and within a layer the newest report first; the end of the list
        // is the most expendable.
        byExpendability.sort(Comparator.<Map.Entry<UUID, Pin>>comparingInt(e -> e.getValue().layer)
            .thenComparing(e -> e.getValue().lastReportTime, Comparator.reverseOrder()));
        while (byExpendability.size() > MAX_PINS_PER_PLAYER
            || totalChunks(pins) > MAX_PINNED_CHUNKS_PER_PLAYER) {
            // The last remaining pin is never shed, even if it alone exceeds the chunk budget.
            if (byExpendability.size() <= 1) {
                break;
            }
            // Removing from pins as well lets the next totalChunks call see the reduced total.
            Map.Entry<UUID, Pin> shed = byExpendability.remove(byExpendability.size() - 1);
            ImmPtlChunkTracking.removePerPlayerAdditionalChunkLoader(player, shed.getValue().loader);
            pins.remove(shed.getKey());
        }
    }

    private static int totalChunks(Map<UUID, Pin> pins) {
        Set<Long> distinct = new HashSet<>();
        int total = 0;
        for (Pin pin : pins.values()) {
            // Portals sharing destination chunk, radius and dimension yield the same key, so their
            // chunks count once; loaders that only overlap still count in full.
            long key = ((long) pin.loader.x() << 40) ^ ((long) pin.loader.z() << 16) ^ (pin.loader.radius() << 8) ^ pin.loader.dimension().location().hashCode();
            if (distinct.add(key)) {
                total += pin.loader.getChunkNum();
            }
        }
        return total;
    }

    private static void sweep(MinecraftServer server) {
        long now = server.overworld().getGameTime(); // same clock as handleReport
        PINS.entrySet().removeIf(playerEntry -> {
            ServerPlayer player = server.getPlayerList().getPlayer(playerEntry.getKey());
            if (player == null) {
                // No player object exists to remove loaders against, so only the bookkeeping is
                // dropped.
                return true; // player is no longer on the server
            }
            playerEntry.getValue().entrySet().removeIf(pinEntry -> {
                Pin pin = pinEntry.getValue();
                // Strictly greater: a pin refreshed at tick t survives a sweep at t+300 and goes
                // on the first sweep after it.
                boolean expired = now - pin.lastReportTime > KEEP_TICKS;
                if (expired) {
                    ImmPtlChunkTracking.removePerPlayerAdditionalChunkLoader(player, pin.loader);
                }
                return expired;
            });
            return playerEntry.getValue().isEmpty();
        });
    }

    /** True if any live pin for this player covers the chunk, i.e. the chunk lies in the pin's
     *  dimension within the loader's square radius. */
    public static boolean isChunkPinnedFor(ServerPlayer player, ResourceKey<Level> dimension,
                                           int chunkX, int chunkZ) {
        Map<UUID, Pin> pins = PINS.get(player.getUUID());
        if (pins == null) {
            return false;
        }
        for (Pin pin : pins.values()) {
            ChunkLoader loader = pin.loader;
            if (loader.dimension() == dimension
                && Math.max(Math.abs(chunkX - loader.x()), Math.abs(chunkZ - loader.z())) <= loader.radius()) {
                return true;
            }
        }
        return false;
    }

    private static Portal resolvePortal(ServerLevel level, UUID portalId) {
        // Ordinary portals are level entities; global portals fall through to the storage scan
        // below.
        Entity entity = level.getEntity(portalId);
        if (entity instanceof Portal portal) {
            return portal;
        }
        // Global portals are not level entities; look them up by UUID.
        for (Portal global : GlobalPortalStorage.getGlobalPortals(level)) {
            if (portalId.equals(global.getUUID())) {
                return global;
            }
        }
        return null;
    }
}
