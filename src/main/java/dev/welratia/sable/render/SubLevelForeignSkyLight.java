package dev.welratia.sable.render;

import dev.welratia.sable.ImmersivePortalsSablePatch;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.lighting.LevelLightEngine;

/**
 * Sky light for sub-levels baked outside the player's level: how to find the light engine of the
 * block getter being baked, and which hulls had all their sections rebuilt since the last renderer
 * reload.
 */
public final class SubLevelForeignSkyLight {

    /**
     * Maps the block getter being baked to its level's light engine, or to {@code null} when it does
     * not know it. Unset ({@code null}) when no resolver applies.
     */
    public static volatile Function<BlockAndTintGetter, LevelLightEngine> bakeGetterEngineResolver;

    private static final Set<UUID> FULLY_RECOMPILED = ConcurrentHashMap.newKeySet();

    private SubLevelForeignSkyLight() {
    }

    /**
     * Notes a hull whose sections were all rebuilt.
     */
    public static void noteFullRecompile(final UUID subLevelId) {
        FULLY_RECOMPILED.add(subLevelId);
    }

    /**
     * Forgets every noted hull: after a renderer reload nothing is rebuilt yet.
     */
    public static void onRendererReload() {
        final int forgotten = FULLY_RECOMPILED.size();
        FULLY_RECOMPILED.clear();
        ImmersivePortalsSablePatch.LOGGER.info(
                ImmersivePortalsSablePatch.LOG_PREFIX + "renderer reload: forgot {} fully recompiled hull(s).", forgotten);
    }
}
