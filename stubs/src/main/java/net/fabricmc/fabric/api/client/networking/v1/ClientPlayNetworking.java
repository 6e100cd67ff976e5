// Stand-in for Fabric API's ClientPlayNetworking: keeps the receivers of server-to-client payloads and
// sends client-to-server payloads through ClientNetworkingImpl (which encodes them with the registered
// codec and reports them as "sent <id> <payload>").
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.networking.ClientNetworkingImpl;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** Returns false when a receiver is already registered for this type. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return ClientNetworkingImpl.registerReceiver(type, handler);
    }

    /** Throws IllegalStateException when there is no play connection, like the real client. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        return ClientNetworkingImpl.canSend(type);
    }

    public static void send(class_8710 payload) {
        ClientNetworkingImpl.send(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }
}
