/*
 * Carries a batch of sub-level ids, each paired with a dimension key, from server to client in one
 * packet, so the client can fill its sub-level-to-dimension map all at once. The codec writes a
 * VarInt count followed by each id and then its dimension key. Reading consumes them in exactly
 * that order. On arrival, handle passes each entry to SubLevelClientDimensions.record in list
 * order, so a later entry for the same id replaces an earlier one.
 */
package dev.welratia.sable.transit;

import java.util.ArrayList;
import java.util.List;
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

/**
 * Server -> client, when the player logs in or changes dimension: the dimension of every
 * sub-level present on the server.
 */
public record SubLevelAnchorSeedPayload(List<Entry> entries) implements CustomPacketPayload {

    /** One sub-level and the dimension it lives in. */
    public record Entry(UUID subLevelId, ResourceKey<Level> dimension) {
    }

    public static final Type<SubLevelAnchorSeedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welratia", "sub_level_anchor_seed"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SubLevelAnchorSeedPayload> STREAM_CODEC =
            StreamCodec.of(SubLevelAnchorSeedPayload::write, SubLevelAnchorSeedPayload::read);

    private static void write(final RegistryFriendlyByteBuf buf, final SubLevelAnchorSeedPayload payload) {
        buf.writeVarInt(payload.entries.size());
        for (final Entry entry : payload.entries) {
            buf.writeUUID(entry.subLevelId);
            buf.writeResourceKey(entry.dimension);
        }
    }

    private static SubLevelAnchorSeedPayload read(final RegistryFriendlyByteBuf buf) {
        final int size = buf.readVarInt();
        // The list is presized with the decoded count; a count of 0 gives an empty payload whose
        // handler records nothing.
        final List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // The id is read before the key, matching the order write used; swapping either side
            // alone would misread every later byte.
            entries.add(new Entry(buf.readUUID(), buf.readResourceKey(Registries.DIMENSION)));
        }
        return new SubLevelAnchorSeedPayload(entries);
    }

    /** Client side: records every entry's dimension. Does nothing off the physical client. */
    public static void handle(final SubLevelAnchorSeedPayload payload) {
        // On a dedicated server this returns before touching the client-side map.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        for (final Entry entry : payload.entries) {
            SubLevelClientDimensions.record(entry.subLevelId, entry.dimension);
        }
    }

    @Override
    public Type<SubLevelAnchorSeedPayload> type() {
        return TYPE;
    }
}
