package dev.welratia.sable.transit;

import dev.welratia.WelraTiaConfig;
import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * The collision cut of a hull in a doorway: while it straddles a portal, the real hull collides
 * only with its blocks on the near side of the portal plane and its ghost only with those on the
 * far side. With {@link WelraTiaConfig#sideArmsStayReal()} the blocks outside the portal's area
 * (the side arms) stay solid on the real hull only; otherwise the plane splits everything. The
 * physics pipeline of each hull's level is told its cut blocks are air, and their own state again
 * when they collide once more.
 */
public final class SubLevelPhysicsCut {

    /** How one hull of a straddle is cut: judged by the real hull's pose against the portal. */
    private record Cut(ServerSubLevel real, Portal portal, boolean ghost, boolean sideArmsStayReal) {
    }

    /** Real and ghost hull ids to their cut. */
    private static final Map<UUID, Cut> CUTS = new HashMap<>();
    /** Real and ghost hulls to their blocks that their level's physics holds as air. */
    private static final Map<ServerSubLevel, Set<BlockPos>> CUT_BLOCKS = new HashMap<>();

    private SubLevelPhysicsCut() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener((final ServerTickEvent.Post event) -> update());
    }

    private static void update() {
        final boolean stayReal = WelraTiaConfig.sideArmsStayReal();
        final Map<UUID, Cut> previous = new HashMap<>(CUTS);
        final Map<ServerSubLevel, Set<BlockPos>> wasCut = new HashMap<>(CUT_BLOCKS);
        CUTS.clear();
        CUT_BLOCKS.clear();
        for (final SubLevelGhostBodies.Straddle straddle : SubLevelGhostBodies.straddles()) {
            CUTS.put(straddle.real().getUniqueId(), new Cut(straddle.real(), straddle.portal(), false, stayReal));
            CUTS.put(straddle.ghost().getUniqueId(), new Cut(straddle.real(), straddle.portal(), true, stayReal));
            cutBlocks(straddle.real(), wasCut);
            cutBlocks(straddle.ghost(), wasCut);
            if (!previous.containsKey(straddle.real().getUniqueId())) {
                ImmersivePortalsSablePatch.LOGGER.info(ImmersivePortalsSablePatch.LOG_PREFIX
                                + "physics cut on for hull {} and ghost {} at portal {} ({}).",
                        straddle.real().getUniqueId(), straddle.ghost().getUniqueId(), straddle.portal().getUUID(),
                        stayReal ? "STAY_REAL" : "SPLIT_AT_PLANE");
            }
        }
        // hulls no longer cut (moved out, crossed or removed) get their blocks' real state back
        wasCut.forEach((hull, blocks) -> blocks.forEach(pos -> report(hull, pos, true)));
    }

    /** Reports the blocks of this hull that stop or start colliding, and keeps those now cut. */
    private static void cutBlocks(final ServerSubLevel hull, final Map<ServerSubLevel, Set<BlockPos>> wasCut) {
        final Set<BlockPos> was = wasCut.getOrDefault(hull, Set.of());
        wasCut.remove(hull);
        final Set<BlockPos> cut = new HashSet<>();
        final BoundingBox3ic b = hull.getPlot().getBoundingBox();
        final EmbeddedPlotLevelAccessor blocks = hull.getPlot().getEmbeddedLevelAccessor();
        for (int x = b.minX(); x <= b.maxX(); x++) {
            for (int y = b.minY(); y <= b.maxY(); y++) {
                for (int z = b.minZ(); z <= b.maxZ(); z++) {
                    final BlockPos pos = new BlockPos(x, y, z);
                    if (!blocks.getBlockState(pos).isAir() && !collides(hull, pos)) {
                        cut.add(pos);
                        if (!was.contains(pos)) {
                            report(hull, pos, false);
                        }
                    }
                }
            }
        }
        for (final BlockPos pos : was) {
            if (!cut.contains(pos)) {
                report(hull, pos, true);
            }
        }
        CUT_BLOCKS.put(hull, cut);
    }

    /** Tells the physics pipeline of the hull's level that its block at {@code pos} turned to air, or back. */
    private static void report(final ServerSubLevel hull, final BlockPos pos, final boolean solid) {
        final EmbeddedPlotLevelAccessor blocks = hull.getPlot().getEmbeddedLevelAccessor();
        final BlockState state = blocks.getBlockState(pos);
        final BlockState air = Blocks.AIR.defaultBlockState();
        final ChunkAccess chunk = blocks.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        ((ServerSubLevelContainer) SubLevelContainer.getContainer(hull.getLevel())).physicsSystem().getPipeline()
                .handleBlockChange(SectionPos.of(pos), chunk.getSection(chunk.getSectionIndex(pos.getY())),
                        pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, solid ? air : state, solid ? state : air);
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
