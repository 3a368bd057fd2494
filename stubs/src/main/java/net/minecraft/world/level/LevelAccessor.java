// Stand-in for Minecraft's LevelAccessor (not the real class): read/write access to a level (block reads only).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor {
    BlockState getBlockState(BlockPos pos);
}
