package dev.welratia.immptl;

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

/**
 * C2S: the client reporting the portals it actually rendered, so the server can pin the
 * chunks around their destinations. See {@link RenderedPortalChunkPinning} and
 * {@link dev.welratia.immptl.client.RenderedPortalReporter}.
 */
public record RenderedPortalReportPayload(List<Entry> entries) implements CustomPacketPayload {
    /** Hard cap on entries, applied both when encoding and when decoding. */
    public static final int MAX_ENTRIES = 64;

    /**
     * One rendered portal: which portal ({@link #dimension} + {@link #portalId}), the chunk
     * radius the client wants around its destination, and the portal layer it was rendered at.
     * Client-reported only; the server clamps the radius and uses the layer only to decide
     * which pins to shed first.
     */
    public record Entry(ResourceKey<Level> dimension, UUID portalId, int radius, int layer) {
    }

    /**
     * Channel id; client and server must register the same one.
     */
    public static final CustomPacketPayload.Type<RenderedPortalReportPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("welratia", "rendered_portal_report"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RenderedPortalReportPayload> STREAM_CODEC =
        StreamCodec.of(RenderedPortalReportPayload::write, RenderedPortalReportPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, RenderedPortalReportPayload payload) {
        // Entries past MAX_ENTRIES are dropped without notice.
        int count = Math.min(payload.entries.size(), MAX_ENTRIES);
        buf.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            Entry entry = payload.entries.get(i);
            buf.writeResourceKey(entry.dimension());
            buf.writeUUID(entry.portalId());
            // Only the low 8 bits go out and read back signed, so a radius of 200 arrives as -56;
            // the server's clamp then raises it to 2.
            buf.writeByte(entry.radius());
            buf.writeByte(entry.layer());
        }
    }

    private static RenderedPortalReportPayload read(RegistryFriendlyByteBuf buf) {
        // Capping the count bounds the list allocation whatever count a client sends.
        int count = Math.min(buf.readVarInt(), MAX_ENTRIES);
        List<Entry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(new Entry(
                buf.readResourceKey(Registries.DIMENSION),
                buf.readUUID(),
                buf.readByte(),
                buf.readByte()
            ));
        }
        return new RenderedPortalReportPayload(entries);
    }

    @Override
    public CustomPacketPayload.Type<RenderedPortalReportPayload> type() {
        return TYPE;
    }
}
