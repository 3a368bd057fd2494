// Stand-in for Immersive Portals' GlobalPortalStorage (not the real class): per-level list of global (non-entity) portals.
package qouteall.imm_ptl.core.portal.global_portals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

import qouteall.imm_ptl.core.portal.Portal;

public class GlobalPortalStorage {
    private static final Map<Level, GlobalPortalStorage> storages = new WeakHashMap<>();

    public final List<Portal> data = new ArrayList<>();

    public static GlobalPortalStorage get(Level world) {
        return storages.computeIfAbsent(world, w -> new GlobalPortalStorage());
    }

    public static List<Portal> getGlobalPortals(Level world) {
        return get(world).data;
    }
}
