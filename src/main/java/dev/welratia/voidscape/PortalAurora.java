package dev.welratia.voidscape;

import dev.welratia.core.render.PassLevel;
import dev.welratia.core.render.PerPortalValue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

import tamaized.voidscape.registry.ModBiomes;

/**
 * The Thunderlands aurora's amplitude inside portal views. It follows the biome at the camera position of
 * the level the current pass renders: {@code THUNDER_FOREST} and {@code THUNDERSPIRES} turn the aurora on,
 * any other biome turns it off, and the change is eased per tick.
 */
public final class PortalAurora {

    /** The amplitude of a fully-on aurora. */
    private static final float FULL = 60f;
    /** Per-tick easing factor towards the sampled target. */
    private static final float EASING = 0.05f;
    /** Below this the aurora is treated as off. */
    private static final float VISIBLE_FLOOR = 0.5f;

    /**
     * One eased amplitude shared by portal views: sample sets the target, tick advances the ease
     * by EASING, get interpolates.
     */
    private static final PerPortalValue COUNT = new PerPortalValue(EASING);

    /**
     * The amplitude the current portal view should draw with, or NaN when this view has no portal aurora
     * (the player's own aurora then applies normally).
     */
    private static float armedCount = Float.NaN;

    private PortalAurora() {}

    /**
     * Samples the aurora target for the current pass's level and arms it when it is visible.
     *
     * @return the aurora amplitude (0 = off)
     */
    public static float sampleAndArm(final ModBiomes biomes, final float partialTick) {
        // Cleared first, so every early return and every invisible result leaves the view disarmed
        // and the player's aurora applies.
        armedCount = Float.NaN;
        final ClientLevel level = PassLevel.current();
        if (level == null || biomes == null) return 0f;

        final Holder<Biome> biome = level.getBiome(PassLevel.cameraBlockPos());
        final boolean aurora = biome.is(biomes.THUNDER_FOREST) || biome.is(biomes.THUNDERSPIRES);
        COUNT.sample(aurora ? FULL : 0f);

        final float count = COUNT.get(partialTick, 0f);
        // While fading from 60 towards 0 the last amplitudes under 0.5 count as off and are not
        // armed, so the draw is skipped instead of drawing a near-invisible aurora.
        if (count < VISIBLE_FLOOR) return 0f;
        armedCount = count;
        return count;
    }

    /** Disarms the portal aurora (for passes that are not portal views). */
    public static void disarm() {
        armedCount = Float.NaN;
    }

    public static boolean isArmed() {
        return !Float.isNaN(armedCount);
    }

    public static float armedCount() {
        return armedCount;
    }

    /** Called once per client tick; advances the ease. */
    public static void tick() {
        COUNT.tick();
    }

    /** Drops all state. */
    public static void reset() {
        COUNT.reset();
        // Disarming here also drops an amplitude armed by a pass that was in progress.
        disarm();
    }
}
