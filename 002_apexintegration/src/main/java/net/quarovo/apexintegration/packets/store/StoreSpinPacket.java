/*
 * Describes one crate spin sent from server to client. It holds the crate's identity, roll
 * counters, a phase string, the strip of entries with a winner index, the weighted odds table, one
 * reward, the history, pity details and the player's legendary and shiny chances. register routes
 * each decoded packet to StoreClient.handleSpin. The writer lambda and the reader expression must
 * walk these fields in exactly the same order. The Entry, Odd and Kept lists each go through
 * StoreBuf.list with a writer per element, while the Reward is written field by field with no
 * count or marker.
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

/* The state of a crate spin: the strip, the odds, the prize and the kept history. */
public record StoreSpinPacket(
        int session, String crate, String kind,
        class_2561 name, class_1799 icon,      // the crate
        int roll, int rolls, int rerolls, int keys,
        String phase,
        // the strip
        List<Entry> entries,
        int winner,
        List<Odd> odds,
        // the prize
        Reward reward,
        List<Kept> history,
        // pity
        class_2561 pityName, String pitySpecies, List<String> pityAspects, boolean pityHit,
        double pityBoost,
        // this player's legendary and shiny chances for the crate
        double legendaryChance, double shinyChance) implements class_8710 {

    // one tile on the strip
    public record Entry(class_2561 name, class_1799 icon, String tier, String species,
            List<String> aspects, List<class_2561> lore) {}
    // one weighted line
    public record Odd(class_2561 name, class_1799 icon, String tier, double chance, int owned, int total,
            String species, List<String> aspects, boolean legendary, boolean pity,
            List<Integer> colours) {}

    // the won prize
    public record Reward(class_2561 name, String tier, double chance, double categoryChance,
                         String unlock, int trophies, class_2561 set, int setOwned, int setTotal,
                         class_2561 category, boolean shiny, class_2561 tags) {}
    // one entry in the history
    public record Kept(class_2561 name, class_1799 icon, String species, List<String> aspects, boolean kept) {}

    public static final class_8710.class_9154<StoreSpinPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "store_spin"));

    public static final class_9139<class_9129, StoreSpinPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, p) -> {
                        // session leads, then crate, kind, the crate's name and icon. Next come
                        // four method_10804 ints in the order roll, rolls, rerolls, keys, and the
                        // reader's four method_10816 calls fill those same four constructor slots.
                        buf.method_10804(p.session());
                        StoreBuf.string(buf, p.crate());
                        StoreBuf.string(buf, p.kind());
                        StoreBuf.component(buf, p.name());
                        StoreBuf.stack(buf, p.icon());
                        buf.method_10804(p.roll());
                        buf.method_10804(p.rolls());
                        buf.method_10804(p.rerolls());
                        buf.method_10804(p.keys());
                        StoreBuf.string(buf, p.phase());
                        // Each Entry is written as name, icon, tier, species, aspects, lore, which
                        // is also the argument order of the Entry constructor in the reader.
                        StoreBuf.list(buf, p.entries(), (b, e) -> {
                            StoreBuf.component(b, e.name());
                            StoreBuf.stack(b, e.icon());
                            StoreBuf.string(b, e.tier());
                            StoreBuf.string(b, e.species());
                            StoreBuf.strings(b, e.aspects());
                            StoreBuf.components(b, e.lore());
                        });
                        // winner sits between the entries and odds lists, so the reader takes its
                        // method_10816 only after the whole entries list has been read.
                        buf.method_10804(p.winner());
                        // Odd has eleven fields. owned and total are two method_10804 ints after
                        // the chance double, and legendary then pity are two booleans. Each pair
                        // shares a type, so a swap on one side alone would decode without error
                        // but mix the values.
                        StoreBuf.list(buf, p.odds(), (b, o) -> {
                            StoreBuf.component(b, o.name());
                            StoreBuf.stack(b, o.icon());
                            StoreBuf.string(b, o.tier());
                            b.method_52940(o.chance());
                            b.method_10804(o.owned());
                            b.method_10804(o.total());
                            StoreBuf.string(b, o.species());
                            StoreBuf.strings(b, o.aspects());
                            b.method_52964(o.legendary());
                            b.method_52964(o.pity());
                            StoreBuf.ints(b, o.colours());
                        });
                        // Reward is a single object, so its twelve fields are written straight
                        // onto buf with no count, and the reader builds it from buf rather than
                        // the element b. The order is name, tier, chance, categoryChance, unlock,
                        // trophies, set, setOwned, setTotal, category, shiny, tags. p.reward() is
                        // called for every field, so a reward must be present.
                        StoreBuf.component(buf, p.reward().name());
                        StoreBuf.string(buf, p.reward().tier());
                        buf.method_52940(p.reward().chance());
                        buf.method_52940(p.reward().categoryChance());
                        StoreBuf.string(buf, p.reward().unlock());
                        buf.method_10804(p.reward().trophies());
                        StoreBuf.component(buf, p.reward().set());
                        buf.method_10804(p.reward().setOwned());
                        buf.method_10804(p.reward().setTotal());
                        StoreBuf.component(buf, p.reward().category());
                        buf.method_52964(p.reward().shiny());
                        StoreBuf.component(buf, p.reward().tags());
                        // Kept entries go name, icon, species, aspects, kept, matching the Kept
                        // constructor in the reader.
                        StoreBuf.list(buf, p.history(), (b, k) -> {
                            StoreBuf.component(b, k.name());
                            StoreBuf.stack(b, k.icon());
                            StoreBuf.string(b, k.species());
                            StoreBuf.strings(b, k.aspects());
                            b.method_52964(k.kept());
                        });
                        // The pity fields follow the history list: a component, a species string,
                        // an aspects list, the hit flag and the boost double.
                        StoreBuf.component(buf, p.pityName());
                        StoreBuf.string(buf, p.pitySpecies());
                        StoreBuf.strings(buf, p.pityAspects());
                        buf.method_52964(p.pityHit());
                        buf.method_52940(p.pityBoost());
                        // The two chances close the packet; they are the last two readDouble
                        // calls, right after the one for pityBoost.
                        buf.method_52940(p.legendaryChance());
                        buf.method_52940(p.shinyChance());
                    },
                    buf -> new StoreSpinPacket(
                            buf.method_10816(), StoreBuf.string(buf), StoreBuf.string(buf),
                            StoreBuf.component(buf), StoreBuf.stack(buf),
                            buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
                            StoreBuf.string(buf),
                            StoreBuf.list(buf, b -> new Entry(StoreBuf.component(b), StoreBuf.stack(b),
                                    StoreBuf.string(b), StoreBuf.string(b), StoreBuf.strings(b), StoreBuf.components(b))),
                            buf.method_10816(),
                            StoreBuf.list(buf, b -> new Odd(StoreBuf.component(b), StoreBuf.stack(b),
                                    StoreBuf.string(b), b.readDouble(), b.method_10816(), b.method_10816(), StoreBuf.string(b),
                                    StoreBuf.strings(b), b.readBoolean(), b.readBoolean(), StoreBuf.ints(b))),
                            new Reward(StoreBuf.component(buf), StoreBuf.string(buf),
                                    buf.readDouble(), buf.readDouble(), StoreBuf.string(buf),
                                    buf.method_10816(), StoreBuf.component(buf), buf.method_10816(),
                                    buf.method_10816(), StoreBuf.component(buf), buf.readBoolean(),
                                    StoreBuf.component(buf)),
                            StoreBuf.list(buf, b -> new Kept(StoreBuf.component(b), StoreBuf.stack(b),
                                    StoreBuf.string(b), StoreBuf.strings(b), b.readBoolean())),
                            StoreBuf.component(buf), StoreBuf.string(buf), StoreBuf.strings(buf),
                            buf.readBoolean(), buf.readDouble(),
                            buf.readDouble(), buf.readDouble()));

    /**
     * Registers the codec for server-to-client play traffic, then the receiver, under the same
     * TYPE.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> StoreClient.handleSpin(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
