/*
 * Checks a portal pass whose camera sits inside the clouds at y 160. It must read its own cloud
 * envelopment of 1 and draw no in-cloud motes, while the player's main view keeps an envelopment
 * of 0.
 */
package dev.welratia.bettersimpleclouds;

import static dev.welratia.core.render.Passes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.bettersimpleclouds.immersion.CloudEnvelopment;
import dev.bettersimpleclouds.immersion.InCloudImmersionPatch;
import dev.nonamecrackers2.simpleclouds.client.renderer.WorldEffects;

import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class BetterSimpleCloudsPortalTest {
    @Test
    void portalViewInsideTheCloudsReadsItsOwnEnvelopmentAndDrawsNoMotes() {
        main(level("minecraft:overworld"), Vec3.ZERO);
        var player = new CloudEnvelopment();
        var motes = new InCloudImmersionPatch(player);
        var effects = new WorldEffects();
        through(portal(), level("minecraft:the_nether"), new Vec3(0, 160, 0), () -> {
            // Rendering the post effects from y 160 inside the pass is what samples the
            // envelopment for this view.
            effects.renderPost(new Matrix4f(), 1, 0, 160, 0, 0);
            assertEquals(1, player.envelopment(1));
            motes.onRenderStage(stage(RenderLevelStageEvent.Stage.AFTER_WEATHER));
        });
        assertEquals(0, get(motes, "motesDrawn"));
        assertEquals(0, player.envelopment(1));
    }
}
