// Stand-in for Distant Horizons' IClientLevelWrapper (not the real class): DH's view of a Minecraft client level.
package com.seibel.distanthorizons.core.wrapperInterfaces.world;

public interface IClientLevelWrapper {
    Object getWrappedMcObject();
}
