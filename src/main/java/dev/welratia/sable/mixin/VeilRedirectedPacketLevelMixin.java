/*
 * Adds a level() method to Veil's NeoForge client packet context. While the portal library is
 * processing a redirected packet, it returns the client's current level if one is loaded;
 * otherwise it falls back to the player's level.
 */
package dev.welratia.sable.mixin;

import foundry.veil.forge.network.NeoForgeClientPacketContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import qouteall.imm_ptl.core.network.PacketRedirectionClient;

/**
 * Resolves the client level for packets redirected from a portal dimension.
 */
@Mixin(value = NeoForgeClientPacketContext.class, remap = false)
public abstract class VeilRedirectedPacketLevelMixin {

    @Shadow
    public abstract LocalPlayer player();

    public Level level() {
        if (PacketRedirectionClient.getIsProcessingRedirectedMessage()) {
            ClientLevel redirected = Minecraft.getInstance().level;
            if (redirected != null) {
                return redirected;
            }
        }
        LocalPlayer player = this.player();
        // With no local player yet, the client level is returned instead, and that can itself be
        // null.
        return player == null ? Minecraft.getInstance().level : player.level();
    }
}
