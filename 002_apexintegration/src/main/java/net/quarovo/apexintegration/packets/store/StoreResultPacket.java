/*
 * Carries the server's answer to a numbered request: a success flag, a code string, a text
 * message, an option and quantity, the amount paid, the balance afterwards and a held count.
 * register routes each decoded packet to StoreClient.handleResult. The nine fields go over the
 * wire in record order and are read back in constructor-argument order.
 */
package net.quarovo.apexintegration.packets.store;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.store.StoreClient;

/* The outcome of a request: whether it worked, what it cost, and the balance after. */
public record StoreResultPacket(
        int requestId, boolean ok, String code, class_2561 message,
        String option,
        int quantity,
        double paid, double balance,
        int held) implements class_8710 {

    public static final class_8710.class_9154<StoreResultPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "store_result"));

    public static final class_9139<class_9129, StoreResultPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, p) -> {
                        // requestId leads here, as it does in StoreItemsPacket and
                        // StoreWalletPacket.
                        buf.method_10804(p.requestId());
                        buf.method_52964(p.ok());
                        StoreBuf.string(buf, p.code());
                        StoreBuf.component(buf, p.message());
                        StoreBuf.string(buf, p.option());
                        buf.method_10804(p.quantity());
                        // paid and balance are adjacent doubles, and the reader's two readDouble
                        // calls map to them strictly by order. Swapping them on one side alone
                        // would silently swap the amounts.
                        buf.method_52940(p.paid());
                        buf.method_52940(p.balance());
                        buf.method_10804(p.held());
                    },
                    buf -> new StoreResultPacket(
                            buf.method_10816(), buf.readBoolean(), StoreBuf.string(buf),
                            StoreBuf.component(buf), StoreBuf.string(buf), buf.method_10816(),
                            buf.readDouble(), buf.readDouble(), buf.method_10816()));

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> StoreClient.handleResult(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
