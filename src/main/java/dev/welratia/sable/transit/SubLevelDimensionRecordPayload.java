/*
 * Carries one sub-level id and its dimension key from server to client, so the client map in
 * SubLevelClientDimensions holds the newest dimension for that id. The codec writes the id, then
 * the key, and decoding reads them back in that order. handle stores the pair, replacing any
 * earlier dimension recorded for the id.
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/** Server -> every client: the sub-level {@code subLevelId} now lives in {@code dimension}. */
public record SubLevelDimensionRecordPayload(UUID subLevelId, ResourceKey<Level> dimension)
        implements CustomPacketPayload {

    /**
     * The channel id for this payload, distinct from the anchor seed's sub_level_anchor_seed id.
     */
    public static final Type<SubLevelDimensionRecordPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welratia", "sub_level_dimension_record"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SubLevelDimensionRecordPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeUUID(payload.subLevelId);
                        buf.writeResourceKey(payload.dimension);
                    },
                    buf -> new SubLevelDimensionRecordPayload(buf.readUUID(), buf.readResourceKey(Registries.DIMENSION)));

    /** Client side: records the dimension. Does nothing off the physical client. */
    public static void handle(final SubLevelDimensionRecordPayload payload) {
        // On a dedicated server this skips recording, since the map is only read on the client.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        SubLevelClientDimensions.record(payload.subLevelId, payload.dimension);
    }

    @Override
    public Type<SubLevelDimensionRecordPayload> type() {
        return TYPE;
    }
}
