// Stand-in for Immersive Portals' ChunkLoader (not the real class): a square of chunks to keep loaded.
package qouteall.imm_ptl.core.chunk_loading;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record ChunkLoader(ResourceKey<Level> dimension, int x, int z, int radius) {
    public int getChunkNum() {
        return (radius * 2 + 1) * (radius * 2 + 1);
    }
}
