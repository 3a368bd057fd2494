/*
 * Checks by reflection that each class named in a table can be loaded and exposes each listed
 * member name, then logs one line: an info line with the count of members checked, or a warning
 * with the count and list of what is missing. Members are matched by name only, with parameter
 * types ignored, and classes are loaded without being initialized.
 */
package dev.welratia.sable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Common-setup check that the Sable and Immersive Portals classes and members this patch calls can
 * be reached; logs one line: all present, or what is missing.
 */
public final class ImmersivePortalsSableSanityCheck {

    /**
     * Each row is a fully qualified class name followed by the member names to look for in it.
     */
    private static final String[][] MEMBERS = {
            {"dev.ryanhcode.sable.Sable", "HELPER"},
            {"dev.ryanhcode.sable.ActiveSableCompanion", "getContaining"},
            {"dev.ryanhcode.sable.api.sublevel.SubLevelContainer",
                    "getContainer", "getAllSubLevels", "getSubLevel", "allocateNewSubLevel", "removeSubLevel"},
            {"dev.ryanhcode.sable.sublevel.SubLevel",
                    "logicalPose", "getPlot", "getUniqueId", "isRemoved", "getLevel", "updateBoundingBox"},
            {"dev.ryanhcode.sable.sublevel.ServerSubLevel", "getTrackingPlayers"},
            {"dev.ryanhcode.sable.sublevel.plot.LevelPlot", "getEmbeddedLevelAccessor", "getBoundingBox", "setBoundingBox"},
            {"dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor", "getBlockState", "setBlock"},
            {"dev.ryanhcode.sable.companion.math.Pose3dc", "position", "orientation", "transformPosition"},
            {"qouteall.imm_ptl.core.McHelper", "findEntitiesByBox"},
            {"qouteall.imm_ptl.core.portal.Portal",
                    "getOriginPos", "getDestPos", "getDestDim", "getNormal", "getContentDirection", "getAxisW",
                    "getAxisH", "getWidth", "getHeight", "transformPoint", "getRotationD", "isPortalValid",
                    "getDistanceToNearestPointInPortal"},
    };

    private ImmersivePortalsSableSanityCheck() {
    }

    public static void run() {
        final List<String> missing = new ArrayList<>();
        int checked = 0;
        for (final String[] entry : MEMBERS) {
            try {
                // Passing false for initialize keeps the class's static initializers from running.
                // A failure to load lands in the catch, which records the row once with the
                // exception's simple name, for example "qouteall.imm_ptl.core.McHelper
                // (ClassNotFoundException)". Members that were not yet reached in that row are
                // then never counted in checked.
                final Class<?> type = Class.forName(entry[0], false, ImmersivePortalsSableSanityCheck.class.getClassLoader());
                for (int i = 1; i < entry.length; i++) {
                    final String name = entry[i];
                    checked++;
                    // getMethods and getFields list only public members, inherited ones included,
                    // so a name counts as present if either a public method or a public field
                    // bears it.
                    if (Arrays.stream(type.getMethods()).noneMatch(m -> m.getName().equals(name))
                            && Arrays.stream(type.getFields()).noneMatch(f -> f.getName().equals(name))) {
                        missing.add(entry[0] + "#" + name);
                    }
                }
            } catch (final Throwable t) {
                missing.add(entry[0] + " (" + t.getClass().getSimpleName() + ")");
            }
        }
        if (missing.isEmpty()) {
            ImmersivePortalsSablePatch.EVENTS.info(ImmersivePortalsSablePatch.LOG_PREFIX
                    + "sanity check: all {} Sable / Immersive Portals members this patch calls are present.", checked);
        } else {
            ImmersivePortalsSablePatch.EVENTS.warn(ImmersivePortalsSablePatch.LOG_PREFIX
                    + "sanity check: missing {} - the parts that call them will not work: {}", missing.size(), missing);
        }
    }
}
