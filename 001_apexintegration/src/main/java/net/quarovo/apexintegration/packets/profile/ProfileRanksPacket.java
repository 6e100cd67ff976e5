/*
 * Carries one player's ranks sheet from server to client. STREAM_CODEC writes a scalar header
 * (requestId, target, ladder, trophies, level, tier), then the Rank and PerkRow lists through
 * ProfileBuf.writeList, then ranking and percentile. The reader takes them back in that same order
 * to rebuild the record. Each nested record owns a write/read pair, and that pair must stay in
 * step.
 */
package net.quarovo.apexintegration.packets.profile;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.profile.ProfileClient;

/**
 * The ranks sheet for one player: the ladder's ranks, the player's trophies, level and tier, the perk rows,
 * and where they sit on the ranking leaderboard.
 */
public record ProfileRanksPacket(int requestId, UUID target, String ladder, int trophies, int level, int tier,
                                 List<Rank> ranks, List<PerkRow> perks, int ranking, double percentile)
        implements class_8710 {

    public static final class_8710.class_9154<ProfileRanksPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_ranks"));

    public record Rank(int tier, int unlockLevel, int trophies, class_2561 name, int colour, List<String> values) {
        /**
         * colour is the only int in Rank written with method_53002 and read with readInt. The
         * other ints use the method_10804/method_10816 pair, so changing colour's method on one
         * side alone would shift every later field.
         */
        static void write(class_9129 buf, Rank r) {
            buf.method_10804(r.tier); buf.method_10804(r.unlockLevel); buf.method_10804(r.trophies);
            ProfileBuf.writeComponent(buf, r.name); buf.method_53002(r.colour); ProfileBuf.writeStrings(buf, r.values);
        }
        static Rank read(class_9129 buf) {
            return new Rank(buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    ProfileBuf.readComponent(buf), buf.readInt(), ProfileBuf.readStrings(buf));
        }
    }

    public record PerkRow(String id, String section, class_2561 name) {
        static void write(class_9129 buf, PerkRow p) {
            buf.method_10814(p.id); buf.method_10814(p.section); ProfileBuf.writeComponent(buf, p.name);
        }
        static PerkRow read(class_9129 buf) {
            return new PerkRow(buf.method_19772(), buf.method_19772(), ProfileBuf.readComponent(buf));
        }
    }

    /**
     * A sheet with three ranks and one perk row writes the six header values, then three Rank
     * entries, then the single PerkRow, then ranking and percentile. Java evaluates constructor
     * arguments left to right, so the reader's argument order is also its read order.
     */
    public static final class_9139<class_9129, ProfileRanksPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.requestId); buf.method_10797(p.target); buf.method_10814(p.ladder);
                buf.method_10804(p.trophies); buf.method_10804(p.level); buf.method_10804(p.tier);
                ProfileBuf.writeList(buf, p.ranks, Rank::write); ProfileBuf.writeList(buf, p.perks, PerkRow::write);
                // percentile is the only double and closes the payload. method_52940 writes it and
                // readDouble reads it.
                buf.method_10804(p.ranking); buf.method_52940(p.percentile);
            },
            buf -> new ProfileRanksPacket(buf.method_10816(), buf.method_10790(), buf.method_19772(),
                    buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    ProfileBuf.readList(buf, Rank::read), ProfileBuf.readList(buf, PerkRow::read),
                    buf.method_10816(), buf.readDouble())
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The receiver ignores ctx and hands the decoded packet to ProfileClient.receive, the same
        // target the perks packet uses.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (p, ctx) -> ProfileClient.receive(p));
    }

    /**
     * Reports TYPE, the id that register() pairs with STREAM_CODEC.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
