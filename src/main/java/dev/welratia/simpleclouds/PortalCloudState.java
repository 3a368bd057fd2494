/*
 * Holds client render state so Simple Clouds clouds and weather can be drawn inside Immersive
 * Portals secondary world passes. runCloudStage and runWeatherStage wrap a stage: on the main pass
 * or with Vivecraft loaded they just run it, otherwise they note the pass time and switch off clip
 * plane 0 around it. The cloud stage also points the target saved by captureRealMainTarget at the
 * live main target's buffers. pushPerPassState and popPerPassState save and restore the renderer's
 * fog, culling frustum and pipeline on a stack that onMainPassBegin empties.
 */
package dev.welratia.simpleclouds;

import com.mojang.blaze3d.pipeline.RenderTarget;

import dev.welratia.simpleclouds.mixin.RenderTargetIdsAccessor;
import dev.welratia.simpleclouds.mixin.SimpleCloudsRendererFieldsAccessor;
import dev.nonamecrackers2.simpleclouds.client.mesh.generator.CloudMeshGenerator;
import dev.nonamecrackers2.simpleclouds.client.renderer.SimpleCloudsRenderer;
import dev.nonamecrackers2.simpleclouds.client.renderer.pipeline.CloudsRenderPipeline;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.fml.ModList;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

public final class PortalCloudState {

    /**
     * portalsRecentlyRendered reports true for 250 ms after the last notePortalPass.
     */
    private static final long PORTAL_WINDOW_NANOS = 250_000_000L;

    private static long lastPortalPassNanos = Long.MIN_VALUE;

    private static Boolean vivecraftLoaded;

    private static RenderTarget mainViewTarget;

    private static boolean inPortalCloudStage;

    private record PassSnapshot(float fogStart, float fogEnd, Frustum cullFrustum, CloudsRenderPipeline pipeline) {
    }

    private static final Deque<PassSnapshot> PASS_STATE = new ArrayDeque<>();

    private PortalCloudState() {
    }

    public static void notePortalPass() {
        lastPortalPassNanos = System.nanoTime();
    }

    public static boolean portalsRecentlyRendered() {
        // The sentinel check is needed because nanoTime minus Long.MIN_VALUE overflows and could
        // pass the window test.
        return lastPortalPassNanos != Long.MIN_VALUE && System.nanoTime() - lastPortalPassNanos < PORTAL_WINDOW_NANOS;
    }

    public static boolean isSecondaryWorldPass() {
        return PortalRendering.isRendering() || WorldRenderInfo.isRendering();
    }

    public static boolean isVivecraftLoaded() {
        // The answer is cached only once ModList exists; before that, false is returned uncached,
        // so a later call checks again.
        if (vivecraftLoaded == null) {
            final ModList mods = ModList.get();
            if (mods == null) {
                return false;
            }
            vivecraftLoaded = mods.isLoaded("vivecraft");
        }
        return vivecraftLoaded;
    }

    public static void captureRealMainTarget() {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            // Recorded only while a level is loaded; shouldSkipMainTargetClear and runCloudStage
            // compare against it.
            mainViewTarget = mc.getMainRenderTarget();
        }
    }

    public static boolean shouldSkipMainTargetClear(final RenderTarget target) {
        return inPortalCloudStage && (target == mainViewTarget || target == Minecraft.getInstance().getMainRenderTarget());
    }

    public static void onMainPassBegin() {
        // Drops snapshots left unpopped from earlier passes so the stack cannot grow across
        // frames.
        PASS_STATE.clear();
    }

    public static void pushPerPassState(final Object renderer) {
        // With Vivecraft loaded nothing is pushed, and popPerPassState returns early too, keeping
        // the two balanced.
        if (isVivecraftLoaded()) {
            return;
        }
        final SimpleCloudsRendererFieldsAccessor fields = (SimpleCloudsRendererFieldsAccessor) renderer;
        PASS_STATE.push(new PassSnapshot(fields.mic$getFogStart(), fields.mic$getFogEnd(),
                fields.mic$getCullFrustum(), fields.mic$getRenderPipelineThisPass()));
    }

    public static void popPerPassState(final Object renderer) {
        // An empty stack makes the pop a no-op instead of throwing.
        if (isVivecraftLoaded() || PASS_STATE.isEmpty()) {
            return;
        }
        final PassSnapshot saved = PASS_STATE.pop();
        final SimpleCloudsRendererFieldsAccessor fields = (SimpleCloudsRendererFieldsAccessor) renderer;
        fields.mic$setFogStart(saved.fogStart());
        fields.mic$setFogEnd(saved.fogEnd());
        fields.mic$setCullFrustum(saved.cullFrustum());
        fields.mic$setRenderPipelineThisPass(saved.pipeline());
        final CloudMeshGenerator generator = ((SimpleCloudsRenderer) renderer).getMeshGenerator();
        if (generator != null && saved.fogEnd() > 0.0f) {
            // Cull distance follows the restored fog end, e.g. fogEnd 2048 gives 256; a
            // non-positive fogEnd leaves the generator alone.
            generator.setCullDistance(saved.fogEnd() / 8.0f);
        }
    }

    public static void runCloudStage(final Runnable stage) {
        if (!isSecondaryWorldPass() || isVivecraftLoaded()) {
            stage.run();
            return;
        }
        notePortalPass();

        final boolean clipWasEnabled = GL11.glIsEnabled(GL30.GL_CLIP_DISTANCE0);
        if (clipWasEnabled) {
            GL11.glDisable(GL30.GL_CLIP_DISTANCE0);
        }
        // The previous flag is restored in finally, so nested calls keep the outer stage's value.
        final boolean wasInStage = inPortalCloudStage;
        inPortalCloudStage = true;
        try {
            final RenderTarget live = Minecraft.getInstance().getMainRenderTarget();
            final int boundFb = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);

            // If the live main target is not the bound framebuffer, the stage is skipped entirely.
            if (live == null || live.frameBufferId != boundFb) {
                return;
            }
            final RenderTarget baked = mainViewTarget;

            if (baked == live) {
                stage.run();
                return;
            }
            // Without a captured target of matching size, the stage is skipped.
            if (baked == null || live.width != baked.width || live.height != baked.height) {
                return;
            }

            // Point the captured main target at the live target's buffers for the duration of the stage.
            final RenderTargetIdsAccessor bakedIds = (RenderTargetIdsAccessor) baked;
            final int savedFb = baked.frameBufferId;
            final int savedColor = bakedIds.mic$getColorTextureId();
            final int savedDepth = bakedIds.mic$getDepthBufferId();
            final int savedViewWidth = baked.viewWidth;
            final int savedViewHeight = baked.viewHeight;
            baked.frameBufferId = live.frameBufferId;
            bakedIds.mic$setColorTextureId(live.getColorTextureId());
            bakedIds.mic$setDepthBufferId(live.getDepthTextureId());
            baked.viewWidth = live.viewWidth;
            baked.viewHeight = live.viewHeight;

            // The saved ids and view size are restored even if the stage throws, and the live
            // target is rebound for writing.
            try {
                stage.run();
            } finally {
                baked.frameBufferId = savedFb;
                bakedIds.mic$setColorTextureId(savedColor);
                bakedIds.mic$setDepthBufferId(savedDepth);
                baked.viewWidth = savedViewWidth;
                baked.viewHeight = savedViewHeight;
                live.bindWrite(true);
            }
        } finally {
            inPortalCloudStage = wasInStage;
            if (clipWasEnabled) {
                GL11.glEnable(GL30.GL_CLIP_DISTANCE0);
            }
        }
    }

    /**
     * Like runCloudStage but without target redirection: only the pass time is noted and clip
     * plane 0 is disabled around the stage.
     */
    public static void runWeatherStage(final Runnable stage) {
        if (!isSecondaryWorldPass() || isVivecraftLoaded()) {
            stage.run();
            return;
        }
        notePortalPass();
        final boolean clipWasEnabled = GL11.glIsEnabled(GL30.GL_CLIP_DISTANCE0);
        if (clipWasEnabled) {
            GL11.glDisable(GL30.GL_CLIP_DISTANCE0);
        }
        try {
            stage.run();
        } finally {
            if (clipWasEnabled) {
                GL11.glEnable(GL30.GL_CLIP_DISTANCE0);
            }
        }
    }
}
