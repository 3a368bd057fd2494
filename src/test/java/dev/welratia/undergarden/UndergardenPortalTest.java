/*
 * Checks that Undergarden's fog handler gives its fog to a portal pass into the undergarden but
 * not to the player's own view, and that the portal animation timer moves only for the player
 * created by `main`. The same handler and the same event values are used for both views; only the
 * surrounding pass differs.
 */
package dev.welratia.undergarden;

import static dev.welratia.core.render.Passes.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer.FogMode;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.junit.jupiter.api.Test;

import quek.undergarden.block.portal.UndergardenPortalVisuals;
import quek.undergarden.event.UndergardenClientEvents;

class UndergardenPortalTest {
    @Test
    void portalIntoTheDepthsGetsTheirFogAndOnlyTheLocalPlayersPortalWobbles() {
        var home = level("minecraft:overworld");
        var player = main(home, new Vec3(0, 64, 0));
        var portalFog = new ViewportEvent.RenderFog(FogMode.FOG_TERRAIN, FogType.NONE, null, 10, 200);
        // The pass camera sits at y = -10 inside the undergarden level.
        through(portal(), level("undergarden:undergarden"), new Vec3(0, -10, 0),
                () -> UndergardenClientEvents.undergardenFog(portalFog));
        assertTrue(portalFog.isCanceled());
        assertEquals(100, portalFog.getFarPlaneDistance());
        // Undergarden fog inside the pass: far 100 and near -30.
        assertEquals(-30, portalFog.getNearPlaneDistance());
        var playersFog = new ViewportEvent.RenderFog(FogMode.FOG_TERRAIN, FogType.NONE, null, 10, 200);
        UndergardenClientEvents.undergardenFog(playersFog);
        // The same call outside any pass does not cancel the event.
        assertFalse(playersFog.isCanceled());

        set(UndergardenPortalVisuals.class, "portalAnimTime", 1F);
        // A second LocalPlayer, not the one `main` set up, leaves the timer at 1.
        UndergardenPortalVisuals.handlePortalVisuals(new LocalPlayer(home, null));
        assertEquals(1F, UndergardenPortalVisuals.getPortalAnimTime());
        UndergardenPortalVisuals.handlePortalVisuals(player);
        // The player from `main` moves the timer from 1 to 0.95.
        assertEquals(0.95F, UndergardenPortalVisuals.getPortalAnimTime(), 1e-6);
    }
}
