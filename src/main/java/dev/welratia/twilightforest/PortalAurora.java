package dev.welratia.twilightforest;

import dev.welratia.core.render.PassLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import twilightforest.config.TFConfig;
import twilightforest.util.HolderMatcher;

/**
 * Per-dimension Twilight Forest aurora counters for secondary render passes. Each pass samples whether the
 * pass camera stands in a configured aurora biome of the dimension being drawn; {@link #tick} then ramps the
 * counter by +/-1 per tick, clamped to 0..{@link #MAX}, and the pass reads its own dimension's counter instead
 * of the player's.
 */
public final class PortalAurora {

    /**
     * Counter ceiling; at +1 per tick a counter climbs from 0 to 60 in 60 ticks.
     */
    private static final int MAX = 60;

    /** Entries that have not been sampled for this many ticks are dropped. */
    private static final int STALE_TICKS = 200;

    private static final HolderMatcher MATCHER = new HolderMatcher();

    /**
     * lastAurora is the counter as it was before the latest tick.
     */
    private static final class Entry {
        private int aurora;
        private int lastAurora;
        private boolean inAuroraBiome;
        private boolean configured;
        private int idleTicks;
    }

    /** Keyed by the dimension being drawn. */
    private static final Map<ResourceKey<Level>, Entry> BY_DIMENSION = new HashMap<>();

    private PortalAurora() {}

    /**
     * Records whether the pass camera is in a configured aurora biome of the dimension being drawn. A no-op
     * outside secondary passes.
     */
    public static void sample() {
        if (!PassLevel.isSecondaryPass()) {
            return;
        }
        ClientLevel portalLevel = PassLevel.current();
        if (portalLevel == null) {
            return;
        }
        BlockPos at = PassLevel.cameraBlockPos();
        // Sampling resets the idle count, which keeps this dimension from being dropped by tick.
        Entry entry = BY_DIMENSION.computeIfAbsent(portalLevel.dimension(), k -> new Entry());
        entry.idleTicks = 0;
        List<Holder<Biome>> validBiomes = TFConfig.getValidAuroraBiomes(portalLevel.registryAccess());
        // An empty biome list turns aurora off for this dimension; tick then pins the counter to
        // 0.
        entry.configured = !validBiomes.isEmpty();
        if (!entry.configured) {
            entry.inAuroraBiome = false;
            return;
        }
        Holder<Biome> portalBiome = portalLevel.getBiome(at);
        boolean inAuroraBiome = false;
        for (Holder<Biome> biome : validBiomes) {
            if (MATCHER.match(biome, portalBiome)) {
                inAuroraBiome = true;
                break;
            }
        }
        entry.inAuroraBiome = inAuroraBiome;
    }

    /**
     * Advances every tracked dimension one client tick, unless the game is paused: +/-1 per tick, clamped
     * 0..60, or 0 when no aurora biomes are configured.
     */
    public static void tick() {
        // Paused ticks neither ramp nor age entries, so a pause never drops a dimension.
        if (Minecraft.getInstance().isPaused()) {
            return;
        }
        Iterator<Entry> iterator = BY_DIMENSION.values().iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            // Incremented before the check, so an entry survives 200 unsampled ticks and is
            // dropped on the 201st.
            if (++entry.idleTicks > STALE_TICKS) {
                iterator.remove();
                continue;
            }
            // Saved before the update, so lastAurora trails aurora by one tick, including the
            // forced 0.
            entry.lastAurora = entry.aurora;
            if (!entry.configured) {
                entry.aurora = 0;
                continue;
            }
            // Example: 59 in an aurora biome becomes 60 and stays there; 0 outside one stays 0.
            entry.aurora = Mth.clamp(entry.aurora + (entry.inAuroraBiome ? 1 : -1), 0, MAX);
        }
    }

    /** The drawn dimension's aurora on a secondary pass, otherwise {@code playersValue}. */
    public static int aurora(int playersValue) {
        Entry entry = passEntry();
        return entry == null ? playersValue : entry.aurora;
    }

    /** The drawn dimension's previous-tick aurora on a secondary pass, otherwise {@code playersValue}. */
    public static int lastAurora(int playersValue) {
        Entry entry = passEntry();
        return entry == null ? playersValue : entry.lastAurora;
    }

    private static Entry passEntry() {
        if (!PassLevel.isSecondaryPass()) {
            return null;
        }
        ClientLevel level = PassLevel.current();
        // Creates the entry on read, so a pass that has not sampled yet gets 0 instead of the
        // player's value.
        return level == null ? null : BY_DIMENSION.computeIfAbsent(level.dimension(), k -> new Entry());
    }

    /** Forgets every dimension's aurora counter. */
    public static void reset() {
        BY_DIMENSION.clear();
    }
}
