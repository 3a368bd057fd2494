// The stand-in host's network: registered payloads, the one client connection and each side's enqueued work.
package dev.welratia.host;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    private record Registration<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Queue<Runnable> CLIENT_WORK = new ConcurrentLinkedQueue<>();
    private static final Queue<Runnable> SERVER_WORK = new ConcurrentLinkedQueue<>();
    private static ServerPlayer serverPlayer;
    private static Player clientPlayer;

    private Network() {}

    /** Joins the client (its player) to the server as serverPlayer; null, null disconnects. */
    public static void connect(ServerPlayer server, Player client) {
        serverPlayer = server;
        clientPlayer = client;
    }

    public static synchronized <T extends CustomPacketPayload> void register(boolean toClient, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if ((toClient ? TO_CLIENT : TO_SERVER).putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    /** Encodes and decodes the payload, then hands it to the other side's handler. A payload for a player
     *  other than the connected one goes to a client that is not in this JVM: it is only encoded. */
    public static synchronized void send(boolean toClient, ServerPlayer target, CustomPacketPayload payload) {
        Registration<?> registration = (toClient ? TO_CLIENT : TO_SERVER).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the " + (toClient ? "client" : "server"));
        }
        if (!toClient && serverPlayer == null) throw new IllegalStateException("Not connected to a server");
        deliver(registration, payload, toClient, !toClient || (target != null && target == serverPlayer));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Registration<T> registration, CustomPacketPayload payload,
            boolean toClient, boolean received) {
        ByteBuf wire = Unpooled.buffer();
        registration.codec().encode(new RegistryFriendlyByteBuf(wire), (T) payload);
        T decoded = registration.codec().decode(new RegistryFriendlyByteBuf(wire));
        if (wire.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was larger than expected: " + wire.readableBytes() + " bytes extra");
        }
        if (!received) return;
        Queue<Runnable> work = toClient ? CLIENT_WORK : SERVER_WORK;
        Player player = toClient ? clientPlayer : serverPlayer;
        registration.handler().handle(decoded, new IPayloadContext() {
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                // NeoForge runs this task on the side's main-thread executor, whereas here it
                // waits in a queue until runWork drains it.
                work.add(() -> {
                    try {
                        task.run();
                        done.complete(null);
                    } catch (RuntimeException | Error e) {
                        done.completeExceptionally(e);
                        throw e;
                    }
                });
                return done;
            }

            @Override
            public Player player() {
                return player;
            }
        });
    }

    /** Runs the work enqueued for one side (the server or the client), as its next tick starts. */
    public static void runWork(boolean client) {
        Queue<Runnable> work = client ? CLIENT_WORK : SERVER_WORK;
        for (Runnable task; (task = work.poll()) != null; ) task.run();
    }
}
