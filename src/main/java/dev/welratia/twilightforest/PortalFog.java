package dev.welratia.twilightforest;

import dev.welratia.core.render.PassLevel;
import dev.welratia.core.render.PerPortalValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.ViewportEvent;

import twilightforest.client.TwilightForestRenderInfo;
import twilightforest.init.TFBiomes;

/**
 * Applies Twilight Forest's fog distances for whichever Twilight Forest dimension the current pass draws,
 * including dimensions seen through portals. In the spooky forest the far plane is halved; terrain fog then
 * starts at 0.75 of that far plane and sky fog at 0.
 *
 * Far and near planes are eased per view ({@link PerPortalValue} for the far plane, {@link NearPlane} for the
 * near plane), so each portal view keeps its own transition. Sky and terrain fog are latched per dimension
 * before they override the event.
 */
public final class PortalFog {

    /** Easing factor when the near plane moves outward (slower) or inward (faster). */
    private static final float NEAR_PUSHING_OUT = 0.5f;
    /**
     * Multiplied by EASING these give a step factor of 0.0015 outward and 0.006 inward.
     */
    private static final float NEAR_PULLING_IN = 2.0f;

    /** Per-step easing rate for far and near planes. */
    private static final float EASING = 0.003f;

    /** Spooky forest far-plane factor. */
    private static final float SPOOKY_FAR = 0.5f;

    /**
     * Per-view eased near plane. Each view's value moves toward its latest sampled target on every
     * {@link #advance} step; views not sampled for {@link #STALE_FRAMES} steps are dropped.
     */
    private static final class NearPlane {

        /**
         * Counted in advance calls, which happen on main-pass fog events.
         */
        private static final int STALE_FRAMES = 60;

        private static final class Entry {
            private float target;
            private float value;
            private int idleFrames;
            private boolean seeded;
        }

        private final Map<String, Entry> byView = new HashMap<>();

        /** Records this view's target near plane; the first sample also seeds the value. */
        void sample(float target) {
            Entry entry = this.byView.computeIfAbsent(PerPortalValue.currentKey(), key -> new Entry());
            entry.target = target;
            entry.idleFrames = 0;
            // Seeding with the first target keeps a new view from easing up from 0.
            if (!entry.seeded) {
                entry.seeded = true;
                entry.value = target;
            }
        }

        /** Steps every tracked view's value toward its target. */
        void advance() {
            Iterator<Entry> it = this.byView.values().iterator();
            while (it.hasNext()) {
                Entry entry = it.next();
                // The stale check comes first, so dropped views are not eased; a later sample
                // recreates them seeded.
                if (++entry.idleFrames > STALE_FRAMES) {
                    it.remove();
                    continue;
                }
                // A value below its target means the near plane is moving outward. Example: value
                // 10, target 20 gives 10.015 after one step.
                float pullSpeed = EASING * (entry.value < entry.target ? NEAR_PUSHING_OUT : NEAR_PULLING_IN);
                entry.value = Mth.lerp(pullSpeed, entry.value, entry.target);
            }
        }

        /** The eased value for this view, or {@code fallback} if it has not been sampled. */
        float get(float fallback) {
            Entry entry = this.byView.get(PerPortalValue.currentKey());
            // Views dropped as stale fall back the same way as views never sampled.
            return entry != null && entry.seeded ? entry.value : fallback;
        }

        void reset() {
            this.byView.clear();
        }
    }

    private static final PerPortalValue SKY_FAR = new PerPortalValue(EASING);
    private static final float SPOOKY_TERRAIN_NEAR = 0.75f;

    private static final PerPortalValue TERRAIN_FAR = new PerPortalValue(EASING);
    private static final NearPlane SKY_NEAR = new NearPlane();
    private static final NearPlane TERRAIN_NEAR = new NearPlane();

    /** Dimensions whose sky fog, respectively terrain fog, has latched. */
    private static final Set<ResourceKey<Level>> SKY_LATCHED = new HashSet<>();
    private static final Set<ResourceKey<Level>> TERRAIN_LATCHED = new HashSet<>();

    private PortalFog() {}

    /** Whether a dimension's sky or terrain fog may override the event. */
    private enum Latch {
        /** Not available yet; leave the event alone. */
        NOT_READY,
        /** Just latched; seed the eased values only. */
        JUST_LATCHED,
        /** Already latched; override the event. */
        READY
    }

    /**
     * A dimension returns JUST_LATCHED once and READY afterwards, until onLevelUnload removes it
     * from the set.
     */
    private static Latch latch(ClientLevel level, boolean sky, BlockPos distanceSamplePos) {
        ResourceKey<Level> dimension = level.dimension();
        Set<ResourceKey<Level>> latchSet = sky ? SKY_LATCHED : TERRAIN_LATCHED;
        if (latchSet.contains(dimension)) {
            return Latch.READY;
        }
        boolean available;
        if (sky) {
            // Sky fog waits until the chunk at the camera position is loaded.
            available = level.isLoaded(distanceSamplePos);
        } else {
            // Terrain is available once the sky has latched or the sample position is loaded.
            available = SKY_LATCHED.contains(dimension) || level.isLoaded(distanceSamplePos);
        }
        if (!available) {
            return Latch.NOT_READY;
        }
        latchSet.add(dimension);
        return Latch.JUST_LATCHED;
    }

    public static void apply(ViewportEvent.RenderFog event) {
        // Only the plain view fog (FogType.NONE) is handled; underwater, lava and powder snow keep their own.
        if (event.getType() != FogType.NONE) {
            return;
        }
        // Spectating another entity leaves the event untouched.
        if (!(Minecraft.getInstance().cameraEntity instanceof LocalPlayer)) {
            return;
        }
        // Every mode other than FOG_SKY is handled as terrain fog.
        boolean sky = event.getMode() == FogRenderer.FogMode.FOG_SKY;
        ClientLevel portalLevel = PassLevel.current();
        // Non-Twilight dimensions keep their fog but still advance on the main pass, so stale
        // views keep aging out.
        if (portalLevel != null && portalLevel.effects() instanceof TwilightForestRenderInfo) {
            BlockPos distancePos = PassLevel.cameraBlockPos();
            boolean spooky = portalLevel.getBiome(distancePos).is(TFBiomes.SPOOKY_FOREST);
            float shortenedFar = spooky ? event.getFarPlaneDistance() * SPOOKY_FAR : event.getFarPlaneDistance();
            float near;
            if (sky) {
                near = spooky ? 0.0F : event.getNearPlaneDistance();
            } else {
                // Example: far 192 in the spooky forest shortens to 96, and terrain fog starts at
                // 72.
                near = spooky ? shortenedFar * SPOOKY_TERRAIN_NEAR : event.getNearPlaneDistance();
            }
            Latch latchState = latch(portalLevel, sky, distancePos);
            if (latchState == Latch.NOT_READY) {
                return;
            }
            // The first latched event only samples and leaves the event as it is, so eased values
            // start at their targets before they are applied.
            if (latchState == Latch.JUST_LATCHED) {
                sample(sky, shortenedFar, near);
                return;
            }
            // NeoForge applies the changed fog distances only when this event is canceled.
            event.setCanceled(true);
            sample(sky, shortenedFar, near);
            // Only the main pass steps the easing, so extra portal passes in a frame do not speed
            // it up.
            if (PassLevel.isMainPass()) {
                advance(sky);
            }
            event.setFarPlaneDistance(sky
                    ? SKY_FAR.get(1.0F, shortenedFar)
                    : TERRAIN_FAR.get(1.0F, shortenedFar));
            event.setNearPlaneDistance(sky
                    ? SKY_NEAR.get(near)
                    : TERRAIN_NEAR.get(near));
        } else if (PassLevel.isMainPass()) {
            advance(sky);
        }
    }

    private static void sample(boolean sky, float shortenedFar, float near) {
        if (sky) {
            SKY_FAR.sample(shortenedFar);
            SKY_NEAR.sample(near);
        } else {
            TERRAIN_FAR.sample(shortenedFar);
            TERRAIN_NEAR.sample(near);
        }
    }

    /** Steps the eased sky or terrain values once; called on main-pass fog events only. */
    private static void advance(boolean sky) {
        if (sky) {
            SKY_FAR.tick();
            SKY_NEAR.advance();
        } else {
            TERRAIN_FAR.tick();
            TERRAIN_NEAR.advance();
        }
    }

    /** Forgets the unloaded dimension's latches and resets all eased values. */
    public static void onLevelUnload(LevelAccessor level) {
        // Latches are dropped only for the unloaded dimension; the eased values are keyed by view,
        // not by dimension, so all of them reset.
        if (level instanceof Level unloaded) {
            SKY_LATCHED.remove(unloaded.dimension());
            TERRAIN_LATCHED.remove(unloaded.dimension());
        }
        reset();
    }

    /**
     * Latches are kept here; only onLevelUnload clears them, one dimension at a time.
     */
    public static void reset() {
        SKY_FAR.reset();
        TERRAIN_FAR.reset();
        SKY_NEAR.reset();
        TERRAIN_NEAR.reset();
    }
}
