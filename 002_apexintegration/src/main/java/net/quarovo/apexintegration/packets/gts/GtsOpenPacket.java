/*
 * Tells the client to open the GTS browser at a given page and tab, with an argument for that
 * page, all sent as three strings. The decoded packet goes to GtsClient.handleOpen, and the packet
 * has no request id field.
 */
package net.quarovo.apexintegration.packets.gts;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.gts.GtsClient;

/**
 * S2C: open the GTS browser at a page and tab, with an argument for that page.
 */
public record GtsOpenPacket(
        String page,
        String tab,
        String arg
) implements class_8710 {

    public static final class_8710.class_9154<GtsOpenPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_open"));

    /**
     * The three strings are written and read in page, tab, arg order. The decoder's constructor
     * arguments map to them by position, so swapping two on one side would silently mix them up.
     */
    public static final class_9139<class_9129, GtsOpenPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                GtsBuf.string(buf, pkt.page());
                GtsBuf.string(buf, pkt.tab());
                GtsBuf.string(buf, pkt.arg());
            },
            buf -> new GtsOpenPacket(buf.method_19772(), buf.method_19772(), buf.method_19772()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Registers the codec for server-to-client play payloads and routes received packets to
     * GtsClient.handleOpen.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (pkt, ctx) -> GtsClient.handleOpen(pkt));
    }
}
