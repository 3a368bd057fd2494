// Stand-in for Distant Horizons' DhClientLevel (not the real class): the LOD level of one client level, ticked each client tick.
package com.seibel.distanthorizons.core.level;

import com.seibel.distanthorizons.common.wrappers.minecraft.MinecraftClientWrapper;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

public class DhClientLevel {
    private final IClientLevelWrapper clientLevelWrapper;
    private long tickCount;
    private DhBlockPos quadtreeCenter;

    public DhClientLevel(IClientLevelWrapper clientLevelWrapper) {
        this.clientLevelWrapper = clientLevelWrapper;
    }

    public void clientTick() {
        if (this.clientLevelWrapper.getWrappedMcObject() != null) {
            this.tickCount++;
            // DH ticks the level's LOD quadtree about the player's position
            this.quadtreeCenter = MinecraftClientWrapper.INSTANCE.getPlayerBlockPos();
        }
    }

    public IClientLevelWrapper getClientLevelWrapper() {
        return this.clientLevelWrapper;
    }
}
