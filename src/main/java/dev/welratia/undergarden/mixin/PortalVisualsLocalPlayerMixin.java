package dev.welratia.undergarden.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import quek.undergarden.block.portal.UndergardenPortalVisuals;

/**
 * The Undergarden portal visuals are only handled for the actual local player; for every other
 * player (such as one seen through a portal) they are skipped.
 */
@Mixin(UndergardenPortalVisuals.class)
public abstract class PortalVisualsLocalPlayerMixin {
    @Inject(method = "handlePortalVisuals", at = @At("HEAD"), cancellable = true)
    private static void mic$onlyTheLocalPlayer(Player player, CallbackInfo ci) {
        // This compares identity with the client's own player instance. When that is null, every
        // non-null player is skipped.
        if (player != Minecraft.getInstance().player) {
            ci.cancel();
        }
    }
}
