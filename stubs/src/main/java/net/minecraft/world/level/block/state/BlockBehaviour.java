// Stand-in for Minecraft's BlockBehaviour (not the real class): the base of blocks, with their build properties.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    public BlockBehaviour(BlockBehaviour.Properties properties) {
    }

    public static class Properties {
        public static BlockBehaviour.Properties of() {
            return new BlockBehaviour.Properties();
        }
    }
}
