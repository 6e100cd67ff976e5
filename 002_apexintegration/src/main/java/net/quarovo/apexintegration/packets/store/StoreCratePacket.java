/*
 * Decodes the crate page reply that the server sends to the client. STREAM_CODEC writes the crate
 * header and counts, then the groups (each with a colour list and a nested parts list), the
 * crate-wide rewards, the species, the pity and chance values, the blacklist with its limit, and
 * the leaderboard with the player's own place and opens. The reader rebuilds each record by
 * reading in the same order. register() puts the codec in the server-to-client registry and gives
 * each decoded reply and its requestId to StoreClient.handleAnswer.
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
 * The crate page in one reply: the groups, the crate-wide rewards, the species, the pity data,
 * the blacklist and the leaderboard with your place.
 */
public record StoreCratePacket(
        int requestId,
        String id,
        String kind,
        List<class_2561> info,
        int owned,
        int total,
        List<Group> groups,
        List<Reward> rewards,
        List<Species> species,
        String pity,
        double pityBoost,
        double legendaryChance,
        double shinyChance,
        List<String> blacklist,
        int blacklistMax,
        List<Leader> leaders,
        int yourPlace,
        int yourOpens
) implements class_8710 {
    public static final class_8710.class_9154<StoreCratePacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "store_crate"));
    /**
     * The writer and the reader must walk the fields in exactly the same order. If one side gains
     * or moves a field, every later read is shifted. Null components, stacks, strings and lists go
     * out as StoreBuf's default values, so the receiver never sees null for them.
     */
    public static final class_9139<class_9129, StoreCratePacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.requestId());
                StoreBuf.string(buf, packet.id());
                StoreBuf.string(buf, packet.kind());
                StoreBuf.components(buf, packet.info());
                buf.method_10804(packet.owned());
                buf.method_10804(packet.total());
                // Each group writes 13 values. Among them, owned, total and canRoll are three ints
                // in a row, and so are trophies and trophiesTotal. Swapping two of them still
                // decodes, but exchanges the values.
                StoreBuf.list(buf, packet.groups(), (b, group) -> {
                    StoreBuf.string(b, group.key());
                    StoreBuf.component(b, group.name());
                    StoreBuf.stack(b, group.icon());
                    StoreBuf.string(b, group.tier());
                    b.method_52940(group.chance());
                    b.method_10804(group.owned());
                    b.method_10804(group.total());
                    b.method_10804(group.canRoll());
                    StoreBuf.string(b, group.kind());
                    // The colour list goes through StoreBuf.ints, so a null list arrives as an
                    // empty one. The parts list that follows carries its own count inside each
                    // group.
                    StoreBuf.ints(b, group.colours());
                    b.method_10804(group.trophies());
                    b.method_10804(group.trophiesTotal());
                    StoreBuf.list(b, group.parts(), (p, part) -> {
                        StoreBuf.string(p, part.label());
                        p.method_52940(part.chance());
                    });
                });
                StoreBuf.list(buf, packet.rewards(), (b, r) -> {
                    StoreBuf.component(b, r.name());
                    StoreBuf.stack(b, r.icon());
                    b.method_52940(r.chance());
                    b.method_10804(r.amount());
                    StoreBuf.component(b, r.detail());
                    StoreBuf.components(b, r.lore());
                });
                // Each species carries two string lists, aspects and forms, and each has its own
                // count. legendary and blacklisted are read back by position, so both sides must
                // keep their places.
                StoreBuf.list(buf, packet.species(), (b, s) -> {
                    StoreBuf.string(b, s.id());
                    StoreBuf.string(b, s.species());
                    StoreBuf.component(b, s.name());
                    StoreBuf.strings(b, s.aspects());
                    b.method_52964(s.legendary());
                    b.method_52940(s.chance());
                    b.method_10804(s.ivs());
                    StoreBuf.strings(b, s.forms());
                    b.method_52964(s.blacklisted());
                    StoreBuf.string(b, s.tier());
                    StoreBuf.string(b, s.shinyTier());
                });
                // After the three lists come the pity string and three doubles. Because pityBoost,
                // legendaryChance and shinyChance have the same type, swapping two of them on one
                // side decodes without error but exchanges the chances.
                StoreBuf.string(buf, packet.pity());
                buf.method_52940(packet.pityBoost());
                buf.method_52940(packet.legendaryChance());
                buf.method_52940(packet.shinyChance());
                StoreBuf.strings(buf, packet.blacklist());
                buf.method_10804(packet.blacklistMax());
                // The leaderboard is a list of name and score pairs. It is followed by yourPlace
                // and then yourOpens, which the reader takes as the last two values.
                StoreBuf.list(buf, packet.leaders(), (b, l) -> {
                    StoreBuf.string(b, l.name());
                    b.method_10804(l.score());
                });
                buf.method_10804(packet.yourPlace());
                buf.method_10804(packet.yourOpens());
            },
            buf -> new StoreCratePacket(
                    buf.method_10816(), StoreBuf.string(buf), StoreBuf.string(buf), StoreBuf.components(buf),
                    buf.method_10816(), buf.method_10816(),
                    StoreBuf.list(buf, b -> new Group(
                            StoreBuf.string(b), StoreBuf.component(b), StoreBuf.stack(b), StoreBuf.string(b),
                            b.readDouble(), b.method_10816(), b.method_10816(), b.method_10816(), StoreBuf.string(b),
                            StoreBuf.ints(b), b.method_10816(), b.method_10816(),
                            StoreBuf.list(b, p -> new Part(StoreBuf.string(p), p.readDouble()))
                    )),
                    StoreBuf.list(buf, b -> new Reward(StoreBuf.component(b), StoreBuf.stack(b),
                            b.readDouble(), b.method_10816(), StoreBuf.component(b), StoreBuf.components(b))),
                    StoreBuf.list(buf, b -> new Species(
                            StoreBuf.string(b), StoreBuf.string(b), StoreBuf.component(b), StoreBuf.strings(b),
                            b.readBoolean(), b.readDouble(), b.method_10816(), StoreBuf.strings(b),
                            b.readBoolean(), StoreBuf.string(b), StoreBuf.string(b)
                    )),
                    StoreBuf.string(buf), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    StoreBuf.strings(buf), buf.method_10816(),
                    StoreBuf.list(buf, b -> new Leader(StoreBuf.string(b), b.method_10816())),
                    buf.method_10816(), buf.method_10816()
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

    /**
     * A group's parts are label and chance pairs, stored in the order the server wrote them.
     */
    public record Group(
            String key,
            class_2561 name,
            class_1799 icon,
            String tier,
            double chance,
            int owned,
            int total,
            int canRoll,
            String kind,
            List<Integer> colours,
            int trophies,
            int trophiesTotal,
            List<Part> parts
    ) {
    }

    public record Part(
            String label,
            double chance
    ) {
    }

    /**
     * This Reward is separate from StoreCatalogPacket.Reward, because each packet scopes its
     * nested record names. Code that uses both must qualify the names.
     */
    public record Reward(
            class_2561 name,
            class_1799 icon,
            double chance,
            int amount,
            class_2561 detail,
            List<class_2561> lore
    ) {
    }

    public record Species(
            String id,
            String species,
            class_2561 name,
            List<String> aspects,
            boolean legendary,
            double chance,
            int ivs,
            List<String> forms,
            boolean blacklisted,
            String tier,
            String shinyTier
    ) {
    }

    public record Leader(
            String name,
            int score
    ) {
    }
}
