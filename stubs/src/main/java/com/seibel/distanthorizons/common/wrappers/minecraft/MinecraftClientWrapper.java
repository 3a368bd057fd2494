// Stand-in for Distant Horizons' MinecraftClientWrapper (not the real class): DH's view of the client; the player's
// position comes through DH's Immersive Portals accessor when Immersive Portals is loaded.
package com.seibel.distanthorizons.common.wrappers.minecraft;

import com.seibel.distanthorizons.common.wrappers.modAccessor.AbstractImmersivePortalsAccessorCommon;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.neoforged.fml.loading.LoadingModList;

public class MinecraftClientWrapper {
    public static final MinecraftClientWrapper INSTANCE = new MinecraftClientWrapper();

    private static final AbstractImmersivePortalsAccessorCommon IMMERSIVE_PORTALS =
        LoadingModList.get().getModFileById("imm_ptl") != null ? new AbstractImmersivePortalsAccessorCommon() {} : null;

    public DhBlockPos getPlayerBlockPos() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return new DhBlockPos(0, 0, 0);
        }
        if (IMMERSIVE_PORTALS != null) {
            DhBlockPos pos = IMMERSIVE_PORTALS.getActualPlayerBlockPos();
            if (pos != null) {
                return pos;
            }
        }
        BlockPos playerPos = player.blockPosition();
        return new DhBlockPos(playerPos.getX(), playerPos.getY(), playerPos.getZ());
    }
}
