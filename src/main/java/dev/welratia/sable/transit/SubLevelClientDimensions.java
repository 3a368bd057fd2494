package dev.welratia.sable.transit;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import qouteall.imm_ptl.core.ClientWorldLoader;

/**
 * Client-side record of which dimension each sub-level lives in, filled from the dimension record
 * and anchor seed payloads, and the set of client levels a sub-level may be found in.
 */
public final class SubLevelClientDimensions {

    private static final Map<UUID, ResourceKey<Level>> DIMENSIONS = new ConcurrentHashMap<>();

    private SubLevelClientDimensions() {
    }

    /**
     * Notes the dimension the server reported for a sub-level.
     */
    public static void record(final UUID subLevelId, final ResourceKey<Level> dimension) {
        DIMENSIONS.put(subLevelId, dimension);
    }

    /**
     * @return the last dimension reported for a sub-level, or {@code null}
     */
    public static ResourceKey<Level> dimensionOf(final UUID subLevelId) {
        return DIMENSIONS.get(subLevelId);
    }

    /**
     * @return {@code level} followed by every other client level Immersive Portals has loaded
     */
    public static List<Level> loadedLevelsAround(final ClientLevel level) {
        final List<Level> levels = new ArrayList<>();
        levels.add(level);
        if (ClientWorldLoader.getIsInitialized()) {
            for (final ClientLevel other : ClientWorldLoader.getClientWorlds()) {
                if (other != null && other != level) {
                    levels.add(other);
                }
            }
        }
        return levels;
    }

    /**
     * Finds a present sub-level in the loaded levels around {@code around}.
     *
     * @return the sub-level, or {@code null} when no loaded level holds it
     */
    public static ClientSubLevel find(final ClientLevel around, final UUID subLevelId) {
        for (final Level level : loadedLevelsAround(around)) {
            if (SubLevelContainer.getContainer(level) instanceof final ClientSubLevelContainer container
                    && container.getSubLevel(subLevelId) instanceof final ClientSubLevel subLevel
                    && !subLevel.isRemoved()) {
                return subLevel;
            }
        }
        return null;
    }
}
