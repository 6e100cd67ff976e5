// Stand-in for Fabric API's client networking: receivers by payload id, sending through the
// registered client-to-server codec, and the entry points a launcher uses to deliver server payloads.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ClientNetworkingImpl {
    /** Where sent payloads are reported, one "sent <id> <payload>" line each. */
    public static volatile Consumer<String> sentSink = System.out::println;

    /** Payload ids the server accepts; null means it accepts every registered client-to-server type. */
    public static volatile Set<String> serverChannels;

    private static final Map<String, ClientPlayNetworking.PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private static final PacketSender SENDER = ClientNetworkingImpl::send;

    private static final ClientPlayNetworking.Context CONTEXT = new ClientPlayNetworking.Context() {
        @Override
        public class_310 client() {
            return class_310.method_1551();
        }

        @Override
        public class_746 player() {
            return class_310.method_1551().field_1724;
        }

        @Override
        public PacketSender responseSender() {
            return SENDER;
        }
    };

    private ClientNetworkingImpl() {
    }

    public static synchronized <T extends class_8710> boolean registerReceiver(class_8710.class_9154<T> type,
                                                                               ClientPlayNetworking.PlayPayloadHandler<T> handler) {
        String id = PayloadIds.idOf(type);
        if (PayloadTypeRegistryImpl.PLAY_S2C.get(id) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + id + "\" for play s2c");
        }
        if (RECEIVERS.containsKey(id)) return false;
        RECEIVERS.put(id, handler);
        return true;
    }

    public static synchronized ClientPlayNetworking.PlayPayloadHandler<?> receiver(String id) {
        return RECEIVERS.get(id);
    }

    private static boolean connected() {
        return class_310.method_1551().method_1562() != null;
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        if (!connected()) throw new IllegalStateException("Cannot get sendable channels when not connected");
        String id = PayloadIds.idOf(type);
        Set<String> accepted = serverChannels;
        return PayloadTypeRegistryImpl.PLAY_C2S.get(id) != null && (accepted == null || accepted.contains(id));
    }

    /** Encodes the payload with its client-to-server codec (proving it encodes) and reports it. */
    public static void send(class_8710 payload) {
        if (!connected()) throw new IllegalStateException("Cannot send packets when not in game!");
        String id = PayloadIds.idOf(payload.method_56479());
        PayloadTypeRegistryImpl.Entry<?> entry = PayloadTypeRegistryImpl.PLAY_C2S.get(id);
        if (entry == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered for play c2s");
        }
        encode(entry.codec(), new class_9129(Unpooled.buffer()), payload);
        sentSink.accept("sent " + id + " " + payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_8710> void encode(class_9139<? super class_9129, T> codec, class_9129 buf, class_8710 payload) {
        codec.encode(buf, (T) payload);
    }

    /**
     * Decodes a server-to-client payload from the buffer with its registered codec. Throws when the id
     * is unknown or when bytes are left over after decoding (the payload read less than was sent).
     */
    public static class_8710 decode(String id, ByteBuf bytes) {
        PayloadTypeRegistryImpl.Entry<?> entry = PayloadTypeRegistryImpl.PLAY_S2C.get(id);
        if (entry == null) throw new IllegalArgumentException("no play s2c payload registered as " + id);
        class_9129 buf = bytes instanceof class_9129 registryBuf ? registryBuf : new class_9129(bytes);
        class_8710 payload = entry.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("payload " + id + " left " + buf.readableBytes() + " bytes unread");
        }
        return payload;
    }

    /** Hands a decoded payload to its receiver (call on the client thread). False if none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean dispatch(T payload) {
        ClientPlayNetworking.PlayPayloadHandler<T> handler =
                (ClientPlayNetworking.PlayPayloadHandler<T>) receiver(PayloadIds.idOf(payload.method_56479()));
        if (handler == null) return false;
        handler.receive(payload, CONTEXT);
        return true;
    }

    /** decode + dispatch: what the connection does when a custom payload arrives from the server. */
    public static boolean receive(String id, ByteBuf bytes) {
        return dispatch(decode(id, bytes));
    }

    /** Every registered payload id per direction, for a launcher's help text or checks. */
    public static Map<String, String> registeredIds() {
        Map<String, String> ids = new LinkedHashMap<>();
        PayloadTypeRegistryImpl.PLAY_S2C.entries().keySet().forEach(id -> ids.put(id, "s2c"));
        PayloadTypeRegistryImpl.PLAY_C2S.entries().keySet().forEach(id -> ids.merge(id, "c2s", (a, b) -> "both"));
        return ids;
    }
}
