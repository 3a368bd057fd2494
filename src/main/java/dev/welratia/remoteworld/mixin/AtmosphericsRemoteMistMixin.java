/*
 * Cancels, at the head of ClientLevel.addParticle, any particle whose registered type id is in the
 * atmospherics namespace when it is added to a client level other than the local player's own
 * level. Nothing is dropped when the remoteWorldMistParticles option is on or there is no local
 * player.
 */
package dev.welratia.remoteworld.mixin;

import dev.welratia.WelraTiaConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops Atmospherics' particles added to a client world other than the player's own (a world
 * seen only through a portal) unless {@code remoteWorldMistParticles} is on.
 */
@Mixin(ClientLevel.class)
public abstract class AtmosphericsRemoteMistMixin {

    @Inject(
            method = "addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V",
            at = @At("HEAD"),
            cancellable = true)
    private void mic$dropRemoteMist(ParticleOptions options, double x, double y, double z,
                                    double xSpeed, double ySpeed, double zSpeed, CallbackInfo ci) {
        final LocalPlayer player = Minecraft.getInstance().player;
        // The option and null-player checks come first, so player.level() is only read when a
        // player exists. The cast to Object lets the mixin's this, which is the ClientLevel at run
        // time, be compared with the player's level by identity.
        if (WelraTiaConfig.remoteWorldMistParticles() || player == null || (Object) this == player.level()) {
            return;
        }
        final ResourceLocation type = BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType());
        // A type with no registry key yields null and the particle is kept; any type in that
        // namespace is dropped.
        if (type != null && "atmospherics".equals(type.getNamespace())) {
            ci.cancel();
        }
    }
}
