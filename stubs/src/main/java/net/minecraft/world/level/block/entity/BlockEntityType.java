// Stand-in for Minecraft's BlockEntityType (not the real class): a kind of block entity.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
}
