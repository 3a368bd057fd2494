/*
 * Tests several client-side hull behaviours on levels built with SableClientScene. These are
 * SubLevelStraddle.findStraddledPortal's choice of portal, the compiling of hulls in loaded levels
 * other than the current one, rebuilds after a Sodium reload or level switch, and the sky light
 * resolver. Render progress is read from Flaky's build counter or from how many sections are
 * compiled.
 */
package dev.welratia.sable.render;

import static dev.welratia.sable.SableClientScene.hull;
import static dev.welratia.sable.SableClientScene.level;
import static dev.welratia.sable.SableClientScene.portal;
import static dev.welratia.sable.SableClientScene.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;
import dev.welratia.host.Start;
import dev.welratia.sable.SableClientScene.Flaky;
import dev.welratia.sable.transit.SubLevelPortalTeleportPayload;

import java.util.List;
import java.util.UUID;

import net.caffeinemc.mods.sodium.client.gl.device.RenderDevice;
import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.world.LevelSlice;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher.CompiledSection;
import net.minecraft.world.level.BlockAndTintGetter;

import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.portal.Portal;

class SubLevelStraddleClientTest {

    /**
     * Counts sections whose compiled state has left UNCOMPILED; the hull's render data must be the
     * vanilla chunked kind.
     */
    private static long compiled(Flaky hull) {
        return ((VanillaChunkedSubLevelRenderData) hull.getRenderData()).allRenderSections().stream()
                .filter(section -> section.compiled.get() != CompiledSection.UNCOMPILED).count();
    }

    /**
     * The portal spans x -2..2 in the plane z = 0. through covers z -1..1 and cuts that plane,
     * while clear covers z 0.5..2.5 and stays on one side.
     */
    @Test
    void aHullHalfThroughAPortalStraddlesItAndOneClearOfItDoesNot() {
        final ClientLevel level = level(false);
        final Portal portal = portal(level, 0, 0, false);
        final Flaky through = hull(level, -1, 63, -1, 2, 2, 2);
        assertSame(portal, SubLevelStraddle.findStraddledPortal(through, through.logicalPose()));
        final Flaky clear = hull(level, -1, 63, 0.5, 2, 2, 2);
        assertNull(SubLevelStraddle.findStraddledPortal(clear, clear.logicalPose()));
    }

    @Test
    void straddleNeedsTheCutInsideThePortalAreaFollowsTheOrientationAndPicksTheNearestPortal() {
        final ClientLevel level = level(false);
        final Portal behind = portal(level, 0, 0.5, true), front = portal(level, 0, 0, true);
        // Cuts both planes, nearer to the one at z = 0.
        final Flaky through = hull(level, -1, 63, -1, 2, 2, 2);
        assertSame(front, SubLevelStraddle.findStraddledPortal(through, through.logicalPose()));
        // beside covers x 5..7, past the portal's edge at x = 2, so its cut lies outside the
        // portal area.
        final Flaky beside = hull(level, 5, 63, -1, 2, 2, 2);
        assertNull(SubLevelStraddle.findStraddledPortal(beside, beside.logicalPose()));
        // A beam lying in front of both portals, then turned a quarter about y so it runs through them.
        final Flaky beam = hull(level, 0, 64, 1, 6, 1, 1);
        assertNull(SubLevelStraddle.findStraddledPortal(beam, beam.logicalPose()));
        // A turned copy is passed as the pose to test, leaving the beam's own pose unchanged.
        final Pose3d turned = new Pose3d(beam.logicalPose());
        turned.orientation().rotateY(Math.PI / 2);
        assertSame(behind, SubLevelStraddle.findStraddledPortal(beam, turned));
    }

    /**
     * Each hull is 80 blocks long, so it has 5 sections of 16. far, in a loaded level that is not
     * current, gets 3 sections compiled on the first tick and the other 2 on the second. home is
     * in the current level and handing is under a handover, so both stay at 0.
     */
    @Test
    void foreignDriverCompilesHullsOfOtherLoadedLevelsThreeSectionsACallNoneWhileAHandoverIsPending() {
        final ClientLevel mine = level(false), other = level(true);
        Minecraft.getInstance().level = mine;
        final Flaky home = hull(mine, 0, 64, 0, 80, 1, 1), far = hull(other, 0, 64, 0, 80, 1, 1),
                handing = hull(other, 0, 64, 8, 80, 1, 1);
        // Render data is built for all three hulls while handing's build still succeeds.
        List.of(home, far, handing).forEach(Flaky::updateRenderData);
        handing.fails = Integer.MAX_VALUE; // stays pending: its build keeps failing
        send(new SubLevelPortalTeleportPayload(UUID.randomUUID(), handing.getUniqueId(), UUID.randomUUID(), other.dimension()));
        Start.tickClient();
        assertEquals(List.of(0L, 3L, 0L), List.of(compiled(home), compiled(far), compiled(handing)));
        Start.tickClient();
        assertEquals(List.of(0L, 5L, 0L), List.of(compiled(home), compiled(far), compiled(handing)));
    }

    @Test
    void sodiumReloadOrLevelSwitchRebuildsEveryHullOfTheLoadedLevelsOnTheNextTick() {
        final ClientLevel mine = level(false), far = level(true), unloaded = level(false);
        Minecraft.getInstance().level = mine;
        final List<Flaky> hulls = List.of(hull(mine, 0, 64, 0, 1, 1, 1), hull(far, 0, 64, 0, 1, 1, 1),
                hull(unloaded, 0, 64, 0, 1, 1, 1));
        // setLevel and reload must each rebuild the hulls of mine and far once, on a client tick,
        // and never the hull of a level that is neither current nor loaded.
        final SodiumWorldRenderer renderer = new SodiumWorldRenderer(Minecraft.getInstance());
        RenderDevice.enterManagedCode(); // as Sodium's own callers do
        try {
            renderer.setLevel(mine);
            assertEquals(List.of(0, 0, 0), hulls.stream().map(hull -> hull.calls).toList());
            Start.tickClient();
            assertEquals(List.of(1, 1, 0), hulls.stream().map(hull -> hull.calls).toList());
            renderer.reload();
        } finally {
            RenderDevice.exitManagedCode();
        }
        Start.tickClient();
        Start.tickClient();
        assertEquals(List.of(2, 2, 0), hulls.stream().map(hull -> hull.calls).toList());
    }

    @Test
    void skyLightResolverGivesTheLightEngineOfTheBakedSlicesLevel() {
        // A LevelSlice resolves to its level's light engine; any other getter gives null.
        final ClientLevel level = level(true);
        assertSame(level.getLightEngine(), SubLevelForeignSkyLight.bakeGetterEngineResolver.apply(new LevelSlice(level)));
        assertNull(SubLevelForeignSkyLight.bakeGetterEngineResolver.apply(new BlockAndTintGetter() {}));
    }
}
