package dev.welratia.voxy.mixin;

import dev.welratia.voxy.PortalVoxyState;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.ClientWorldLoader;

/**
 * Brackets createSecondaryClientWorld with begin and end calls. The RETURN hook runs only on a
 * normal return, so the portal-world marker is cleared only when creation completes.
 */
@Mixin(value = ClientWorldLoader.class, remap = false)
public abstract class ClientWorldLoaderPortalWorldMixin {
    // Remember which dimension's secondary world is being created for the
    // duration of the call, so Voxy's pipeline setup can tell it is a portal world.
    @Inject(method = "createSecondaryClientWorld", at = @At("HEAD"))
    private static void mic$notePortalWorld(ResourceKey<Level> dimension, CallbackInfoReturnable<ClientLevel> cir) {
        PortalVoxyState.beginPortalWorld(dimension);
    }

    @Inject(method = "createSecondaryClientWorld", at = @At("RETURN"))
    private static void mic$forgetPortalWorld(ResourceKey<Level> dimension, CallbackInfoReturnable<ClientLevel> cir) {
        // Runs at every return point of the method, so no early return leaves the marker set.
        PortalVoxyState.endPortalWorld();
    }
}
