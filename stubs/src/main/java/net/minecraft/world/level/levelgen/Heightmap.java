// Stand-in for Minecraft's Heightmap (not the real class): the kinds of per-column top-block heights.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING(state -> !state.isAir()),
        MOTION_BLOCKING_NO_LEAVES(state -> !state.isAir());

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
