// Stand-in for Immersive Portals' CHelper (not the real class): client-side portal helpers.
package qouteall.imm_ptl.core;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

public class CHelper {
    public static Stream<Portal> getClientNearbyPortals(double range) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null) return Stream.empty();
        Vec3 pos = player.position();
        Stream<Portal> entities = StreamSupport.stream(level.entitiesForRendering().spliterator(), false)
            .filter(e -> e instanceof Portal).map(e -> (Portal) e);
        return Stream.concat(GlobalPortalStorage.getGlobalPortals(level).stream(), entities)
            .filter(p -> p.getOriginPos().distanceTo(pos) < range);
    }
}
