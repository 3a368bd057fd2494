// Stand-in for Sable's EmbeddedPlotLevelAccessor (not the real class): block access to a plot, (0, 0, 0) at its center.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class EmbeddedPlotLevelAccessor implements LevelAccessor {
    private final LevelPlot plot;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<ChunkPos, ChunkAccess> chunks = new HashMap<>();

    public EmbeddedPlotLevelAccessor(LevelPlot plot) {
        this.plot = plot;
    }

    public BlockState getBlockState(BlockPos pos) {
        return this.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * The flags argument is ignored in this stub, so no neighbour updates or client notifications
     * follow a change, unlike Minecraft's Level.setBlock, which acts on these flags.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
        if (getBlockState(key).getBlock() != state.getBlock()) {
            // a new block drops the old block entity and, when it has one, starts a fresh one
            this.blockEntities.remove(key);
            if (state.getBlock() instanceof EntityBlock block) this.blockEntities.put(key, block.newBlockEntity(key, state));
        }
        if (state.isAir()) {
            this.blocks.remove(key);
            return true;
        }
        this.blocks.put(key, state);
        BoundingBox3i b = this.plot.localBounds;
        this.plot.localBounds = b == null ? new BoundingBox3i(key.getX(), key.getY(), key.getZ(), key.getX(), key.getY(), key.getZ())
                : new BoundingBox3i(Math.min(b.minX, key.getX()), Math.min(b.minY, key.getY()), Math.min(b.minZ, key.getZ()),
                Math.max(b.maxX, key.getX()), Math.max(b.maxY, key.getY()), Math.max(b.maxZ, key.getZ()));
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return this.blockEntities.get(pos);
    }

    public ChunkAccess getChunk(int x, int z) {
        return this.chunks.computeIfAbsent(new ChunkPos(x, z),
                pos -> new ChunkAccess(pos, this, this.plot.getSubLevel().getLevel().getMinSection()));
    }
}
