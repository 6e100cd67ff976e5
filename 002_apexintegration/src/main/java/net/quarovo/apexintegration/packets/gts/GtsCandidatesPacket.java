/*
 * Returns the server's results for one criterion check to the client. It holds the request id and
 * UUID, the criteria as display components, the candidates with their per-criterion outcomes, and
 * two trailing counts. Each Candidate packs its pass or fail results into the checks bit field,
 * which passes(index) reads back. The codec nests GtsBuf helpers, and register() installs the
 * codec plus a receiver that forwards to GtsClient.handleCandidates.
 */
package net.quarovo.apexintegration.packets.gts;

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

/**
 * Criterion-check results (server → client).
 *
 * @param criteria the criteria, in index order
 */
public record GtsCandidatesPacket(
        int requestId,
        UUID request,
        List<class_2561> criteria,
        List<Candidate> candidates,
        int maxQuantity,
        int scannedBoxes) implements class_8710 {

    /**
     * One candidate. {@code checks} holds one bit per criterion index.
     */
    public record Candidate(
            String ref,
            class_2561 name,
            class_1799 icon,
            String species,
            List<String> aspects,
            class_2561 location,
            List<class_2561> values,
            int checks,
            boolean qualifies,
            class_2561 reason,
            int owned,
            class_1799 heldItem) {

        /** Whether the candidate met the criterion at this index. */
        public boolean passes(int criterion) {
            // Bit n of checks is criterion n. Example: checks 5 (binary 101) makes passes(0) and
            // passes(2) true and passes(1) false. An int has 32 bits, so only indexes 0 to 31 map
            // to their own bit.
            return (checks & (1 << criterion)) != 0;
        }
    }

    public static final class_8710.class_9154<GtsCandidatesPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_candidates"));

    public static final class_9139<class_9129, GtsCandidatesPacket> STREAM_CODEC = class_9139.method_56437(
            (b, p) -> {
                // The header fields come before the candidate list, and maxQuantity and
                // scannedBoxes come after it, so the reader takes the two trailing counts only
                // after the whole list.
                b.method_10804(p.requestId);
                GtsBuf.uuid(b, p.request);
                GtsBuf.components(b, p.criteria);
                // Per candidate, the writes are ref, name, icon, species, aspects, location,
                // values, checks, qualifies, reason, owned and heldItem. The reader's Candidate
                // constructor call consumes them in this order, and GtsBuf sends null strings,
                // components, stacks and lists as empty defaults.
                GtsBuf.list(b, p.candidates, (bb, c) -> {
                    GtsBuf.string(bb, c.ref);
                    GtsBuf.component(bb, c.name);
                    GtsBuf.stack(bb, c.icon);
                    GtsBuf.string(bb, c.species);
                    GtsBuf.strings(bb, c.aspects);
                    GtsBuf.component(bb, c.location);
                    GtsBuf.components(bb, c.values);
                    bb.method_10804(c.checks);
                    bb.method_52964(c.qualifies);
                    GtsBuf.component(bb, c.reason);
                    bb.method_10804(c.owned);
                    GtsBuf.stack(bb, c.heldItem);
                });
                b.method_10804(p.maxQuantity);
                b.method_10804(p.scannedBoxes);
            },
            b -> new GtsCandidatesPacket(b.method_10816(), GtsBuf.uuid(b), GtsBuf.components(b),
                    GtsBuf.list(b, bb -> new Candidate(
                            bb.method_19772(), GtsBuf.component(bb), GtsBuf.stack(bb),
                            bb.method_19772(), GtsBuf.strings(bb), GtsBuf.component(bb),
                            GtsBuf.components(bb), bb.method_10816(), bb.readBoolean(),
                            GtsBuf.component(bb), bb.method_10816(), GtsBuf.stack(bb))),
                    b.method_10816(), b.method_10816()));

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> {
            net.quarovo.apexintegration.modules.gts.GtsClient.handleCandidates(packet);
        });
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
