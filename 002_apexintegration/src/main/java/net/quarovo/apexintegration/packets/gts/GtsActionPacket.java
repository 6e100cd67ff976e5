/*
 * Represents one client-to-server GTS request: an action name plus optional ids, quantity, amount,
 * days, category, search criteria and a flag. Callers start from of(action), chain the with-style
 * methods, each returning a new record with one field replaced, and finish with send().
 * STREAM_CODEC writes the fields in declaration order and maps null strings to empty ones through
 * GtsBuf. register() installs only the codec, for the client-to-server direction.
 */
package net.quarovo.apexintegration.packets.gts;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GtsActionPacket(int requestId, String action, String id, String ref,
                              String source, int quantity, double amount, int days,
                              String category, java.util.List<Criterion> criteria,
                              boolean flag) implements class_8710 {

    public static final class_8710.class_9154<GtsActionPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_action"));

    public static final class_9139<class_9129, GtsActionPacket> STREAM_CODEC = class_9139.method_56437(
            (b, p) -> {
                // The reader evaluates its constructor arguments left to right, which is what
                // makes it consume fields in the same order as these writes. A null action, id,
                // ref, source or category arrives as an empty string, and a null criteria list
                // arrives as an empty list.
                b.method_10804(p.requestId);
                GtsBuf.string(b, p.action);
                GtsBuf.string(b, p.id);
                GtsBuf.string(b, p.ref);
                GtsBuf.string(b, p.source);
                b.method_10804(p.quantity);
                b.method_52940(p.amount);
                b.method_10804(p.days);
                GtsBuf.string(b, p.category);
                GtsBuf.criteria(b, p.criteria);
                b.method_52964(p.flag);
            },
            b -> new GtsActionPacket(
                    b.method_10816(), b.method_19772(), b.method_19772(), b.method_19772(),
                    b.method_19772(), b.method_10816(), b.readDouble(), b.method_10816(),
                    b.method_19772(), GtsBuf.criteria(b), b.readBoolean()));

    /** A packet for {@code action} with every other field blank. */
    public static GtsActionPacket of(String action) {
        // Defaults are requestId 0, empty strings, zero quantity, amount and days, and false.
        // List.of() is immutable, so replace criteria through criteria(...) rather than adding to
        // it.
        return new GtsActionPacket(0, action, "", "", "", 0, 0.0, 0, "", java.util.List.of(), false);
    }

    /**
     * Each of these copies every component and swaps one: the parameter shadows the same-named
     * component, so the parameter reaches the constructor. id(int) sets requestId, while
     * target(String) sets the id component. Example: of(a).id(7).quantity(2) gives requestId 7,
     * action a, quantity 2, and defaults for everything else.
     */
    public GtsActionPacket id(int requestId)          { return new GtsActionPacket(requestId,  action, id,       ref,      source,   quantity, amount, days, category, criteria, flag); }
    public GtsActionPacket target(String id)          { return new GtsActionPacket(requestId,  action, id,       ref,      source,   quantity, amount, days, category, criteria, flag); }
    public GtsActionPacket ref(String ref)            { return new GtsActionPacket(requestId,  action, id,       ref,      source,   quantity, amount, days, category, criteria, flag); }
    public GtsActionPacket source(String source)      { return new GtsActionPacket(requestId,  action, id,       ref,      source,   quantity, amount, days, category, criteria, flag); }
    public GtsActionPacket quantity(int quantity)     { return new GtsActionPacket(requestId,  action, id,       ref,      source,   quantity, amount, days, category, criteria, flag); }
    public GtsActionPacket amount(double amount)      { return new GtsActionPacket(requestId,  action, id,       ref,      source,   quantity, amount, days, category, criteria, flag); }
    public GtsActionPacket days(int days)             { return new GtsActionPacket(requestId,  action, id,       ref,      source,   quantity, amount, days, category, criteria, flag); }
    public GtsActionPacket category(String category)  { return new GtsActionPacket(requestId,  action, id,       ref,      source,   quantity, amount, days, category, criteria, flag); }
    public GtsActionPacket criteria(java.util.List<Criterion> criteria) { return new GtsActionPacket(requestId, action, id, ref, source, quantity, amount, days, category, criteria, flag); }
    public GtsActionPacket flag(boolean flag)         { return new GtsActionPacket(requestId,  action, id,       ref,      source,   quantity, amount, days, category, criteria, flag); }

    /** Registers the packet codec. */
    public static void register() {
        // Registers the client-to-server direction only and installs no client receiver.
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    /** Sends this packet to the server. */
    public void send() {
        ClientPlayNetworking.send(this);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
