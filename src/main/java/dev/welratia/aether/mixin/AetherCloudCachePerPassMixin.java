/*
 * Redirects every load of Aether's four cloud-cache fields inside renderClouds to the same fields
 * on the client's current LevelRenderer. Every store to those fields is mirrored onto that
 * renderer as well. The read hooks and the write hooks share one lookup, mic$passCloudCache, so
 * all eight touch one renderer instance within a call. Aether's own comparison against the cache,
 * its decision to skip, and its assignments still run unchanged. Only the source of the compared
 * value and the extra store differ.
 */
package dev.welratia.aether.mixin;

import com.aetherteam.aether.client.renderer.level.AetherSkyRenderEffects;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Retargets Aether's {@code renderClouds} cloud-cache bookkeeping from the process-global
 * {@link AetherSkyRenderEffects} singleton (whose {@code prevCloud*} fields are a single shared
 * slot) to the current pass's {@code LevelRenderer}. Reads come from the pass's renderer; writes
 * still go to the singleton and are mirrored into the pass's renderer. The comparison, the skip,
 * and the assignment are untouched.
 */
@Mixin(value = AetherSkyRenderEffects.class, remap = false)
public abstract class AetherCloudCachePerPassMixin {

    /**
     * Looks the renderer up on every read and write rather than caching it, so a different
     * LevelRenderer installed between calls is picked up at once.
     */
    @Unique
    private static LevelRendererCloudCacheAccessor mic$passCloudCache() {
        // The cast works only because LevelRendererCloudCacheAccessor is mixed into LevelRenderer;
        // without that mixin applied, this throws ClassCastException.
        return (LevelRendererCloudCacheAccessor) Minecraft.getInstance().levelRenderer;
    }

    /**
     * The value Aether loaded from the singleton is discarded. renderClouds then compares the
     * current cloud position against the renderer's remembered value instead.
     */
    @ModifyExpressionValue(method = "renderClouds(Lnet/minecraft/client/multiplayer/ClientLevel;IFLcom/mojang/blaze3d/vertex/PoseStack;DDDLorg/joml/Matrix4f;Lorg/joml/Matrix4f;)Z", at = @At(value = "FIELD", opcode = Opcodes.GETFIELD, target = "Lcom/aetherteam/aether/client/renderer/level/AetherSkyRenderEffects;prevCloudX:I"))
    private int mic$readPassPrevCloudX(final int singletonValue) {
        // For example, pass A stores 5 and pass B stores 9 into the singleton. A later call on A's
        // renderer reads A's own 5, not the 9 left in the singleton.
        return mic$passCloudCache().mic$getPrevCloudX();
    }

    @ModifyExpressionValue(method = "renderClouds(Lnet/minecraft/client/multiplayer/ClientLevel;IFLcom/mojang/blaze3d/vertex/PoseStack;DDDLorg/joml/Matrix4f;Lorg/joml/Matrix4f;)Z", at = @At(value = "FIELD", opcode = Opcodes.GETFIELD, target = "Lcom/aetherteam/aether/client/renderer/level/AetherSkyRenderEffects;prevCloudY:I"))
    private int mic$readPassPrevCloudY(final int singletonValue) {
        return mic$passCloudCache().mic$getPrevCloudY();
    }

    /**
     * Same replacement for the Z cell, which is read in the same comparison as X and Y.
     */
    @ModifyExpressionValue(method = "renderClouds(Lnet/minecraft/client/multiplayer/ClientLevel;IFLcom/mojang/blaze3d/vertex/PoseStack;DDDLorg/joml/Matrix4f;Lorg/joml/Matrix4f;)Z", at = @At(value = "FIELD", opcode = Opcodes.GETFIELD, target = "Lcom/aetherteam/aether/client/renderer/level/AetherSkyRenderEffects;prevCloudZ:I"))
    private int mic$readPassPrevCloudZ(final int singletonValue) {
        return mic$passCloudCache().mic$getPrevCloudZ();
    }

    /**
     * The colour cache is an object reference; the renderer's Vec3 is handed back as is.
     */
    @ModifyExpressionValue(method = "renderClouds(Lnet/minecraft/client/multiplayer/ClientLevel;IFLcom/mojang/blaze3d/vertex/PoseStack;DDDLorg/joml/Matrix4f;Lorg/joml/Matrix4f;)Z", at = @At(value = "FIELD", opcode = Opcodes.GETFIELD, target = "Lcom/aetherteam/aether/client/renderer/level/AetherSkyRenderEffects;prevCloudColor:Lnet/minecraft/world/phys/Vec3;"))
    private Vec3 mic$readPassPrevCloudColor(final Vec3 singletonValue) {
        return mic$passCloudCache().mic$getPrevCloudColor();
    }

    /**
     * Stores are wrapped instead of replaced so that the singleton field still receives each
     * value.
     */
    @WrapOperation(method = "renderClouds(Lnet/minecraft/client/multiplayer/ClientLevel;IFLcom/mojang/blaze3d/vertex/PoseStack;DDDLorg/joml/Matrix4f;Lorg/joml/Matrix4f;)Z", at = @At(value = "FIELD", opcode = Opcodes.PUTFIELD, target = "Lcom/aetherteam/aether/client/renderer/level/AetherSkyRenderEffects;prevCloudX:I"))
    private void mic$writePassPrevCloudX(final AetherSkyRenderEffects self, final int value, final Operation<Void> original) {
        // The original store runs first, so the singleton keeps the last value written by any
        // pass.
        original.call(self, value);
        // The same value is copied into the renderer's field, which is where the next read for
        // this renderer comes from.
        mic$passCloudCache().mic$setPrevCloudX(value);
    }

    @WrapOperation(method = "renderClouds(Lnet/minecraft/client/multiplayer/ClientLevel;IFLcom/mojang/blaze3d/vertex/PoseStack;DDDLorg/joml/Matrix4f;Lorg/joml/Matrix4f;)Z", at = @At(value = "FIELD", opcode = Opcodes.PUTFIELD, target = "Lcom/aetherteam/aether/client/renderer/level/AetherSkyRenderEffects;prevCloudY:I"))
    private void mic$writePassPrevCloudY(final AetherSkyRenderEffects self, final int value, final Operation<Void> original) {
        original.call(self, value);
        mic$passCloudCache().mic$setPrevCloudY(value);
    }

    /**
     * Z is mirrored like X and Y, so all three position cells stay consistent on the renderer.
     */
    @WrapOperation(method = "renderClouds(Lnet/minecraft/client/multiplayer/ClientLevel;IFLcom/mojang/blaze3d/vertex/PoseStack;DDDLorg/joml/Matrix4f;Lorg/joml/Matrix4f;)Z", at = @At(value = "FIELD", opcode = Opcodes.PUTFIELD, target = "Lcom/aetherteam/aether/client/renderer/level/AetherSkyRenderEffects;prevCloudZ:I"))
    private void mic$writePassPrevCloudZ(final AetherSkyRenderEffects self, final int value, final Operation<Void> original) {
        original.call(self, value);
        mic$passCloudCache().mic$setPrevCloudZ(value);
    }

    /**
     * The colour is copied by reference into the renderer's field, so the singleton and the
     * renderer hold the same Vec3 instance.
     */
    @WrapOperation(method = "renderClouds(Lnet/minecraft/client/multiplayer/ClientLevel;IFLcom/mojang/blaze3d/vertex/PoseStack;DDDLorg/joml/Matrix4f;Lorg/joml/Matrix4f;)Z", at = @At(value = "FIELD", opcode = Opcodes.PUTFIELD, target = "Lcom/aetherteam/aether/client/renderer/level/AetherSkyRenderEffects;prevCloudColor:Lnet/minecraft/world/phys/Vec3;"))
    private void mic$writePassPrevCloudColor(final AetherSkyRenderEffects self, final Vec3 value, final Operation<Void> original) {
        original.call(self, value);
        mic$passCloudCache().mic$setPrevCloudColor(value);
    }
}
