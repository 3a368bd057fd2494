package dev.welratia.sable.transit;

import dev.welratia.WelraTiaConfig;
import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * The collision cut of a hull in a doorway: while it straddles a portal, the real hull collides
 * only with its blocks on the near side of the portal plane and its ghost only with those on the
 * far side. With {@link WelraTiaConfig#sideArmsStayReal()} the blocks outside the portal's area
 * (the side arms) stay solid on the real hull only; otherwise the plane splits everything.
 */
public final class SubLevelPhysicsCut {

    /** How one hull of a straddle is cut: judged by the real hull's pose against the portal. */
    private record Cut(ServerSubLevel real, Portal portal, boolean ghost, boolean sideArmsStayReal) {
    }

    /** Real and ghost hull ids to their cut. */
    private static final Map<UUID, Cut> CUTS = new HashMap<>();

    private SubLevelPhysicsCut() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener((final ServerTickEvent.Post event) -> update());
    }

    private static void update() {
        final boolean stayReal = WelraTiaConfig.sideArmsStayReal();
        final Map<UUID, Cut> previous = new HashMap<>(CUTS);
        CUTS.clear();
        for (final SubLevelGhostBodies.Straddle straddle : SubLevelGhostBodies.straddles()) {
            CUTS.put(straddle.real().getUniqueId(), new Cut(straddle.real(), straddle.portal(), false, stayReal));
            CUTS.put(straddle.ghost().getUniqueId(), new Cut(straddle.real(), straddle.portal(), true, stayReal));
            if (!previous.containsKey(straddle.real().getUniqueId())) {
                ImmersivePortalsSablePatch.LOGGER.info(ImmersivePortalsSablePatch.LOG_PREFIX
                                + "physics cut on for hull {} and ghost {} at portal {} ({}).",
                        straddle.real().getUniqueId(), straddle.ghost().getUniqueId(), straddle.portal().getUUID(),
                        stayReal ? "STAY_REAL" : "SPLIT_AT_PLANE");
            }
        }
    }

    /** Whether the block at {@code localPos} of this hull (real or ghost) collides; true when it is not cut. */
    static boolean collides(final SubLevel hull, final BlockPos localPos) {
        final Cut cut = CUTS.get(hull.getUniqueId());
        if (cut == null) {
            return true;
        }
        final Vector3d c = cut.real().logicalPose().transformPosition(
                new Vector3d(localPos.getX() + 0.5, localPos.getY() + 0.5, localPos.getZ() + 0.5), new Vector3d());
        final Vec3 center = new Vec3(c.x, c.y, c.z);
        final boolean nearSide = SubLevelPortalTransit.side(cut.portal(), center) > 0;
        final boolean sideArm = cut.sideArmsStayReal() && !SubLevelPortalTransit.inArea(cut.portal(), center);
        return cut.ghost() ? !nearSide && !sideArm : nearSide || sideArm;
    }
}
