// Stand-in for Minecraft's ChunkAccess (not the real class): a chunk column of a level's blocks, in 16-high sections.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;

public class ChunkAccess {
    private final ChunkPos chunkPos;
    private final LevelAccessor blocks;
    private final int minSection;
    private final Map<Integer, LevelChunkSection> sections = new HashMap<>();

    public ChunkAccess(ChunkPos chunkPos, LevelAccessor blocks, int minSection) {
        this.chunkPos = chunkPos;
        this.blocks = blocks;
        this.minSection = minSection;
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - this.minSection;
    }

    /**
     * Any index yields a section here, while Minecraft's fixed array throws for indexes outside
     * it.
     */
    public LevelChunkSection getSection(int index) {
        return this.sections.computeIfAbsent(index, i -> new LevelChunkSection(this.blocks,
                this.chunkPos.x << 4, (i + this.minSection) << 4, this.chunkPos.z << 4));
    }
}
