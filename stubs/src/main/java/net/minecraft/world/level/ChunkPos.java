// Stand-in for Minecraft's ChunkPos (not the real class): a chunk column position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public static long asLong(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public static int getX(long chunkPos) {
        return (int) (chunkPos & 0xFFFFFFFFL);
    }

    public static int getZ(long chunkPos) {
        return (int) (chunkPos >>> 32 & 0xFFFFFFFFL);
    }

    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos c && x == c.x && z == c.z;
    }

    @Override
    public int hashCode() {
        // Plain 31 * x + z here, not Minecraft's mixed hash, so hash-set iteration order can
        // differ.
        return 31 * x + z;
    }
}
