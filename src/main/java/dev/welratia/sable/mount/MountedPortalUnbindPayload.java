/*
 * Network payload carrying one portal UUID on its own welratia channel id; its codec writes and
 * reads that single 16-byte value.
 */
package dev.welratia.sable.mount;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MountedPortalUnbindPayload(UUID portalId) implements CustomPacketPayload {

    public static final Type<MountedPortalUnbindPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welratia", "mounted_portal_unbind"));

    /**
     * Only the portal id is encoded; no sub-level id or geometry travels with this payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MountedPortalUnbindPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeUUID(payload.portalId),
                    buf -> new MountedPortalUnbindPayload(buf.readUUID()));

    @Override
    public Type<MountedPortalUnbindPayload> type() {
        return TYPE;
    }
}
