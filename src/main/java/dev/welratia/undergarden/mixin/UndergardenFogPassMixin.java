package dev.welratia.undergarden.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.welratia.core.render.PassLevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import quek.undergarden.event.UndergardenClientEvents;

/**
 * Fog that follows the portal. The Undergarden fog is resolved from the player, so a portal-world
 * pass would get the player's fog. Read it WHERE THIS PASS IS instead: its own level, and the
 * camera's block position. Outside a pass the player's values are kept.
 */
@Mixin(UndergardenClientEvents.class)
public abstract class UndergardenFogPassMixin {

    /** The pass's level, or the player's level outside a pass. */
    @ModifyExpressionValue(
            method = "undergardenFog",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/player/LocalPlayer;level()Lnet/minecraft/world/level/Level;"))
    private static Level mic$levelOfThisPass(Level playerLevel) {
        ClientLevel pass = PassLevel.current();
        // A null current level means no pass is active, so the player's level is kept.
        return pass != null ? pass : playerLevel;
    }

    /** The camera's block in a secondary pass, or the player's position otherwise. */
    @ModifyExpressionValue(
            method = "undergardenFog",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/player/LocalPlayer;getOnPos()Lnet/minecraft/core/BlockPos;"))
    private static BlockPos mic$samplePosOfThisPass(BlockPos playerPos) {
        // The level and the position use different checks. A pass level replaces the player's
        // level whenever one exists, but the camera position only applies in a secondary pass.
        return PassLevel.isSecondaryPass() ? PassLevel.cameraBlockPos() : playerPos;
    }
}
