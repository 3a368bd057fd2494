/*
 * Uses the Passes helpers to run code as if inside a portal view of another level, and checks two
 * things for Iron's Spells 'n Spellbooks. Fog colour should come from the FogManager of the level
 * being viewed. Falling-block debris should be drawn only in the pass where it was queued. The
 * lastDrawn field is read back after each globalrender to count what was drawn.
 */
package dev.welratia.ironsspellbooks;

import static dev.welratia.core.render.Passes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.redspace.ironsspellbooks.api.util.FogManager;
import io.redspace.ironsspellbooks.particle.FallingBlockParticle;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class IronsSpellsPortalTest {
    @Test
    void portalViewGetsItsWorldsSpellFogAndDrawsOnlyTheDebrisQueuedInIt() {
        var home = level("minecraft:overworld");
        var nether = level("minecraft:the_nether");
        main(home, Vec3.ZERO);
        set(call(FogManager.class, "getManagerFor", nether.dimension()), "color", new Vector3f(1, 0, 0));
        var portalFog = new ViewportEvent.ComputeFogColor(null, 1, 0.5F, 0.5F, 0.5F);
        var portal = portal();
        through(portal, nether, Vec3.ZERO, () -> FogManager.fog(portalFog));
        // Red 1 comes from the nether's (1, 0, 0), not from the event's starting 0.5.
        assertEquals(1, portalFog.getRed());
        var playersFog = new ViewportEvent.ComputeFogColor(null, 1, 0.5F, 0.5F, 0.5F);
        FogManager.fog(playersFog);
        // Outside the portal pass the fog stays at its starting value.
        assertEquals(0.5F, playersFog.getRed());

        var afterEntities = stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES);
        var camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        var debris = new FallingBlockParticle();
        FallingBlockParticle.globalrender(afterEntities);
        // One render is queued from the main view and two inside this portal's pass.
        debris.render(null, camera, 1);
        through(portal, nether, Vec3.ZERO, () -> {
            debris.render(null, camera, 1);
            debris.render(null, camera, 1);
        });
        // A second, different portal into the same level draws none of the queued debris.
        through(portal(), nether, Vec3.ZERO, () -> FallingBlockParticle.globalrender(afterEntities));
        assertEquals(0, get(FallingBlockParticle.class, "lastDrawn"));
        through(portal, nether, Vec3.ZERO, () -> FallingBlockParticle.globalrender(afterEntities));
        // This portal draws the two renders queued inside its pass; the main view then draws the
        // one queued there.
        assertEquals(2, get(FallingBlockParticle.class, "lastDrawn"));
        FallingBlockParticle.globalrender(afterEntities);
        assertEquals(1, get(FallingBlockParticle.class, "lastDrawn"));
    }
}
