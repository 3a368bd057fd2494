// Stand-in for Minecraft's LevelChunkSection (not the real class): a 16x16x16 section, a view of its level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final LevelAccessor blocks;
    private final BlockPos origin;

    LevelChunkSection(LevelAccessor blocks, int x, int y, int z) {
        this.blocks = blocks;
        this.origin = new BlockPos(x, y, z);
    }

    public BlockState getBlockState(int x, int y, int z) {
        return this.blocks.getBlockState(new BlockPos(this.origin.getX() + x, this.origin.getY() + y, this.origin.getZ() + z));
    }
}
