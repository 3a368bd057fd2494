/*
 * Network payload naming a portal and a sub-level by UUID, sent on its own welratia channel id.
 * Its codec writes the portal id and then the sub-level id, 32 bytes in all.
 */
package dev.welratia.sable.mount;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MountedPortalReverseMarkPayload(UUID portalId, UUID subLevelId) implements CustomPacketPayload {

    public static final Type<MountedPortalReverseMarkPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welratia", "mounted_portal_reverse_mark"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MountedPortalReverseMarkPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        // Must stay paired with the reader below, which treats the first UUID read
                        // as portalId; swapping one side would silently exchange the ids.
                        buf.writeUUID(payload.portalId);
                        buf.writeUUID(payload.subLevelId);
                    },
                    buf -> new MountedPortalReverseMarkPayload(buf.readUUID(), buf.readUUID()));

    @Override
    public Type<MountedPortalReverseMarkPayload> type() {
        return TYPE;
    }
}
