/*
 * Defines a server-to-client payload of three strings (screen, page and arg), which register wires
 * to StoreClient.handleOpen. Writing and reading both follow the order screen, page, arg. All
 * three are strings, so reordering one side alone would still decode but swap the values.
 */
package net.quarovo.apexintegration.packets.store;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.store.StoreClient;

/* Asks the client to open a store screen on a page, with an arg. */
public record StoreOpenPacket(String screen, String page, String arg) implements class_8710 {

    public static final class_8710.class_9154<StoreOpenPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "store_open"));

    public static final class_9139<class_9129, StoreOpenPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, p) -> {
                        StoreBuf.string(buf, p.screen());
                        StoreBuf.string(buf, p.page());
                        StoreBuf.string(buf, p.arg());
                    },
                    buf -> new StoreOpenPacket(StoreBuf.string(buf), StoreBuf.string(buf), StoreBuf.string(buf)));

    /**
     * Registers the codec for server-to-client play traffic, then the client receiver, under the
     * same TYPE.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> StoreClient.handleOpen(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
