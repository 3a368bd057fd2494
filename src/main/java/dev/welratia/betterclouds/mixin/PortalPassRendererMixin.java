package dev.welratia.betterclouds.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.qendolin.betterclouds.clouds.ChunkedGenerator;
import com.qendolin.betterclouds.clouds.Renderer;
import com.qendolin.betterclouds.clouds.Resources;
import com.qendolin.betterclouds.clouds.shaders.ShaderParameters;
import com.qendolin.betterclouds.config.Config;

import dev.welratia.simpleclouds.PortalCloudState;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.render.context_management.RenderStates;

/**
 * Makes the Better Clouds {@link Renderer} safe to run on a portal pass:
 *
 * <ul>
 *   <li>Skips {@link ChunkedGenerator} work on secondary portal passes, so the clouds generated on the primary frame are reused instead.
 *   <li>Disables the GL_CLIP_DISTANCE0 clip plane (and saves/restores the stencil state) around {@code Renderer.render()} on secondary portal passes.
 * </ul>
 */
@Mixin(value = Renderer.class, remap = false)
public abstract class PortalPassRendererMixin {
    @Shadow @Final private Resources res;
    @Shadow public abstract void reload(ResourceManager resourceManager);

    @Unique private int mic$lastPrimaryFrame = Integer.MIN_VALUE;
    @Unique private int mic$lastSecondaryFrame = Integer.MIN_VALUE;
    @Unique private boolean mic$skipGeneratorWork;
    @Unique private int mic$healAttempts;
    @Unique private int mic$lastHealFrame = Integer.MIN_VALUE;

    /** Classifies the current pass as primary vs secondary portal and toggles the {@link #mic$skipGeneratorWork} flag. */
    @Inject(method = "prepare(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;IFLorg/joml/Vector3d;)Lcom/qendolin/betterclouds/clouds/Renderer$PrepareResult;",
            at = @At("HEAD"))
    private void mic$classifyPass(Matrix4f modelView, Matrix4f projection, int ticks, float partialTick,
                                  Vector3d camPos, CallbackInfoReturnable<?> cir) {
        // With Vivecraft loaded every pass counts as primary, so generator work is never skipped.
        if (PortalCloudState.isVivecraftLoaded() || !PortalCloudState.isSecondaryWorldPass()) {
            // Primary pass
            mic$lastPrimaryFrame = RenderStates.frameIndex;
            mic$skipGeneratorWork = false;
            return;
        }

        if (RenderStates.frameIndex - mic$lastPrimaryFrame <= 1) {
            // Secondary pass right after a primary frame: reuse the primary frame's data
            mic$skipGeneratorWork = true;
        } else if (mic$lastSecondaryFrame == RenderStates.frameIndex) {
            // Only the first secondary pass of a frame does generator work
            mic$skipGeneratorWork = true;
        } else {
            // Remember this frame so any further secondary passes in it take the branch above and
            // skip.
            mic$lastSecondaryFrame = RenderStates.frameIndex;
            mic$skipGeneratorWork = false;
        }

        // Retry a resource reload a limited number of times if critical resources failed to load
        if (res != null && res.failedToLoadCritical() && mic$healAttempts < 5 && (long) RenderStates.frameIndex - mic$lastHealFrame >= 100) {
            // The long cast keeps the subtraction from overflowing: with mic$lastHealFrame at
            // Integer.MIN_VALUE the gap is about 2^31 or more, so the first retry runs at once.
            // Later retries are at least 100 frames apart, at most 5 in total.
            mic$healAttempts++;
            mic$lastHealFrame = RenderStates.frameIndex;
            // Reloads through the shadowed Renderer.reload with the client's current resource
            // manager.
            reload(Minecraft.getInstance().getResourceManager());
        }
    }

    /** Skip {@link ChunkedGenerator#update} on skipped passes so the last generated clouds are reused. */
    @WrapOperation(method = "prepare(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;IFLorg/joml/Vector3d;)Lcom/qendolin/betterclouds/clouds/Renderer$PrepareResult;",
            at = @At(value = "INVOKE", target = "Lcom/qendolin/betterclouds/clouds/ChunkedGenerator;update(Lorg/joml/Vector3d;JIFLcom/qendolin/betterclouds/config/Config;F)V"))
    private void mic$gateUpdate(ChunkedGenerator generator, Vector3d camPos, long cloudTicks, int ticks,
                                float partialTick, Config config, float cloudiness, Operation<Void> original) {
        // When skipped, the generator keeps its state from the last pass that ran update.
        if (!mic$skipGeneratorWork) original.call(generator, camPos, cloudTicks, ticks, partialTick, config, cloudiness);
    }

    /** Skip {@link ChunkedGenerator#generate} on skipped passes. */
    @WrapOperation(method = "prepare(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;IFLorg/joml/Vector3d;)Lcom/qendolin/betterclouds/clouds/Renderer$PrepareResult;",
            at = @At(value = "INVOKE", target = "Lcom/qendolin/betterclouds/clouds/ChunkedGenerator;generate()V"))
    private void mic$gateGenerate(ChunkedGenerator generator, Operation<Void> original) {
        if (!mic$skipGeneratorWork) original.call(generator);
    }

    /** Skip {@link ChunkedGenerator#swap} on skipped passes. */
    @WrapOperation(method = "prepare(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;IFLorg/joml/Vector3d;)Lcom/qendolin/betterclouds/clouds/Renderer$PrepareResult;",
            at = @At(value = "INVOKE", target = "Lcom/qendolin/betterclouds/clouds/ChunkedGenerator;swap()V"))
    private void mic$gateSwap(ChunkedGenerator generator, Operation<Void> original) {
        if (!mic$skipGeneratorWork) original.call(generator);
    }

    /**
     * Skip {@link ChunkedGenerator#reallocateIfStale} on skipped passes. Returns false when skipped.
     */
    @WrapOperation(method = "prepare(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;IFLorg/joml/Vector3d;)Lcom/qendolin/betterclouds/clouds/Renderer$PrepareResult;",
            at = @At(value = "INVOKE", target = "Lcom/qendolin/betterclouds/clouds/ChunkedGenerator;reallocateIfStale(Lcom/qendolin/betterclouds/config/Config;Z)Z"))
    private boolean mic$gateReallocate(ChunkedGenerator generator, Config config, boolean fancy, Operation<Boolean> original) {
        // Short-circuits, so reallocateIfStale is never called on a skipped pass and prepare sees
        // false.
        return !mic$skipGeneratorWork && original.call(generator, config, fancy);
    }

    /**
     * Skip {@link Resources#reloadShaders} entirely on secondary portal passes.
     */
    @WrapOperation(method = "prepare(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;IFLorg/joml/Vector3d;)Lcom/qendolin/betterclouds/clouds/Renderer$PrepareResult;",
            at = @At(value = "INVOKE", target = "Lcom/qendolin/betterclouds/clouds/Resources;reloadShaders(Lnet/minecraft/server/packs/resources/ResourceManager;Lcom/qendolin/betterclouds/clouds/shaders/ShaderParameters;)V"))
    private void mic$noShaderRecompileMidPass(Resources resources, ResourceManager resourceManager,
                                              ShaderParameters parameters, Operation<Void> original) {
        // Same test as the primary branch of mic$classifyPass: only non-secondary passes, or any
        // pass with Vivecraft loaded, reach reloadShaders.
        if (PortalCloudState.isVivecraftLoaded() || !PortalCloudState.isSecondaryWorldPass()) {
            original.call(resources, resourceManager, parameters);
        }
    }

    /** Save/restore stack for the GL state around {@code render()}. */
    @Unique private static final Deque<int[]> MIC$GL_STACK = new ArrayDeque<>(2);

    @Unique private static final int MIC$GL_CLIP_DISTANCE0 = GL30.GL_CLIP_DISTANCE0;

    /**
     * Disables the GL_CLIP_DISTANCE0 clip plane on secondary portal passes before {@code Renderer.render()} runs,
     * restoring it and the stencil state afterwards.
     */
    @WrapMethod(method = "render(IFLorg/joml/Vector3d;Lorg/joml/Vector3d;Lnet/minecraft/client/renderer/culling/Frustum;)V")
    private void mic$fenceGlState(int ticks, float partialTick, Vector3d camPos, Vector3d frustumPos, Frustum frustum, Operation<Void> original) {
        // Computed once, so the finally block restores only if this call saved state.
        boolean fence = !PortalCloudState.isVivecraftLoaded() && PortalCloudState.isSecondaryWorldPass();
        if (fence) {
            // Slots 0-8 are used. 0 and 1 are enable flags as 1/0, 2-4 feed glStencilFunc, 5
            // glStencilMask, and 6-8 glStencilOp.
            int[] saved = new int[10];
            saved[0] = GL11.glIsEnabled(MIC$GL_CLIP_DISTANCE0) ? 1 : 0;
            saved[1] = GL11.glIsEnabled(GL11.GL_STENCIL_TEST) ? 1 : 0;
            saved[2] = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
            saved[3] = GL11.glGetInteger(GL11.GL_STENCIL_REF);
            saved[4] = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
            saved[5] = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
            saved[6] = GL11.glGetInteger(GL11.GL_STENCIL_FAIL);
            saved[7] = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_FAIL);
            saved[8] = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS);
            // A stack rather than one field, so nested render() calls restore in LIFO order.
            MIC$GL_STACK.push(saved);
            GL11.glDisable(MIC$GL_CLIP_DISTANCE0);
        }
        try {
            original.call(ticks, partialTick, camPos, frustumPos, frustum);
        } finally {
            // The emptiness check keeps pop() from throwing when there is nothing to restore.
            if (fence && !MIC$GL_STACK.isEmpty()) {
                int[] saved = MIC$GL_STACK.pop();
                // Restores the exact previous enable state instead of re-enabling unconditionally.
                if (saved[0] == 1) GL30.glEnable(MIC$GL_CLIP_DISTANCE0); else GL11.glDisable(MIC$GL_CLIP_DISTANCE0);
                if (saved[1] == 1) GL11.glEnable(GL11.GL_STENCIL_TEST); else GL11.glDisable(GL11.GL_STENCIL_TEST);
                GL11.glStencilFunc(saved[2], saved[3], saved[4]);
                GL11.glStencilMask(saved[5]);
                GL11.glStencilOp(saved[6], saved[7], saved[8]);
            }
        }
    }
}
