/*
 * Describes one hull's pass through a portal with four values: the hull's id before the transfer,
 * its id after, the portal's id and the destination dimension key. The codec writes the three
 * UUIDs in that order and then the key. Decoding reads them back in the same order, so the three
 * ids must not be reordered on one side only.
 */
package dev.welratia.sable.transit;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Server -> client, to the players who tracked the origin hull: the hull {@code originId} went
 * through portal {@code portalId} and is now {@code transferredId} in {@code destination}.
 */
public record SubLevelPortalTeleportPayload(
        UUID originId,
        UUID transferredId,
        UUID portalId,
        ResourceKey<Level> destination
) implements CustomPacketPayload {

    public static final Type<SubLevelPortalTeleportPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welratia", "sub_level_portal_teleport"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SubLevelPortalTeleportPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeUUID(payload.originId);
                        buf.writeUUID(payload.transferredId);
                        buf.writeUUID(payload.portalId);
                        buf.writeResourceKey(payload.destination);
                    },
                    buf -> new SubLevelPortalTeleportPayload(buf.readUUID(), buf.readUUID(), buf.readUUID(),
                            buf.readResourceKey(Registries.DIMENSION)));

    @Override
    public Type<SubLevelPortalTeleportPayload> type() {
        return TYPE;
    }
}
