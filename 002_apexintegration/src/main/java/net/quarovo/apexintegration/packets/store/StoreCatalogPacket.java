/*
 * Decodes the full store catalogue reply that the server sends to the client. STREAM_CODEC writes
 * the request id, the sale header, the category discounts, the bulk groups with their nested tier
 * lists, and every Option with its own lore, reward, perk and piece lists, followed by the
 * supporter names and the online count. The reader lambda repeats each step in the same order.
 * Each list is an entry count followed by its entries, so a nested list just adds another count
 * inside an entry. register() puts the codec in the server-to-client registry and gives each
 * decoded reply and its requestId to StoreClient.handleAnswer.
 */
package net.quarovo.apexintegration.packets.store;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.store.StoreClient;

/**
 * The store catalogue in one reply: the sale, the category and bulk discounts, every store option,
 * the supporters and the online count.
 */
public record StoreCatalogPacket(
        int requestId,
        class_2561 saleName,
        long saleEnds,
        List<Discount> saleCategories,
        List<Bulk> bulk,
        List<Option> options,
        List<String> supporters,
        int online
) implements class_8710 {
    public static final class_8710.class_9154<StoreCatalogPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "store_catalog"));
    /**
     * The only agreement between the two sides is the write order and the read order. A field
     * added to any record must be written here and read below at the same position, or every value
     * after it decodes shifted. Null components, stacks, strings and lists are replaced by
     * StoreBuf's default values, so the receiver sees those defaults in place of null.
     */
    public static final class_9139<class_9129, StoreCatalogPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.requestId());
                StoreBuf.component(buf, packet.saleName());
                buf.method_52974(packet.saleEnds());
                // Each discount entry is a category string followed by one double. Two discounts
                // therefore go out as 2, category, double, category, double.
                StoreBuf.list(buf, packet.saleCategories(), (b, d) -> {
                    StoreBuf.string(b, d.category());
                    b.method_52940(d.discount());
                });
                StoreBuf.list(buf, packet.bulk(), (b, g) -> {
                    StoreBuf.string(b, g.category());
                    // Each bulk group carries its own tier count. For two groups with three tiers
                    // and one tier, the buffer holds 2, a category, 3, three quantity and discount
                    // pairs, a category, 1, and one pair.
                    StoreBuf.list(b, g.tiers(), (t, tier) -> {
                        t.method_10804(tier.quantity());
                        t.method_52940(tier.discount());
                    });
                });
                // Each option writes its 21 components in record order. Four of them, lore,
                // rewards, perks and pieces, are nested lists with their own counts. Several
                // neighbours share a type (price and fullPrice, owned and current, minutes and
                // running), so swapping two of them decodes without error but quietly exchanges
                // their values.
                StoreBuf.list(buf, packet.options(), (b, o) -> {
                    StoreBuf.string(b, o.id());
                    StoreBuf.string(b, o.category());
                    StoreBuf.component(b, o.name());
                    StoreBuf.string(b, o.card());
                    StoreBuf.stack(b, o.icon());
                    b.method_52940(o.price());
                    b.method_52940(o.fullPrice());
                    b.method_10804(o.maxQuantity());
                    StoreBuf.components(b, o.lore());
                    StoreBuf.string(b, o.crate());
                    StoreBuf.component(b, o.crateName());
                    StoreBuf.string(b, o.rankTag());
                    b.method_52964(o.owned());
                    b.method_52964(o.current());
                    StoreBuf.list(b, o.rewards(), (r, reward) -> {
                        StoreBuf.stack(r, reward.icon());
                        r.method_10804(reward.amount());
                        StoreBuf.component(r, reward.name());
                        r.method_52964(reward.money());
                    });
                    StoreBuf.list(b, o.perks(), (p, perk) -> {
                        p.method_10804(perk.group());
                        StoreBuf.component(p, perk.text());
                        StoreBuf.string(p, perk.command());
                    });
                    b.method_52940(o.boost());
                    b.method_10804(o.minutes());
                    b.method_10804(o.running());
                    StoreBuf.list(b, o.pieces(), (p, pc) -> {
                        StoreBuf.component(p, pc.name());
                        StoreBuf.stack(p, pc.icon());
                        p.method_52964(pc.owned());
                        StoreBuf.string(p, pc.type());
                    });
                    // bought is written last in each option, after the pieces list, and the reader
                    // takes it as the last argument of the Option constructor.
                    b.method_52964(o.bought());
                });
                StoreBuf.strings(buf, packet.supporters());
                buf.method_10804(packet.online());
            },
            buf -> new StoreCatalogPacket(
                    buf.method_10816(), StoreBuf.component(buf), buf.readLong(),
                    StoreBuf.list(buf, b -> new Discount(StoreBuf.string(b), b.readDouble())),
                    StoreBuf.list(buf, b -> new Bulk(StoreBuf.string(b),
                            StoreBuf.list(b, t -> new Tier(t.method_10816(), t.readDouble())))),
                    StoreBuf.list(buf, b -> new Option(
                            StoreBuf.string(b), StoreBuf.string(b), StoreBuf.component(b),
                            StoreBuf.string(b), StoreBuf.stack(b), b.readDouble(), b.readDouble(),
                            b.method_10816(), StoreBuf.components(b), StoreBuf.string(b),
                            StoreBuf.component(b), StoreBuf.string(b), b.readBoolean(), b.readBoolean(),
                            StoreBuf.list(b, r -> new Reward(StoreBuf.stack(r), r.method_10816(), StoreBuf.component(r), r.readBoolean())),
                            StoreBuf.list(b, p -> new Perk(p.method_10816(), StoreBuf.component(p), StoreBuf.string(p))),
                            b.readDouble(), b.method_10816(), b.method_10816(),
                            StoreBuf.list(b, p -> new Piece(StoreBuf.component(p), StoreBuf.stack(p), p.readBoolean(), StoreBuf.string(p))),
                            b.readBoolean()
                    )),
                    StoreBuf.strings(buf),
                    buf.method_10816()
            )
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) ->
                StoreClient.handleAnswer(packet.requestId(), packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public record Discount(
            String category,
            double discount
    ) {
    }

    /**
     * One tier is a quantity and a discount. The tiers of a group are stored in the order they
     * were written.
     */
    public record Tier(
            int quantity,
            double discount
    ) {
    }

    public record Bulk(
            String category,
            List<Tier> tiers
    ) {
    }

    /** One store option with its display data and purchase state. */
    public record Option(
            String id,
            String category,
            class_2561 name,
            String card,
            class_1799 icon,
            double price,
            double fullPrice,
            int maxQuantity,
            List<class_2561> lore,
            String crate,
            class_2561 crateName,
            String rankTag,
            boolean owned,
            boolean current,
            List<Reward> rewards,
            List<Perk> perks,
            double boost,
            int minutes,
            int running,
            List<Piece> pieces,
            boolean bought
    ) {
    }

    /**
     * Each reward is written as icon, amount, name and money, and the reader builds it in that
     * order. This record is separate from StoreCratePacket.Reward even though the simple name is
     * the same.
     */
    public record Reward(
            class_1799 icon,
            int amount,
            class_2561 name,
            boolean money
    ) {
    }

    public record Perk(
            int group,
            class_2561 text,
            String command
    ) {
    }

    public record Piece(
            class_2561 name,
            class_1799 icon,
            boolean owned,
            String type
    ) {
    }
}
