/*
 * Boots the mod and checks two things: Mixin's audit loads every target without error, and the
 * submarine pocket fog sets a water fog start in the player's main pass but not in a portal pass.
 * The fog test sets a static flag on the submarine fog handler and clears it in a finally block,
 * so other tests see it off.
 */
package dev.welratia;

import static dev.welratia.core.render.Passes.*;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.maxenonyme.createsubmarine.submarine.client.SubmarineFogHandler;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.FogRenderer.FogMode;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

class MixinAuditTest {

    /** Mixin's audit force-loads every target class still unloaded; a mixin or required injection point that
     *  does not apply makes its target fail to load. */
    @Test
    void everyMixinAppliesToItsStandInTarget() {
        TestHost.boot();
        assertDoesNotThrow(() -> MixinEnvironment.getCurrentEnvironment().audit());
    }

    @Test
    void submarinePocketFogIsWaterInTheMainPassOnly() {
        main(level("minecraft:overworld"), Vec3.ZERO);
        final Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        set(SubmarineFogHandler.class, "inSubmergedPocket", true);
        try {
            // With a far distance of 200 and the pocket flag on, the main pass must get a fog
            // start of -8.
            FogRenderer.setupFog(camera, FogMode.FOG_TERRAIN, 200, false, 1);
            assertEquals(-8, RenderSystem.getShaderFogStart());
            // The same call inside a portal pass into the nether must keep the ordinary start of
            // 180, not the pocket's -8.
            through(portal(), level("minecraft:the_nether"), Vec3.ZERO,
                    () -> FogRenderer.setupFog(camera, FogMode.FOG_TERRAIN, 200, false, 1));
            assertEquals(180, RenderSystem.getShaderFogStart());
        } finally {
            set(SubmarineFogHandler.class, "inSubmergedPocket", false);
        }
    }
}
