// Stand-in for Distant Horizons' AbstractImmersivePortalsAccessorCommon (not the real class): the player's actual level and position saved before Immersive Portals swaps them.
package com.seibel.distanthorizons.common.wrappers.modAccessor;

import com.seibel.distanthorizons.common.wrappers.world.ClientLevelWrapper;
import com.seibel.distanthorizons.core.pos.DhChunkPos;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos;
import com.seibel.distanthorizons.core.util.math.DhVec3d;
import com.seibel.distanthorizons.core.wrapperInterfaces.modAccessor.AbstractImmersivePortalsAccessor;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class AbstractImmersivePortalsAccessorCommon extends AbstractImmersivePortalsAccessor {
    public static volatile ClientLevel actualLevel;
    public static volatile DhBlockPos actualBlockPos;
    public static volatile DhChunkPos actualChunkPos;
    public static volatile DhVec3d actualCameraPos;

    public DhBlockPos getActualPlayerBlockPos() {
        return actualBlockPos;
    }

    public DhChunkPos getActualPlayerChunkPos() {
        return actualChunkPos;
    }

    public IClientLevelWrapper getActualClientLevelWrapper() {
        return ClientLevelWrapper.getWrapper(actualLevel, false);
    }

    public DhVec3d getActualCameraPos() {
        return actualCameraPos;
    }
}
