/*
 * Describes one client-to-server GTS action or query as an immutable record built fluently.
 * of(what) starts every other field empty or zero, and each wither returns a new record with one
 * field replaced. key() turns every field except requestId into one string, so repeats of a query
 * with different ids produce the same key. STREAM_CODEC writes the eleven fields in record order
 * and the decoder reads them in that order. register() only registers the client-to-server payload
 * type, and send() ships the packet from the client.
 */
package net.quarovo.apexintegration.packets.gts;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client -> server: a GTS action or query named by {@code what}, with its arguments. {@code requestId} is a client-chosen
 * correlation id.
 */
public record GtsRequestPacket(int requestId, String what, String arg, int page, int pageSize,
                               String category, String text, String sort, int flags,
                               List<Criterion> criteria, List<String> filters) implements class_8710 {
    public static final class_8710.class_9154<GtsRequestPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_request"));

    /** A plain request: just the action, no id/args/filters. Chain {@link #id}/{@link #arg}/... to fill in the rest. */
    public static GtsRequestPacket of(String what) {
        // Defaults are empty strings, zero numbers and empty lists, so a packet built only from
        // of() still has a value for every field the codec writes; requestId stays 0 until id()
        // sets it.
        return new GtsRequestPacket(0, what, "", 0, 0, "", "", "", 0, List.of(), List.of());
    }

    /**
     * Withers never modify this record; a chain such as of("search").page(2, 20).text("x") creates
     * a fresh record at each step.
     */
    public GtsRequestPacket id(int value) {
        return new GtsRequestPacket(value, what, arg, page, pageSize, category, text, sort, flags, criteria, filters);
    }

    public GtsRequestPacket arg(String value) {
        return new GtsRequestPacket(requestId, what, value, page, pageSize, category, text, sort, flags, criteria, filters);
    }

    /**
     * Page index and page size are always set together by this one call.
     */
    public GtsRequestPacket page(int pageIndex, int size) {
        return new GtsRequestPacket(requestId, what, arg, pageIndex, size, category, text, sort, flags, criteria, filters);
    }

    public GtsRequestPacket category(String value) {
        return new GtsRequestPacket(requestId, what, arg, page, pageSize, value, text, sort, flags, criteria, filters);
    }

    public GtsRequestPacket text(String value) {
        return new GtsRequestPacket(requestId, what, arg, page, pageSize, category, value, sort, flags, criteria, filters);
    }

    public GtsRequestPacket sort(String value) {
        return new GtsRequestPacket(requestId, what, arg, page, pageSize, category, text, value, flags, criteria, filters);
    }

    public GtsRequestPacket flags(int value) {
        return new GtsRequestPacket(requestId, what, arg, page, pageSize, category, text, sort, value, criteria, filters);
    }

    public GtsRequestPacket criteria(List<Criterion> value) {
        return new GtsRequestPacket(requestId, what, arg, page, pageSize, category, text, sort, flags, value, filters);
    }

    public GtsRequestPacket filters(List<String> value) {
        return new GtsRequestPacket(requestId, what, arg, page, pageSize, category, text, sort, flags, criteria, value);
    }

    /** A key identifying this query by everything except the per-call requestId. */
    public String key() {
        // Fields are joined with '|' in record order. For of("search").page(2, 20).text("x") the
        // key is search||2|20||x||0|[]|[], where the empty lists print as []. Leaving out
        // requestId lets two sends of the same query share one key.
        return what + "|" + arg + "|" + page + "|" + pageSize + "|" + category + "|" + text + "|" + sort + "|" + flags + "|" + criteria + "|" + filters;
    }

    public static final class_9139<class_9129, GtsRequestPacket> STREAM_CODEC = class_9139.method_56437((buf, packet) -> {
        buf.method_10804(packet.requestId());
        GtsBuf.string(buf, packet.what());
        GtsBuf.string(buf, packet.arg());
        buf.method_10804(packet.page());
        buf.method_10804(packet.pageSize());
        GtsBuf.string(buf, packet.category());
        GtsBuf.string(buf, packet.text());
        GtsBuf.string(buf, packet.sort());
        buf.method_10804(packet.flags());
        // Criteria and filters go last, written through GtsBuf helpers that the decoder mirrors
        // with GtsBuf.criteria and GtsBuf.strings at the same positions.
        GtsBuf.criteria(buf, packet.criteria());
        GtsBuf.strings(buf, packet.filters());
    }, buf -> new GtsRequestPacket(buf.method_10816(), buf.method_19772(), buf.method_19772(), buf.method_10816(), buf.method_10816(),
            buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_10816(), GtsBuf.criteria(buf), GtsBuf.strings(buf)));

    public static void register() {
        // Only the payload type is registered here; no client receiver is added because this
        // packet travels from client to server.
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    public void send() {
        // Sends this record as it stands, so any withers must be applied before calling send.
        ClientPlayNetworking.send(this);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
