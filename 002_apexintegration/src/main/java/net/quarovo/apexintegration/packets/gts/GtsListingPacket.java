/*
 * Carries one listing's full detail to the client in three parts. It starts with the same Card
 * layout used by the search results, followed by an optional Pokémon block, then seller and price
 * context. The card is encoded and decoded through GtsListingsPacket.writeCard and readCard, so
 * any change to the Card layout also changes this packet's wire format. A presence boolean comes
 * before the Pokémon block, which lets listings without Pokémon detail omit it.
 * GtsClient.handleListing receives the decoded record.
 */
package net.quarovo.apexintegration.packets.gts;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.gts.GtsClient;

import org.jetbrains.annotations.Nullable;

/**
 * S2C: one listing's expanded detail.
 */
public record GtsListingPacket(
        int requestId,

        GtsListingsPacket.Card card,

        /** {@code null} when no Pokémon detail was sent. */
        @Nullable PokemonView pokemon,

        /** How many times this seller has sold. */
        int sellerSales,

        String priceKey,

        String band,

        class_2561 priceLabel,

        /** The 180-day median price. */
        double median180
) implements class_8710 {

    public static final class_8710.class_9154<GtsListingPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_listing"));

    public static final class_9139<class_9129, GtsListingPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_10804(pkt.requestId());
                GtsListingsPacket.writeCard(buf, pkt.card());
                // If this presence flag is true, the fourteen PokemonView fields follow. The
                // decoder reads this boolean first and builds a view only when it is set;
                // otherwise pokemon stays null.
                buf.method_52964(pkt.pokemon() != null);
                if (pkt.pokemon() != null) {
                    PokemonView view = pkt.pokemon();
                    // Fields are written in PokemonView component order, and the PokemonView
                    // constructor in the decoder consumes them by position. The two lists must
                    // stay aligned, including the two ints lists for ivs then evs and the two
                    // stacks for heldItem then ball.
                    GtsBuf.string(buf, view.nature());
                    GtsBuf.string(buf, view.natureEffect());
                    GtsBuf.string(buf, view.ability());
                    buf.method_52964(view.hiddenAbility());
                    GtsBuf.ints(buf, view.ivs());
                    GtsBuf.ints(buf, view.evs());
                    GtsBuf.strings(buf, view.moves());
                    GtsBuf.stack(buf, view.heldItem());
                    GtsBuf.stack(buf, view.ball());
                    GtsBuf.string(buf, view.size());
                    GtsBuf.component(buf, view.texture());
                    GtsBuf.string(buf, view.ot());
                    buf.method_10804(view.friendship());
                    GtsBuf.string(buf, view.gender());
                }
                // The trailing fields come after the optional block on both sides. That keeps them
                // at the right offset whether or not a Pokémon was sent.
                buf.method_10804(pkt.sellerSales());
                GtsBuf.string(buf, pkt.priceKey());
                GtsBuf.string(buf, pkt.band());
                GtsBuf.component(buf, pkt.priceLabel());
                buf.method_52940(pkt.median180());
            },
            buf -> {
                // requestId and card are read into locals first because the optional block has to
                // be decoded between them and the trailing fields.
                int requestId = buf.method_10816();
                GtsListingsPacket.Card card = GtsListingsPacket.readCard(buf);

                PokemonView pokemon = null;
                if (buf.readBoolean()) {
                    pokemon = new PokemonView(
                            buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.readBoolean(),
                            GtsBuf.ints(buf), GtsBuf.ints(buf), GtsBuf.strings(buf),
                            GtsBuf.stack(buf), GtsBuf.stack(buf), buf.method_19772(),
                            GtsBuf.component(buf), buf.method_19772(), buf.method_10816(), buf.method_19772());
                }

                // Arguments are evaluated left to right, so sellerSales, priceKey, band,
                // priceLabel and median180 are read in the order the encoder wrote them.
                return new GtsListingPacket(requestId, card, pokemon, buf.method_10816(),
                        buf.method_19772(), buf.method_19772(), GtsBuf.component(buf), buf.readDouble());
            });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Registers the codec for server-to-client play payloads and routes received details to
     * GtsClient.handleListing.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (pkt, ctx) -> GtsClient.handleListing(pkt));
    }

    /**
     * The Pokémon detail of a listing.
     */
    public record PokemonView(
            String nature,
            String natureEffect,

            String ability,
            boolean hiddenAbility,

            List<Integer> ivs,
            List<Integer> evs,

            List<String> moves,
            class_1799 heldItem,

            class_1799 ball,
            String size,
            class_2561 texture,
            String ot,
            int friendship,
            String gender
    ) {
    }
}
