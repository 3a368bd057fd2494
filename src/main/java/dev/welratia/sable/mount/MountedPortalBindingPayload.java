/*
 * Network payload that binds a portal to a sub-level, both given by UUID. It also carries the
 * portal's raw origin, two axis vectors and a base rotation quaternion. The codec writes the two
 * UUIDs, then each vector as x, y, z doubles, then the quaternion as x, y, z, w doubles, and reads
 * them back in the same order.
 */
package dev.welratia.sable.mount;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public record MountedPortalBindingPayload(
        UUID portalId,
        UUID subLevelId,
        Vector3d rawOrigin,
        Vector3d rawAxisW,
        Vector3d rawAxisH,
        Quaterniond baseRotation
) implements CustomPacketPayload {

    public static final Type<MountedPortalBindingPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welratia", "mounted_portal_bind"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MountedPortalBindingPayload> STREAM_CODEC =
            StreamCodec.of(MountedPortalBindingPayload::write, MountedPortalBindingPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, MountedPortalBindingPayload payload) {
        buf.writeUUID(payload.portalId);
        buf.writeUUID(payload.subLevelId);
        // No field tags are written, so this order must match read exactly; the payload is fixed
        // at 2×16 + 13×8 = 136 bytes.
        writeVector3d(buf, payload.rawOrigin);
        writeVector3d(buf, payload.rawAxisW);
        writeVector3d(buf, payload.rawAxisH);
        buf.writeDouble(payload.baseRotation.x);
        buf.writeDouble(payload.baseRotation.y);
        buf.writeDouble(payload.baseRotation.z);
        buf.writeDouble(payload.baseRotation.w);
    }

    private static MountedPortalBindingPayload read(RegistryFriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads consume fields in the order write
        // produced them, and the last four doubles fill JOML's x, y, z, w parameters.
        return new MountedPortalBindingPayload(
                buf.readUUID(),
                buf.readUUID(),
                readVector3d(buf),
                readVector3d(buf),
                readVector3d(buf),
                new Quaterniond(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble())
        );
    }

    private static void writeVector3d(RegistryFriendlyByteBuf buf, Vector3d vec) {
        buf.writeDouble(vec.x);
        buf.writeDouble(vec.y);
        buf.writeDouble(vec.z);
    }

    private static Vector3d readVector3d(RegistryFriendlyByteBuf buf) {
        return new Vector3d(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public Type<MountedPortalBindingPayload> type() {
        return TYPE;
    }
}
