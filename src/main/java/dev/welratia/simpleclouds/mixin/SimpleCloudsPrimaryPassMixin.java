/*
 * Changes the value returned by SimpleCloudsCompatHelper.isPrimaryPass so a secondary-world pass
 * is never reported as primary.
 */
package dev.welratia.simpleclouds.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.welratia.simpleclouds.PortalCloudState;
import dev.nonamecrackers2.simpleclouds.client.compat.SimpleCloudsCompatHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Makes Simple Clouds treat ImmPtl's secondary-world passes as non-primary.
 */
@Mixin(value = SimpleCloudsCompatHelper.class, remap = false)
public abstract class SimpleCloudsPrimaryPassMixin
{
    @ModifyReturnValue(method = "isPrimaryPass", at = @At("RETURN"))
    private static boolean bsc$portalPassesAreSecondary(boolean original)
    {
        // If the original is true during a secondary-world pass, the result is false. If the
        // original is false, the result is always false.
        return original && !PortalCloudState.isSecondaryWorldPass();
    }
}
