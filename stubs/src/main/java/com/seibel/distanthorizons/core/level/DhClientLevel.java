// Stand-in for Distant Horizons' DhClientLevel (not the real class): the LOD level of one client level, ticked each client tick.
package com.seibel.distanthorizons.core.level;

import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

public class DhClientLevel {
    private final IClientLevelWrapper clientLevelWrapper;
    private long tickCount;

    public DhClientLevel(IClientLevelWrapper clientLevelWrapper) {
        this.clientLevelWrapper = clientLevelWrapper;
    }

    public void clientTick() {
        if (this.clientLevelWrapper.getWrappedMcObject() != null) {
            this.tickCount++;
        }
    }

    public IClientLevelWrapper getClientLevelWrapper() {
        return this.clientLevelWrapper;
    }
}
