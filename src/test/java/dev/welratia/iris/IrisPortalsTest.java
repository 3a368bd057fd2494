/*
 * Checks two parts of Immersive Portals' Iris compatibility rendering. The first test checks that
 * the composite before hand rendering runs only once a portal is present, using -1 in
 * lastRenderedPortalCount as a marker. The second test checks that a secondary framebuffer copies
 * the stencil setting of the main render target.
 */
package dev.welratia.iris;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welratia.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.compat.iris_compatibility.IrisCompatibilityPortalRenderer;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.SecondaryFrameBuffer;

class IrisPortalsTest {
    @Test
    void theIrisCompositeIsSkippedWhileNoPortalIsNear() {
        TestHost.boot();
        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel level = new ClientLevel(Level.OVERWORLD);
        minecraft.level = level;
        minecraft.player = new LocalPlayer(level, null);
        try {
            final IrisCompatibilityPortalRenderer renderer = new IrisCompatibilityPortalRenderer();
            // -1 is a marker; if it is still there after the call, the composite did not run.
            renderer.lastRenderedPortalCount = -1;
            renderer.onBeforeHandRendering(new Matrix4f());
            assertEquals(-1, renderer.lastRenderedPortalCount);
            final Portal portal = new Portal(Portal.ENTITY_TYPE, level);
            portal.dimensionTo = Level.NETHER;
            portal.destination = new Vec3(0, 64, 0);
            portal.setOrientation(new Vec3(1, 0, 0), new Vec3(0, 1, 0));
            portal.width = portal.height = 2;
            // Once the portal entity is added to the level, the next call renders it.
            level.addEntity(portal);
            renderer.onBeforeHandRendering(new Matrix4f());
            assertEquals(1, renderer.lastRenderedPortalCount);
        } finally {
            // Only the player is cleared, so the level set above stays on the client for later
            // tests.
            minecraft.player = null;
        }
    }

    @Test
    void theSecondaryFramebufferTakesAStencilOnlyWhenTheMainTargetHasOne() {
        TestHost.boot();
        final SecondaryFrameBuffer without = new SecondaryFrameBuffer();
        // Prepared before the main target has a stencil, so this buffer is expected to have none.
        without.prepare();
        assertFalse(without.fb.isStencilEnabled());
        // The stencil is enabled on the main target before the second buffer is made, which is why
        // that buffer gets one.
        Minecraft.getInstance().getMainRenderTarget().enableStencil();
        final SecondaryFrameBuffer with = new SecondaryFrameBuffer();
        with.prepare();
        assertTrue(with.fb.isStencilEnabled());
    }
}
