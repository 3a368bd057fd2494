// Stand-in for Minecraft's BlockEntity (not the real class): extra data attached to a block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected final BlockPos worldPosition;

    /**
     * The type and state are dropped and the position is kept as given, whereas Minecraft stores
     * all three and makes the position immutable.
     */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.worldPosition = pos;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }
}
