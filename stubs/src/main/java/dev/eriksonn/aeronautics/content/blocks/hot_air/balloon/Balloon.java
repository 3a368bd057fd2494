// Stand-in for Create Aeronautics' Balloon (not the real class): a hot-air balloon volume anchored at its controller.
package dev.eriksonn.aeronautics.content.blocks.hot_air.balloon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Balloon {
    protected final Level level;
    protected final BlockPos controllerPos;

    public Balloon(Level level, BlockPos controllerPos) {
        this.level = level;
        this.controllerPos = controllerPos;
    }

    public BlockPos getControllerPos() {
        return this.controllerPos;
    }
}
