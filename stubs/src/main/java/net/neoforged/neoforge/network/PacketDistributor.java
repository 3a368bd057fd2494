// Stand-in for NeoForge's PacketDistributor (not the real class): sends payloads through the stand-in host's connection.
package net.neoforged.neoforge.network;

import dev.welratia.host.Network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.send(false, null, payload);
        for (CustomPacketPayload more : payloads) Network.send(false, null, more);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.send(true, player, payload);
        for (CustomPacketPayload more : payloads) Network.send(true, player, more);
    }
}
