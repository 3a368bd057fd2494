/*
 * Checks that Simple Clouds treats a portal pass as its own render pass. The pass is not primary,
 * has its own cull frustum and storminess, and keeps cloud faces that a culling frustum would
 * drop. When it ends, the main pass's frustum and storminess come back. The static helpers from
 * Passes set up the main view, run a portal pass with through(), and write PortalCloudState's
 * fields.
 */
package dev.welratia.simpleclouds;

import static dev.welratia.core.render.Passes.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.nonamecrackers2.simpleclouds.client.compat.SimpleCloudsCompatHelper;
import dev.nonamecrackers2.simpleclouds.client.mesh.generator.CloudMeshGenerator;
import dev.nonamecrackers2.simpleclouds.client.renderer.SimpleCloudsRenderer;
import dev.nonamecrackers2.simpleclouds.client.renderer.WorldEffects;
import dev.nonamecrackers2.simpleclouds.mixin.MixinFrustumAccessor;
import dev.welratia.simpleclouds.mixin.SimpleCloudsRendererFieldsAccessor;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class SimpleCloudsPortalTest {
    /**
     * A frustum that reports every cube as outside, so any face kept must come from the
     * portal-pass rule and not from visibility.
     */
    static class Culled extends Frustum implements MixinFrustumAccessor {
        Culled() {
            super(new Matrix4f(), new Matrix4f());
        }

        public boolean simpleclouds$cubeInFrustum(double a, double b, double c, double d, double e, double f) {
            return false;
        }
    }

    @Test
    void portalPassIsSecondaryHasItsOwnStorminessKeepsCloudFacesAndGivesTheMainPassStateBack() {
        main(level("minecraft:overworld"), Vec3.ZERO);
        var generator = new CloudMeshGenerator(false);
        var culled = new Culled();
        // No portal rendered yet (as at game start): culled as usual.
        set(PortalCloudState.class, "lastPortalPassNanos", Long.MIN_VALUE);
        assertFalse(generator.shouldAddFace(culled, true, 0, 0, 0, 1, 1, 1));
        assertFalse(generator.shouldAddFace(culled, false, 0, 0, 0, 1, 1, 1));
        SimpleCloudsRenderer.initialize(generator, null);
        var renderer = SimpleCloudsRenderer.getOptionalInstance().get();
        var fields = (SimpleCloudsRendererFieldsAccessor) renderer;
        var effects = new WorldEffects();
        var m = new Matrix4f();
        renderer.renderBeforeLevel(m, m, 1, 0, 0, 0);
        // The main pass's frustum is kept so its return after the portal pass can be checked.
        var mainFrustum = fields.mic$getCullFrustum();
        assertTrue(SimpleCloudsCompatHelper.isPrimaryPass());

        through(portal(), level("minecraft:the_nether"), Vec3.ZERO, () -> {
            assertFalse(SimpleCloudsCompatHelper.isPrimaryPass());
            renderer.renderBeforeLevel(m, m, 1, 5, 5, 5);
            assertNotSame(mainFrustum, fields.mic$getCullFrustum());
            // Inside the pass faces are kept even though Culled rejects every cube.
            assertTrue(generator.shouldAddFace(culled, true, 0, 0, 0, 1, 1, 1));
            effects.renderPost(m, 1, 5, 5, 5, 1);
            assertEquals(1, effects.getStorminessSmoothed(1));
            // The cloud stage needs GL (none here); the main pass's state comes back all the same.
            assertThrows(LinkageError.class, () -> renderer.renderAfterLevel(m, m, 1, 5, 5, 5));
        });
        assertSame(mainFrustum, fields.mic$getCullFrustum());
        // Storminess reads 1 inside the nether pass but 0 for the main pass afterwards and for an
        // end pass, so the portal pass's value does not leak out.
        assertEquals(0, effects.getStorminessSmoothed(1));
        through(portal(), level("minecraft:the_end"), Vec3.ZERO, () -> assertEquals(0, effects.getStorminessSmoothed(1)));
    }
}
