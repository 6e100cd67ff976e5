/*
 * Carries one player's perk sheet from server to client. STREAM_CODEC writes requestId, rank, the
 * Perk list and rankGlyph in that order, each Perk writing its own fields and then its Source list
 * through ProfileBuf, and the reader undoes each step in the same order. register() binds the
 * codec to server-to-client traffic and sends each decoded packet to ProfileClient.receive.
 */
package net.quarovo.apexintegration.packets.profile;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.profile.ProfileClient;

/**
 * The perks sheet for one player: their rank, each perk with its sources, and the rank glyph.
 */
public record ProfilePerksPacket(int requestId, class_2561 rank, List<Perk> perks, String rankGlyph)
        implements class_8710 {

    public static final class_8710.class_9154<ProfilePerksPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_perks"));

    public record Perk(String id, class_2561 name, class_1799 icon, String kind, boolean active, String value,
                       String big, String base, String note, List<Source> sources) {
        /**
         * Field order here is the wire format. read() must take the same ten values in the same
         * order, so a field added or moved on one side only misaligns every later value, including
         * the rest of the perk list.
         */
        static void write(class_9129 buf, Perk p) {
            buf.method_10814(p.id); ProfileBuf.writeComponent(buf, p.name); ProfileBuf.writeStack(buf, p.icon);
            buf.method_10814(p.kind); buf.method_52964(p.active); buf.method_10814(p.value); buf.method_10814(p.big);
            // Sources come last. A Perk with two sources writes its nine scalar fields first, then
            // the list through ProfileBuf.writeList, with each entry adding its six Source values.
            buf.method_10814(p.base); buf.method_10814(p.note); ProfileBuf.writeList(buf, p.sources, Source::write);
        }
        static Perk read(class_9129 buf) {
            return new Perk(buf.method_19772(), ProfileBuf.readComponent(buf), ProfileBuf.readStack(buf),
                    buf.method_19772(), buf.readBoolean(), buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(),
                    ProfileBuf.readList(buf, Source::read));
        }
    }

    public record Source(String name, String amount, boolean active, String detail, String title, String max) {
        static void write(class_9129 buf, Source s) {
            buf.method_10814(s.name); buf.method_10814(s.amount); buf.method_52964(s.active);
            buf.method_10814(s.detail); buf.method_10814(s.title); buf.method_10814(s.max);
        }
        static Source read(class_9129 buf) {
            return new Source(buf.method_19772(), buf.method_19772(), buf.readBoolean(), buf.method_19772(), buf.method_19772(), buf.method_19772());
        }
    }

    /**
     * requestId leads through method_10804 and is read back with method_10816, echoing the id
     * carried by the ProfileRequestPacket being answered.
     */
    public static final class_9139<class_9129, ProfilePerksPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.requestId); ProfileBuf.writeComponent(buf, p.rank);
                ProfileBuf.writeList(buf, p.perks, Perk::write); buf.method_10814(p.rankGlyph);
            },
            buf -> new ProfilePerksPacket(buf.method_10816(), ProfileBuf.readComponent(buf),
                    ProfileBuf.readList(buf, Perk::read), buf.method_19772())
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The context argument is ignored; only the decoded packet is passed on.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (p, ctx) -> ProfileClient.receive(p));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
