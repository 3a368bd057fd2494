/*
 * Before a player changes dimension through vanilla code, removes the player from Immersive
 * Portals' chunk and entity trackers, provided the server's CustomPortalGenManager is already set.
 */
package dev.welratia.dimensions;

import net.minecraft.server.level.ServerPlayer;

import qouteall.imm_ptl.core.IPPerServerInfo;
import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;
import qouteall.imm_ptl.core.portal.custom_portal_gen.CustomPortalGenManager;

public final class VanillaCrossingCleanup {

    private VanillaCrossingCleanup() {}

    public static void onBeforeVanillaDimensionChange(ServerPlayer player) {
        CustomPortalGenManager customPortalGen =
                IPPerServerInfo.of(player.server).customPortalGenManager;

        // While there is no manager yet, the trackers are left untouched.
        if (customPortalGen == null) {
            return;
        }

        ImmPtlChunkTracking.removePlayerFromChunkTrackersAndEntityTrackers(player);
    }
}
