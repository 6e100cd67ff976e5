/*
 * Sends the detail of one badge for a target player from server to client, tagged with the
 * requestId it answers. Besides its flat fields, it carries lists of sibling and pinned ids and a
 * list of tiers written by ProfileBadgesPacket.Tier's own helpers. It also carries a list of Phase
 * entries, each holding component lists and a list of stacks. The codec writes every field in the
 * record's component order and reads them back in the same order. register() adds the codec to the
 * server-to-client registry and passes received packets to ProfileClient.receive.
 */
package net.quarovo.apexintegration.packets.profile;

import java.util.List;
import java.util.UUID;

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
 * Server -> client: one badge's detail for a target player - its category and names, icon,
 * progress, sibling badges, feature menu, tiers, phases and pinned badges.
 */
public record ProfileBadgePacket(int requestId, UUID target, String category, String badge,
                                 class_2561 categoryName, class_2561 name, class_1799 icon, int progress,
                                 int reached, long completedAt, List<String> siblings, String featureMenu,
                                 List<ProfileBadgesPacket.Tier> tiers, List<Phase> phases,
                                 int pinSlots, List<String> pinned) implements class_8710 {

    /** One phase of the badge: requirement, task text, trophies, rewards, footer and boost items. */
    public record Phase(int index, int requirement, List<class_2561> task, int trophies,
                        List<class_2561> rewards, List<class_2561> footer, long achievedAt,
                        List<class_1799> boosts) {
        /**
         * Phase's wire order is index, requirement, task, trophies, rewards, footer, achievedAt,
         * boosts, and read below must consume exactly this sequence.
         */
        static void write(class_9129 buf, Phase phase) {
            buf.method_10804(phase.index());
            buf.method_10804(phase.requirement());
            ProfileBuf.writeComponents(buf, phase.task());
            buf.method_10804(phase.trophies());
            ProfileBuf.writeComponents(buf, phase.rewards());
            ProfileBuf.writeComponents(buf, phase.footer());
            // achievedAt is a long, and read takes it back with readLong at the same position.
            buf.method_52974(phase.achievedAt());
            // Each boost stack goes through ProfileBuf.writeStack, which pairs with
            // ProfileBuf.readStack in read.
            ProfileBuf.writeList(buf, phase.boosts(), ProfileBuf::writeStack);
        }

        static Phase read(class_9129 buf) {
            // task, rewards and footer are three component lists read with the same call. Their
            // order here must match write, or the texts end up in the wrong fields without any
            // error.
            return new Phase(buf.method_10816(), buf.method_10816(), ProfileBuf.readComponents(buf),
                    buf.method_10816(), ProfileBuf.readComponents(buf), ProfileBuf.readComponents(buf),
                    buf.readLong(), ProfileBuf.readList(buf, ProfileBuf::readStack));
        }
    }

    public static final class_8710.class_9154<ProfileBadgePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_badge"));

    public static final class_9139<class_9129, ProfileBadgePacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_10804(pkt.requestId());
                buf.method_10797(pkt.target());
                buf.method_10814(pkt.category());
                buf.method_10814(pkt.badge());
                ProfileBuf.writeComponent(buf, pkt.categoryName());
                ProfileBuf.writeComponent(buf, pkt.name());
                ProfileBuf.writeStack(buf, pkt.icon());
                buf.method_10804(pkt.progress());
                buf.method_10804(pkt.reached());
                // completedAt is the only long among the top-level fields, and the reader takes it
                // back with readLong at the matching position.
                buf.method_52974(pkt.completedAt());
                ProfileBuf.writeStrings(buf, pkt.siblings());
                buf.method_10814(pkt.featureMenu());
                // Tiers reuse the Tier helpers from ProfileBadgesPacket, so any change to that
                // record's write or read also changes this packet's format.
                ProfileBuf.writeList(buf, pkt.tiers(), ProfileBadgesPacket.Tier::write);
                ProfileBuf.writeList(buf, pkt.phases(), Phase::write);
                // pinSlots sits between the phases list and the pinned list, and the reader takes
                // it at that same position.
                buf.method_10804(pkt.pinSlots());
                ProfileBuf.writeStrings(buf, pkt.pinned());
            },
            buf -> new ProfileBadgePacket(buf.method_10816(), buf.method_10790(), buf.method_19772(),
                    buf.method_19772(), ProfileBuf.readComponent(buf),
                    ProfileBuf.readComponent(buf), ProfileBuf.readStack(buf), buf.method_10816(),
                    buf.method_10816(), buf.readLong(), ProfileBuf.readStrings(buf), buf.method_19772(),
                    ProfileBuf.readList(buf, ProfileBadgesPacket.Tier::read),
                    ProfileBuf.readList(buf, Phase::read), buf.method_10816(),
                    ProfileBuf.readStrings(buf))
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (pkt, ctx) ->
                ProfileClient.receive(pkt));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
