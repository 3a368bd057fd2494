/*
 * Stops Aether's dungeon block overlay drawing at its very start whenever PassLevel reports a
 * secondary render pass. On the main pass, control falls through and Aether draws as usual.
 */
package dev.welratia.aether.mixin;

import com.aetherteam.aether.client.event.hooks.LevelClientHooks;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.welratia.core.render.PassLevel;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses Aether's dungeon block overlays on secondary passes, so they are only drawn for the
 * player's own view.
 */
@Mixin(value = LevelClientHooks.class, remap = false)
public abstract class DungeonKeyOverlayMainPassMixin {
    /**
     * The injection sits at HEAD and is cancellable, so cancelling returns before any overlay work
     * happens. The full descriptor pins the single static overload with these parameters.
     */
    @Inject(method = "renderDungeonBlockOverlays(Lnet/neoforged/neoforge/client/event/RenderLevelStageEvent$Stage;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/Camera;"
            + "Lnet/minecraft/client/renderer/culling/Frustum;Lnet/minecraft/client/Minecraft;)V",
            at = @At("HEAD"), cancellable = true)
    private static void mic$dungeonOverlaysAreForThePlayersViewOnly(final RenderLevelStageEvent.Stage stage,
            final PoseStack poseStack, final Camera camera,
            final Frustum frustum, final Minecraft minecraft,
            final CallbackInfo ci) {
        // The parameters are unused. The choice to skip depends only on the pass state at the
        // moment of the call.
        if (PassLevel.isSecondaryPass()) ci.cancel();
    }
}
