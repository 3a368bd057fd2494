/*
 * Checks that Cinematic Zoom's active state scales mouse turning and stops view bobbing, and that
 * WelraTia's config can soften or turn off each effect. The test swaps a fresh player in as both
 * player and camera entity, moves the mouse through a new handler, and runs the private `bobView`
 * by reflection. It restores the zoom state, the config values and the original entities in
 * `finally`.
 */
package dev.welratia.zoom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.kubepixel.cinematiczoom.ZoomManager;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.welratia.TestHost;
import dev.welratia.WelraTiaConfig;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class ZoomMixinsTest {

    private static float turn(Minecraft mc) {
        final float before = mc.player.getYRot();
        final MouseHandler mouse = new MouseHandler(mc);
        // A 10-unit horizontal move; the yaw change is divided by 1.5 so an unzoomed turn reads
        // 1.0.
        mouse.onMove(0L, 10.0, 0.0);
        mouse.handleAccumulatedMovement();
        return (mc.player.getYRot() - before) / 1.5F;
    }

    private static boolean bobs(Minecraft mc) throws Exception {
        // `bobView` is private, so it is called by reflection at partial tick 0.
        final Method bobView = GameRenderer.class.getDeclaredMethod("bobView", PoseStack.class, float.class);
        bobView.setAccessible(true);
        final PoseStack pose = new PoseStack();
        bobView.invoke(mc.gameRenderer, pose, 0.0F);
        // Bobbing counts as applied when the pose matrix is no longer the identity.
        return !pose.last().pose().equals(new Matrix4f());
    }

    @Test
    void zoomScalesTheMouseTurnAndStopsBobbing() throws Exception {
        TestHost.boot();
        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;
        final var camera = mc.cameraEntity;
        final LocalPlayer me = new LocalPlayer(new ClientLevel(Level.OVERWORLD), new ClientPacketListener());
        // Nonzero `bob` and walk distance make `bobView` apply a transform.
        me.bob = 1.0F;
        me.walkDist = me.walkDistO = 0.25F;
        mc.player = me;
        mc.cameraEntity = me;
        // The FOV factor the zoom applies once active.
        ZoomManager.currentFovMul = 0.25;
        try {
            assertEquals(1.0F, turn(mc), 1e-4F);
            assertEquals(true, bobs(mc));
            ZoomManager.zoomActive = true;
            // With zoom on, the turn shrinks by the FOV factor to 0.25 and bobbing stops.
            assertEquals(0.25F, turn(mc), 1e-4F);
            assertEquals(false, bobs(mc));
            WelraTiaConfig.ZOOM_LOOK_STRENGTH.set(0.5);
            // At look strength 0.5 the zoomed turn reads 0.5.
            assertEquals(0.5F, turn(mc), 1e-4F);
            WelraTiaConfig.SCALE_LOOK_WITH_ZOOM.set(false);
            WelraTiaConfig.STEADY_ZOOM_VIEW.set(false);
            // With both options off, the zoomed turn is back to 1.0 and bobbing returns.
            assertEquals(1.0F, turn(mc), 1e-4F);
            assertEquals(true, bobs(mc));
        } finally {
            WelraTiaConfig.ZOOM_LOOK_STRENGTH.set(1.0);
            WelraTiaConfig.SCALE_LOOK_WITH_ZOOM.set(true);
            WelraTiaConfig.STEADY_ZOOM_VIEW.set(true);
            ZoomManager.zoomActive = false;
            ZoomManager.currentFovMul = 1.0;
            mc.player = player;
            mc.cameraEntity = camera;
        }
    }
}
