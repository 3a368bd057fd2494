// Stand-in for Immersive Portals' IPPerServerInfo (not the real class): Immersive Portals state attached to a server.
package qouteall.imm_ptl.core;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

import qouteall.imm_ptl.core.portal.custom_portal_gen.CustomPortalGenManager;

public class IPPerServerInfo {
    private static final Map<MinecraftServer, IPPerServerInfo> infos = new WeakHashMap<>();

    public CustomPortalGenManager customPortalGenManager;

    public static IPPerServerInfo of(MinecraftServer server) {
        return infos.computeIfAbsent(server, s -> new IPPerServerInfo());
    }
}
