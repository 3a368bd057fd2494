package dev.welratia.voidscape.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.welratia.core.render.PassLevel;
import dev.welratia.voidscape.PortalAurora;

import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tamaized.voidscape.client.ThunderAuroraRenderer;
import tamaized.voidscape.registry.ModBiomes;

/**
 * Makes the Thunderlands aurora inside portal views follow the biome of the level seen through the
 * portal, as sampled by {@link PortalAurora}, instead of the player's own aurora state.
 */
@Mixin(value = ThunderAuroraRenderer.class, remap = false)
public abstract class ThunderAuroraPortalMixin {

    @Shadow
    private ModBiomes biomes;

    /**
     * At {@code AFTER_WEATHER}: the main pass disarms the portal aurora; portal passes sample and arm it,
     * and skip the aurora draw when it is off.
     */
    @Inject(method = "lambda$setup$1(Lnet/neoforged/neoforge/client/event/RenderLevelStageEvent;)V", at = @At("HEAD"), cancellable = true)
    private void welratia$armPortalAurora(final RenderLevelStageEvent event, final CallbackInfo ci) {
        // Only the AFTER_WEATHER stage arms, disarms or cancels; other stages of the same listener
        // run unchanged.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        if (PassLevel.isMainPass()) {
            // Disarming on the main pass keeps an amplitude armed by a portal pass from replacing
            // the player's own aurora.
            PortalAurora.disarm();
            return;
        }
        // Zero means the sampled biome has no aurora or it faded under the floor; cancelling at
        // HEAD skips the whole listener body, so this view draws no aurora.
        if (PortalAurora.sampleAndArm(biomes, event.getPartialTick().getGameTimeDeltaPartialTick(false)) <= 0f) {
            ci.cancel();
        }
    }

    /**
     * The first read of the player's {@code aurora} field gates the aurora branch; while the portal aurora
     * is armed it is floored at 1 so the branch runs. Otherwise the value passes through.
     */
    @ModifyExpressionValue(method = "lambda$setup$1(Lnet/neoforged/neoforge/client/event/RenderLevelStageEvent;)V",
            at = @At(value = "FIELD", opcode = Opcodes.GETFIELD, target = "Ltamaized/voidscape/client/ThunderAuroraRenderer;aurora:I", ordinal = 0))
    private int welratia$portalAuroraGate(final int playerAurora) {
        // Flooring to 1 forces the aurora branch even when the player has no aurora of their own;
        // a larger player value is kept.
        return PortalAurora.isArmed() ? Math.max(playerAurora, 1) : playerAurora;
    }

    /**
     * Replaces the player's interpolated aurora amplitude with the armed portal amplitude.
     */
    @ModifyExpressionValue(method = "lambda$setup$1(Lnet/neoforged/neoforge/client/event/RenderLevelStageEvent;)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/util/Mth;lerp(FFF)F"))
    private float welratia$portalAuroraCount(final float playerCount) {
        // Only applies while armed, so the main pass keeps the player's interpolated amplitude.
        return PortalAurora.isArmed() ? PortalAurora.armedCount() : playerCount;
    }
}
