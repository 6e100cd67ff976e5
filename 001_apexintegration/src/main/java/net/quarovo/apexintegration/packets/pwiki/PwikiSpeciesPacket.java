/*
 * Defines the payload answering a wiki request for one species. It carries a requestId, a found
 * flag with a reason text, egg data, per-form details with an evolution graph, spawn variants,
 * drop tables and skin unlocks. The nested records are plain data, and only STREAM_CODEC turns
 * them into bytes and back. The codec writes every list as a count followed by its elements and
 * reads them in exactly that order. register wires the codec for the server-to-client direction
 * and hands each decoded packet to PwikiClient.handleSpecies.
 */
package net.quarovo.apexintegration.packets.pwiki;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.pwiki.PwikiClient;

/** Server-to-client payload answering a {@link PwikiRequestPacket}. */
public record PwikiSpeciesPacket(int requestId, String speciesId, boolean found, class_2561 reason,
                                 int eggCycles, int eggSteps,
                                 List<Form> forms, List<Variant> spawns,
                                 List<DropTable> pokeDrops,
                                 List<SkinUnlock> skinUnlocks) implements class_8710 {
    /**
     * Per-form data. The from and to of each evoEdges entry index into this form's evoNodes, so
     * reordering or filtering nodes means remapping the edges too.
     */
    public record Form(String name, List<String> eggGroups, int catchRate, List<StatValue> evYield,
                       int dropAmountMax, List<String> tutorMoves, List<String> evolutionMoves,
                       boolean evolutionHidden,
                       List<EvoNode> evoNodes, List<EvoEdge> evoEdges) {}

    /**
     * One evYield entry, sent as the stat string then its int value.
     */
    public record StatValue(String stat, int value) {}

    /**
     * One spawn entry. weight travels as a float and the level range as two ints. places and
     * antiPlaces share the Place layout of writePlaces and readPlaces.
     */
    public record Variant(String formName, String source, String kind, String bucket, float weight,
                          int levelMin, int levelMax,
                          List<Place> places, List<Place> antiPlaces, List<Req> requirements) {}

    /**
     * An id string paired with a class_2561 display name, written in that order by writePlaces.
     */
    public record Place(String id, class_2561 name) {}
    /**
     * A requirement given as kind and value strings plus a class_2561 text, written in that order.
     */
    public record Req(String kind, String value, class_2561 text) {}

    /**
     * One drop table; chance is carried as a double, and items follow as a counted list.
     */
    public record DropTable(String elementalType, double chance, List<DropItem> items) {}

    /** Icon stack, display name, amount bounds, roll weight, sell price and mega-shard flag of one drop. */
    public record DropItem(class_1799 icon, class_2561 name, int min, int max, double weight, double sellPrice, boolean megaShard) {}
    /**
     * Two id strings followed by a counted list of text lines from PwikiBuf.writeComponents.
     */
    public record SkinUnlock(String categoryId, String variantId, List<class_2561> lines) {}

    /** One species/form in the evolution tree. */
    public record EvoNode(String speciesId, String formName) {}

    /** Evolution link between two entries of {@code evoNodes}, referenced by index. */
    public record EvoEdge(int from, int to, String method, int level, class_1799 item,
                          List<class_2561> requirements, List<String> moves) {}

    public static final class_8710.class_9154<PwikiSpeciesPacket> TYPE =
            new class_8710.class_9154(class_2960.method_43902("apexintegration", "pwiki_species"));
    /**
     * Writes the count, then each place's id and name; readPlaces mirrors this, so a two-place
     * list becomes 2, id0, name0, id1, name1.
     */
    private static void writePlaces(class_9129 buf, List<Place> places) {
        buf.method_10804(places.size());
        for (Place place : places) {
            buf.method_10814(place.id());
            class_8824.field_49666.encode(buf, place.name());
        }
    }

    private static List<Place> readPlaces(class_9129 buf) {
        int count = buf.method_10816();
        List<Place> places = new ArrayList<>(Math.min(count, buf.readableBytes()));
        for (int i = 0; i < count; i++) places.add(new Place(buf.method_19772(), class_8824.field_49666.decode(buf)));
        return places;
    }

    /**
     * The encoder writes sections in a fixed order: header, forms, spawns, drops, skins. The
     * decoder below reads them in the same order, so a field added on one side must go in the same
     * spot on the other, or every later field is misread.
     */
    public static final class_9139<class_9129, PwikiSpeciesPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.requestId());
                buf.method_10814(packet.speciesId());
                buf.method_52964(packet.found());
                // reason is written whether or not found is true, so the decoder always reads it.
                class_8824.field_49666.encode(buf, packet.reason());
                buf.method_10804(packet.eggCycles());
                buf.method_10804(packet.eggSteps());
                // Each form is a run of nested counted lists; a form with egg groups [a,b] writes
                // its name, then 2, a, b, then catchRate.
                buf.method_10804(packet.forms().size());
                for (Form form : packet.forms()) {
                    buf.method_10814(form.name());
                    PwikiBuf.writeStrings(buf, form.eggGroups());
                    buf.method_10804(form.catchRate());
                    buf.method_10804(form.evYield().size());
                    for (StatValue stat : form.evYield()) { buf.method_10814(stat.stat()); buf.method_10804(stat.value()); }
                    buf.method_10804(form.dropAmountMax());
                    PwikiBuf.writeStrings(buf, form.tutorMoves());
                    PwikiBuf.writeStrings(buf, form.evolutionMoves());
                    buf.method_52964(form.evolutionHidden());
                    // Nodes and edges are separate counted lists; edges carry from and to as plain
                    // ints, not as nested nodes.
                    buf.method_10804(form.evoNodes().size());
                    for (EvoNode node : form.evoNodes()) { buf.method_10814(node.speciesId()); buf.method_10814(node.formName()); }
                    buf.method_10804(form.evoEdges().size());
                    for (EvoEdge edge : form.evoEdges()) {
                        buf.method_10804(edge.from());
                        buf.method_10804(edge.to());
                        buf.method_10814(edge.method());
                        buf.method_10804(edge.level());
                        // The edge item is encoded with class_1799.field_49268 and decoded by the
                        // same codec at the matching spot.
                        class_1799.field_49268.encode(buf, edge.item());
                        PwikiBuf.writeComponents(buf, edge.requirements());
                        PwikiBuf.writeStrings(buf, edge.moves());
                    }
                }
                buf.method_10804(packet.spawns().size());
                for (Variant variant : packet.spawns()) {
                    buf.method_10814(variant.formName());
                    buf.method_10814(variant.source());
                    buf.method_10814(variant.kind());
                    buf.method_10814(variant.bucket());
                    // weight goes out as a float and comes back through readFloat, so changing its
                    // type needs both sides changed.
                    buf.method_52941(variant.weight());
                    buf.method_10804(variant.levelMin());
                    buf.method_10804(variant.levelMax());
                    writePlaces(buf, variant.places());
                    writePlaces(buf, variant.antiPlaces());
                    buf.method_10804(variant.requirements().size());
                    for (Req req : variant.requirements()) {
                        buf.method_10814(req.kind());
                        buf.method_10814(req.value());
                        class_8824.field_49666.encode(buf, req.text());
                    }
                }
                buf.method_10804(packet.pokeDrops().size());
                for (DropTable table : packet.pokeDrops()) {
                    buf.method_10814(table.elementalType());
                    // chance, and each item's weight and sellPrice, are doubles paired with
                    // readDouble calls in the decoder.
                    buf.method_52940(table.chance());
                    buf.method_10804(table.items().size());
                    for (DropItem item : table.items()) {
                        class_1799.field_49268.encode(buf, item.icon());
                        class_8824.field_49666.encode(buf, item.name());
                        buf.method_10804(item.min());
                        buf.method_10804(item.max());
                        buf.method_52940(item.weight());
                        buf.method_52940(item.sellPrice());
                        buf.method_52964(item.megaShard());
                    }
                }
                // Skin unlocks come last, so they are the final bytes the decoder consumes.
                buf.method_10804(packet.skinUnlocks().size());
                for (SkinUnlock skin : packet.skinUnlocks()) {
                    buf.method_10814(skin.categoryId());
                    buf.method_10814(skin.variantId());
                    PwikiBuf.writeComponents(buf, skin.lines());
                }
            },
            buf -> {
                // Header fields are read into locals in encoder order; the packet is built only
                // after every section has been read.
                int requestId = buf.method_10816();
                String speciesId = buf.method_19772();
                boolean found = buf.readBoolean();
                class_2561 reason = class_8824.field_49666.decode(buf);
                int eggCycles = buf.method_10816();
                int eggSteps = buf.method_10816();
                int formCount = buf.method_10816();
                // Each list's capacity is capped by the readable bytes left, as in PwikiBuf, so a
                // large count from the wire cannot preallocate beyond them.
                List<Form> forms = new ArrayList<>(Math.min(formCount, buf.readableBytes()));
                for (int f = 0; f < formCount; f++) {
                    String name = buf.method_19772();
                    List<String> eggGroups = PwikiBuf.readStrings(buf);
                    int catchRate = buf.method_10816();
                    int statCount = buf.method_10816();
                    List<StatValue> evYield = new ArrayList<>(Math.min(statCount, buf.readableBytes()));
                    for (int s = 0; s < statCount; s++) evYield.add(new StatValue(buf.method_19772(), buf.method_10816()));
                    int dropAmountMax = buf.method_10816();
                    List<String> tutorMoves = PwikiBuf.readStrings(buf);
                    List<String> evolutionMoves = PwikiBuf.readStrings(buf);
                    boolean evolutionHidden = buf.readBoolean();
                    int nodeCount = buf.method_10816();
                    List<EvoNode> evoNodes = new ArrayList<>(Math.min(nodeCount, buf.readableBytes()));
                    for (int n = 0; n < nodeCount; n++) evoNodes.add(new EvoNode(buf.method_19772(), buf.method_19772()));
                    int edgeCount = buf.method_10816();
                    List<EvoEdge> evoEdges = new ArrayList<>(Math.min(edgeCount, buf.readableBytes()));
                    for (int e = 0; e < edgeCount; e++) {
                        // All seven arguments are read in one expression. Java evaluates them left
                        // to right, matching the encoder's order: from, to, method, level, item,
                        // requirements, moves.
                        evoEdges.add(new EvoEdge(buf.method_10816(), buf.method_10816(), buf.method_19772(),
                                buf.method_10816(), class_1799.field_49268.decode(buf),
                                PwikiBuf.readComponents(buf), PwikiBuf.readStrings(buf)));
                    }
                    forms.add(new Form(name, eggGroups, catchRate, evYield, dropAmountMax, tutorMoves, evolutionMoves, evolutionHidden, evoNodes, evoEdges));
                }
                int spawnCount = buf.method_10816();
                List<Variant> spawns = new ArrayList<>(Math.min(spawnCount, buf.readableBytes()));
                for (int v = 0; v < spawnCount; v++) {
                    String formName = buf.method_19772();
                    String source = buf.method_19772();
                    String kind = buf.method_19772();
                    String bucket = buf.method_19772();
                    float weight = buf.readFloat();
                    int levelMin = buf.method_10816();
                    int levelMax = buf.method_10816();
                    // Reads places before antiPlaces, in the order writePlaces was called.
                    List<Place> places = readPlaces(buf);
                    List<Place> antiPlaces = readPlaces(buf);
                    int reqCount = buf.method_10816();
                    List<Req> requirements = new ArrayList<>(Math.min(reqCount, buf.readableBytes()));
                    for (int r = 0; r < reqCount; r++) {
                        requirements.add(new Req(buf.method_19772(), buf.method_19772(), class_8824.field_49666.decode(buf)));
                    }
                    spawns.add(new Variant(formName, source, kind, bucket, weight, levelMin, levelMax, places, antiPlaces, requirements));
                }
                int tableCount = buf.method_10816();
                List<DropTable> pokeDrops = new ArrayList<>(Math.min(tableCount, buf.readableBytes()));
                for (int t = 0; t < tableCount; t++) {
                    String elementalType = buf.method_19772();
                    double chance = buf.readDouble();
                    int itemCount = buf.method_10816();
                    List<DropItem> items = new ArrayList<>(Math.min(itemCount, buf.readableBytes()));
                    for (int i = 0; i < itemCount; i++) {
                        // Arguments are read as icon, name, min, max, weight, sellPrice, megaShard
                        // to match the encoder. Swapping the two readDouble calls would silently
                        // exchange weight and sellPrice.
                        items.add(new DropItem(class_1799.field_49268.decode(buf), class_8824.field_49666.decode(buf),
                                buf.method_10816(), buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readBoolean()));
                    }
                    pokeDrops.add(new DropTable(elementalType, chance, items));
                }
                int skinCount = buf.method_10816();
                List<SkinUnlock> skinUnlocks = new ArrayList<>(Math.min(skinCount, buf.readableBytes()));
                for (int s = 0; s < skinCount; s++) {
                    skinUnlocks.add(new SkinUnlock(buf.method_19772(), buf.method_19772(), PwikiBuf.readComponents(buf)));
                }
                return new PwikiSpeciesPacket(requestId, speciesId, found, reason, eggCycles, eggSteps, forms, spawns, pokeDrops, skinUnlocks);
            }
    );

    /**
     * Registers the codec for the play-phase server-to-client direction and routes each received
     * packet to PwikiClient.handleSpecies.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> PwikiClient.handleSpecies(packet));
    }

    /**
     * Returns TYPE, the id that matches this payload to its registered codec.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
