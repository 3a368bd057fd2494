// Stand-in for Minecraft's Level (not the real class): a dimension's world with its blocks and clock.
package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Holder;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    /**
     * This stub fixes the range to -64 through 319 for every dimension, while Minecraft takes it
     * from the level's dimension type.
     */
    public int getMinSection() {
        return -64 >> 4;
    }

    public int getMaxSection() {
        return ((320 - 1) >> 4) + 1;
    }

    protected float oRainLevel;
    protected float rainLevel;

    public float getRainLevel(float delta) {
        return net.minecraft.util.Mth.lerp(delta, this.oRainLevel, this.rainLevel);
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public int getHeight(Heightmap.Types heightmapType, int x, int z) {
        for (int y = 319; y >= -64; y--) {
            if (heightmapType.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return -64;
    }

    private static final Holder<Biome> UNSET_BIOME = Holder.direct(new Biome());
    private final Map<BlockPos, Holder<Biome>> biomes = new HashMap<>();
    private final RegistryAccess registryAccess = RegistryAccess.EMPTY;

    public Holder<Biome> getBiome(BlockPos pos) {
        return biomes.getOrDefault(new BlockPos(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2), UNSET_BIOME);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public static final ResourceKey<Level> OVERWORLD =
        ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

    public static final ResourceKey<Level> NETHER =
        ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected long gameTime;
    private final Map<BlockPos, BlockState> blockStates = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public MinecraftServer getServer() {
        return null;
    }

    /**
     * This stub checks only the height range, unlike Minecraft, which asks whether the chunk
     * holding pos is loaded.
     */
    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= -64 && pos.getY() < 320;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blockStates.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * This stub ignores flags, so no neighbour updates or client notifications follow, unlike
     * Minecraft.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) {
            return false;
        }
        blockStates.put(pos, state);
        return true;
    }
}
