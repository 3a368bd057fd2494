package dev.welratia.sable.transit;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: the player no longer tracks this sub-level; the client drops it. */
public record SubLevelStopTrackingPayload(UUID subLevelId) implements CustomPacketPayload {

    public static final Type<SubLevelStopTrackingPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welratia", "sub_level_stop_tracking"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SubLevelStopTrackingPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeUUID(payload.subLevelId),
                    buf -> new SubLevelStopTrackingPayload(buf.readUUID()));

    @Override
    public Type<SubLevelStopTrackingPayload> type() {
        return TYPE;
    }
}
