/*
 * Checks how the Distant Horizons and Immersive Portals bridge behaves, first in a separate run
 * with both mods and then in-process against a pushed portal layer. The second test records a
 * portal camera while a layer is pushed, then checks that a later LOD tick of the level centres
 * its quadtree on that recorded position. Static state on the accessor class, the Minecraft
 * singleton and the config option is set here and put back in finally blocks so later tests see
 * the defaults.
 */
package dev.welratia.dh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seibel.distanthorizons.common.wrappers.modAccessor.AbstractImmersivePortalsAccessorCommon;
import com.seibel.distanthorizons.common.wrappers.world.ClientLevelWrapper;
import com.seibel.distanthorizons.core.level.DhClientLevel;
import com.seibel.distanthorizons.core.pos.DhChunkPos;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos;

import dev.welratia.TestHost;
import dev.welratia.WelraTiaConfig;
import dev.welratia.core.render.Passes;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.RenderStates;

class DhPortalsTest {
    @Test
    void withDistantHorizonsAndImmersivePortalsTheBridgeStartsAndSwitchesToTheCompatibilityRenderer() throws Exception {
        // runChild is given the mod list and the self-test environment variable, and returns the
        // run's output; each assertion looks for one expected log line and prints the whole log if
        // it fails.
        final String log = TestHost.runChild("imm_ptl,distanthorizons", List.of(),
                Map.of("WELRATIA_DH_PORTAL_SELF_TEST", "on"), "dev.welratia.host.Start", "1");
        assertTrue(log.contains("patch 'Distant Horizons x Immersive Portals' -> ACTIVE"), log);
        assertTrue(log.contains("switched Immersive Portals to its compatibility (framebuffer) portal renderer so Distant Horizons"), log);
        assertTrue(log.contains("DH portal self-test] ARMED"), log);
    }

    @Test
    void inAPortalPassDistantHorizonsSeesNoLiveLevelAndThePortalCamera() {
        // The statics set below (client level, original camera, the accessor's saved level and
        // block) are what the accessor falls back to outside a portal pass.
        TestHost.boot();
        final ClientLevel level = new ClientLevel(Level.OVERWORLD);
        Minecraft.getInstance().level = level;
        RenderStates.originalCamera = new Camera();
        AbstractImmersivePortalsAccessorCommon.actualLevel = level;
        final DhBlockPos saved = new DhBlockPos(1, 2, 3);
        AbstractImmersivePortalsAccessorCommon.actualBlockPos = saved;
        // An empty anonymous subclass is enough because the methods under test are all inherited.
        final AbstractImmersivePortalsAccessorCommon accessor = new AbstractImmersivePortalsAccessorCommon() {};
        final Portal portal = new Portal(Portal.ENTITY_TYPE, level);
        portal.destination = new Vec3(100.5, 70, -40.5);
        // While this layer is pushed, the accessor has to answer for the portal view rather than
        // the player's view.
        PortalRendering.pushPortalLayer(portal);
        try {
            assertNull(accessor.getActualClientLevelWrapper());
            assertNull(accessor.getActualCameraPos());
            assertFalse(accessor.isRenderingPortal());
            final DhBlockPos block = accessor.getActualPlayerBlockPos();
            // The destination (100.5, 70, -40.5) floors to block (100, 70, -41).
            assertEquals(List.of(100, 70, -41), List.of(block.x, block.y, block.z));
            final DhChunkPos chunk = accessor.getActualPlayerChunkPos();
            // The chunk is the block shifted right by 4: 100 >> 4 = 6 and -41 >> 4 = -3.
            assertEquals(List.of(6, -3), List.of(chunk.x, chunk.z));
            // With the option off, the same pushed layer is reported as a portal render, and the
            // accessor returns the live level wrapper and the saved block position instead.
            WelraTiaConfig.DISTANT_HORIZONS_IN_PORTAL_VIEWS.set(false);
            assertTrue(accessor.isRenderingPortal());
            assertNotNull(accessor.getActualClientLevelWrapper());
            assertSame(saved, accessor.getActualPlayerBlockPos());
        } finally {
            WelraTiaConfig.DISTANT_HORIZONS_IN_PORTAL_VIEWS.set(true);
            PortalRendering.popPortalLayer();
        }
        // The level's LOD tick, its player elsewhere: DH's player position is the portal camera recorded for it.
        final DhClientLevel lod = new DhClientLevel(ClientLevelWrapper.getWrapper(level, false));
        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;
        // The player is swapped for one in the nether, so the tick cannot take a matching position
        // from the live player.
        mc.player = new LocalPlayer(new ClientLevel(Level.NETHER), null);
        try {
            lod.clientTick();
        } finally {
            mc.player = player;
        }
        // Even though the layer was popped, the centre matches the portal camera block (100, 70,
        // -41) worked out above.
        final DhBlockPos centre = (DhBlockPos) Passes.get(lod, "quadtreeCenter");
        assertEquals(List.of(100, 70, -41), List.of(centre.x, centre.y, centre.z));
    }
}
