// Stand-in for Minecraft's Blocks (not the real class): the vanilla block instances.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    public static final Block STONE = new Block(BlockBehaviour.Properties.of());
    public static final Block SAND = new Block(BlockBehaviour.Properties.of());
    public static final Block GRASS_BLOCK = new Block(BlockBehaviour.Properties.of());
    public static final Block WATER = new Block(BlockBehaviour.Properties.of());
    public static final Block AIR = new Block(BlockBehaviour.Properties.of());
}
