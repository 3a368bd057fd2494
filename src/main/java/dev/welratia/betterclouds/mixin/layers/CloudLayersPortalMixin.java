package dev.welratia.betterclouds.mixin.layers;

import dev.welratia.simpleclouds.PortalCloudState;
import dev.micvoxy.betterclouds_layers.CloudLayers;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.render.context_management.RenderStates;

/**
 * Skip Better Cloud Layers' extra layer rendering on secondary portal passes whose rendered dimension isn't the player's actual dimension.
 *
 * <p>The main-view passes are untouched.
 *
 * <p>{@code renderExtraLayers} is private, so the injection uses {@code require = 0} and is skipped if the target disappears.
 */
@Mixin(value = CloudLayers.class, remap = false)
public abstract class CloudLayersPortalMixin {
    @Inject(method = "renderExtraLayers", at = @At("HEAD"), cancellable = true, require = 0)
    private static void mic$skipCrossDimensionPasses(int ticks, float tickDelta, Vector3d cameraPos,
                                                     Vector3d cameraOffset, Frustum frustum, CallbackInfo ci) {
        // Main-view passes and Vivecraft setups always render extra layers.
        if (PortalCloudState.isVivecraftLoaded()) return;
        if (!PortalCloudState.isSecondaryWorldPass()) return;

        Minecraft mc = Minecraft.getInstance();
        // Without a level or a known player dimension there is nothing to compare, so rendering
        // goes ahead.
        if (mc.level == null || RenderStates.originalPlayerDimension == null) return;

        // Only secondary passes that draw another dimension than the player's are cancelled.
        // Same-dimension portal views keep the layers.
        if (!mc.level.dimension().equals(RenderStates.originalPlayerDimension)) {
            ci.cancel();
        }
    }
}
