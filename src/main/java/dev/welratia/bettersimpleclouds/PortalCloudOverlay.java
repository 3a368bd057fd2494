/*
 * Draws a translucent overlay on portal surfaces at the AFTER_WEATHER stage. onRenderStage
 * collects portal entities and the level's global portals, then filters them. It turns each
 * portal's envelopment into an alpha through smoothstep and batches camera-relative quads into one
 * lazily started buffer. The quads are drawn in a single call, with blend, depth writes, culling
 * and the clip plane adjusted around it.
 */
package dev.welratia.bettersimpleclouds;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.bettersimpleclouds.core.BetterSimpleCloudsConfig;
import dev.welratia.simpleclouds.PortalCloudState;
import dev.nonamecrackers2.simpleclouds.client.renderer.SimpleCloudsRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

import qouteall.imm_ptl.core.portal.Mirror;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

/**
 * Draws a translucent cloud-colored quad over the surface of every nearby portal (mirrors excluded) the camera is in front of. Opacity ramps
 * with the portal's envelopment factor from {@link PortalEnvelopment}: thin cloud = no fog, enveloped = a nearly opaque surface.
 */
public final class PortalCloudOverlay {
    /**
     * Envelopment below RAMP_START gives alpha 0, and envelopment above RAMP_END gives MAX_ALPHA;
     * for example 0.425 sits halfway, so smoothstep returns 0.5 and alpha is 0.465.
     */
    private static final float RAMP_START = 0.20F;
    private static final float RAMP_END = 0.65F;
    private static final float MAX_ALPHA = 0.93F;
    /**
     * Compared against squared distance, so the cutoff is 1024 blocks from the portal origin
     * without a square root.
     */
    private static final double MAX_DISTANCE = 1024.0;
    private static final double PLANE_NUDGE = 0.02;

    public static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        if (PortalCloudState.isVivecraftLoaded()) return;
        if (!BetterSimpleCloudsConfig.inCloudEnabled() || !BetterSimpleCloudsConfig.inCloudFogEnabled()) return;

        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        SimpleCloudsRenderer renderer = SimpleCloudsRenderer.getOptionalInstance().orElse(null);
        if (renderer == null) return;

        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().getPosition();

        List<Portal> portals = new ArrayList<>();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity instanceof Portal portal) portals.add(portal);
        }
        portals.addAll(GlobalPortalStorage.getGlobalPortals(level));
        if (portals.isEmpty()) return;

        // Only indices 0 to 2 are used, as RGB; alpha comes from envelopment instead.
        float[] cloud = renderer.getCloudColor(pt);
        Matrix4f pose = event.getPoseStack().last().pose();
        // Started only when the first portal passes every filter, so a frame with no visible
        // portal never begins a Tesselator buffer and returns at the null check below.
        BufferBuilder buffer = null;

        for (Portal portal : portals) {
            if (portal instanceof Mirror) continue;
            if (portal.isRemoved()) continue;
            if (!portal.isInFrontOfPortal(camera)) continue;
            if (portal.getOriginPos().distanceToSqr(camera) > MAX_DISTANCE * MAX_DISTANCE) continue; // too far away

            float alpha = smoothstep(RAMP_START, RAMP_END, PortalEnvelopment.envelopmentFor(portal.getUUID(), pt)) * MAX_ALPHA;
            // Envelopment at or below RAMP_START yields exactly 0, so faint portals add no
            // vertices.
            if (alpha < 0.01F) continue;
            if (buffer == null) buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

            // Nudged along the portal normal so the quad never z-fights the portal surface.
            Vec3 center = portal.getOriginPos().add(portal.getNormal().scale(PLANE_NUDGE)).subtract(camera);
            // Half extents along the portal's width and height axes; the corners are the center
            // plus or minus each of them.
            Vec3 halfW = portal.getAxisW().scale(portal.getWidth() / 2.0);
            Vec3 halfH = portal.getAxisH().scale(portal.getHeight() / 2.0);
            quad(buffer, pose, center, halfW, halfH, cloud[0], cloud[1], cloud[2], alpha);
        }

        if (buffer == null) return;
        MeshData mesh = buffer.build();
        if (mesh == null) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        // With depth test on and writes off, the overlay is hidden by nearer geometry but does not
        // block what is drawn after it.
        RenderSystem.depthMask(false);
        // Culling off, so the quad shows regardless of its vertex winding relative to the camera.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // The GL_CLIP_DISTANCE0 plane may still be enabled here; disable it for the draw and restore it after.
        boolean clipWasEnabled = GL11.glIsEnabled(GL30.GL_CLIP_DISTANCE0);
        if (clipWasEnabled) GL11.glDisable(GL30.GL_CLIP_DISTANCE0);
        try {
            BufferUploader.drawWithShader(mesh);
        } finally {
            if (clipWasEnabled) GL11.glEnable(GL30.GL_CLIP_DISTANCE0);
            // Restores fixed values (cull on, depth writes on, blend off) rather than the prior
            // ones, even if the draw throws.
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
        }
    }

    /**
     * Corners go around the rectangle in order (-W-H, +W-H, +W+H, -W+H), so in QUADS mode adjacent
     * vertices share edges.
     */
    private static void quad(BufferBuilder buffer, Matrix4f pose, Vec3 center, Vec3 halfW, Vec3 halfH,
                             float r, float g, float b, float a) {
        vertex(buffer, pose, center.subtract(halfW).subtract(halfH), r, g, b, a);
        vertex(buffer, pose, center.add(halfW).subtract(halfH), r, g, b, a);
        vertex(buffer, pose, center.add(halfW).add(halfH), r, g, b, a);
        vertex(buffer, pose, center.subtract(halfW).add(halfH), r, g, b, a);
    }

    private static void vertex(BufferBuilder buffer, Matrix4f pose, Vec3 cameraRelative, float r, float g, float b, float a) {
        // Positions stay camera-relative, which keeps the float casts small; pose transforms them.
        buffer.addVertex(pose, (float) cameraRelative.x, (float) cameraRelative.y, (float) cameraRelative.z).setColor(r, g, b, a);
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        // Hermite curve 3t^2 - 2t^3 over t clamped to 0..1; for example t = 0.5 gives 0.5 and t =
        // 0.25 gives 0.15625.
        float t = Mth.clamp((x - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    private PortalCloudOverlay() {}
}
