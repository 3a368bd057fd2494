package dev.welratia.bettersimpleclouds.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.bettersimpleclouds.immersion.CloudEnvelopment;
import dev.welratia.bettersimpleclouds.PortalEnvelopment;
import dev.welratia.simpleclouds.PortalCloudState;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Lets BSC's cloud-envelopment immersion respond to portal views.
 * <p>
 * {@code CloudEnvelopment.envelopment} is wrapped: in the main world pass the original value is passed
 * through unchanged, and during a secondary (portal) pass {@link PortalEnvelopment} decides the value,
 * given the original as input.
 */
@Mixin(value = CloudEnvelopment.class, remap = false)
public abstract class CloudEnvelopmentPortalMixin {

    @WrapMethod(method = "envelopment")
    private float mic$portalEnvelopment(float partialTick, Operation<Float> original) {
        // The original runs on every path, so its own work still happens before any portal
        // override is applied.
        float playerValue = original.call(partialTick);
        //With Vivecraft loaded the original value is always used.
        if (PortalCloudState.isVivecraftLoaded()) return playerValue;
        // Only a secondary (portal) pass is overridden; the main world pass gets the original
        // value unchanged.
        if (!PortalCloudState.isSecondaryWorldPass()) return playerValue;
        // The player's own value goes in as the input the portal value is derived from.
        return PortalEnvelopment.envelopment(partialTick, playerValue);
    }
}
