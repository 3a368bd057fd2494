package dev.welratia.ironsspellbooks.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.welratia.core.render.PassLevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Makes Iron's {@code FogManager} use the level of the pass being rendered instead of the
 * {@code LocalPlayer}'s level, so fog seen through a portal matches the world on the other side.
 * Outside a pass the player's level is used as before.
 */
@Mixin(targets = "io.redspace.ironsspellbooks.api.util.FogManager", remap = false)
public abstract class FogManagerPassLevelMixin {

    /**
     * This replaces every read of LocalPlayer.level inside fog, not just the first one.
     */
    @ModifyExpressionValue(
            method = "fog(Lnet/neoforged/neoforge/client/event/ViewportEvent$ComputeFogColor;)V",
            at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
                    target = "Lnet/minecraft/client/player/LocalPlayer;level:Lnet/minecraft/world/level/Level;"))
    @SuppressWarnings({"removal", "deprecation"})
    private static Level mic$fogFollowsThePassNotThePlayer(Level playersLevel) {
        ClientLevel pass = PassLevel.current();
        // A null pass level means no pass is being rendered, so the fog keeps using the player's
        // level.
        return pass != null ? pass : playersLevel;
    }
}
