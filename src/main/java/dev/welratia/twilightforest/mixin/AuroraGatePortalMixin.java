/*
 * Makes Twilight Forest's aurora rendering follow each render pass. At the head of renderAurora,
 * the after-weather stage calls PortalAurora.sample. After that, every read of the aurora and
 * lastAurora fields inside that method goes through PortalAurora, which is handed the player's own
 * value. Because the sample runs at HEAD, it always comes before those field reads in the same
 * call.
 */
package dev.welratia.twilightforest.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.welratia.twilightforest.PortalAurora;

import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.client.event.ClientGameEvents;

@Mixin(value = ClientGameEvents.class, remap = false)
public abstract class AuroraGatePortalMixin {

    /** Samples the aurora for this pass at the after-weather stage. */
    @Inject(method = "renderAurora", at = @At("HEAD"))
    private void mic$sampleAuroraForThisPass(RenderLevelStageEvent event, CallbackInfo ci) {
        // Other stages skip sampling and go straight to the field reads.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            PortalAurora.sample();
        }
    }

    /** Swaps the player's aurora values for the ones of this pass. */
    @ModifyExpressionValue(
            method = "renderAurora",
            at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
                    target = "Ltwilightforest/client/event/ClientGameEvents;aurora:I"))
    private int mic$passAurora(int playersValue) {
        // The value renderAurora read from the aurora field is passed in, and whatever
        // PortalAurora returns is used in its place.
        return PortalAurora.aurora(playersValue);
    }

    @ModifyExpressionValue(
            method = "renderAurora",
            at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
                    target = "Ltwilightforest/client/event/ClientGameEvents;lastAurora:I"))
    private int mic$passLastAurora(int playersValue) {
        // Same swap for lastAurora, the other field the method reads.
        return PortalAurora.lastAurora(playersValue);
    }
}
