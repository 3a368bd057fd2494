// Stand-in for Minecraft's BlockState (not the real class): one state of a block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    public boolean is(Block block) {
        return getBlock() == block;
    }

    public boolean isAir() {
        return getBlock() == Blocks.AIR;
    }

    private final Block owner;

    public BlockState(Block owner) {
        this.owner = owner;
    }

    public Block getBlock() {
        return owner;
    }
}
