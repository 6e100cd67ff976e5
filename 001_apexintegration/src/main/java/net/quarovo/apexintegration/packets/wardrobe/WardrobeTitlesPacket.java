/*
 * Carries the server's wardrobe title state to the client: the current title and its formatting,
 * the owned titles, the owned gradient ids and the gradient definitions. STREAM_CODEC writes every
 * field in one fixed order, with each list preceded by its element count, and the reader rebuilds
 * the record by reading them back in that same order. register() sets up the play-phase
 * server-to-client payload and passes every received packet to WardrobeClient.handleTitles.
 */
package net.quarovo.apexintegration.packets.wardrobe;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;

public record WardrobeTitlesPacket(
        String currentTitle, String currentFormatting,
        List<OwnedTitle> owned,
        List<String> ownedGradientIds,
        List<GradientDef> gradients
) implements class_8710 {

    /**
     * Payload id apexintegration:wardrobe_titles; method_56479 returns it so the networking layer
     * can pair incoming payloads with STREAM_CODEC.
     */
    public static final class_9154<WardrobeTitlesPacket> TYPE =
            new class_9154<>(class_2960.method_43902("apexintegration", "wardrobe_titles"));

    /**
     * One owned title with its flags and a pre-built nameplate text, which travels through the
     * shared component codec rather than as a plain string.
     */
    public record OwnedTitle(String name, String category, boolean favourite, boolean custom, class_2561 nameplate) {}
    /**
     * A gradient with its display name, a colour list and a parallel list of colour type strings,
     * plus a trophies count.
     */
    public record GradientDef(String id, class_2561 name, List<Integer> colors, List<String> colorTypes, int trophies) {}

    public static final class_9139<class_9129, WardrobeTitlesPacket> STREAM_CODEC =
            class_9139.method_56437((buf, pkt) -> {
                buf.method_10814(pkt.currentTitle());
                buf.method_10814(pkt.currentFormatting());
                buf.method_10804(pkt.owned().size());
                for (OwnedTitle o : pkt.owned()) {
                    buf.method_10814(o.name());
                    buf.method_10814(o.category());
                    buf.method_52964(o.favourite());
                    buf.method_52964(o.custom());
                    // Nameplates go through class_8824.field_49666; the reader decodes them with
                    // the same codec, so changing one side requires changing the other.
                    class_8824.field_49666.encode(buf, o.nameplate());
                }
                WardrobeBuf.writeStrings(buf, pkt.ownedGradientIds());
                buf.method_10804(pkt.gradients().size());
                for (GradientDef g : pkt.gradients()) {
                    buf.method_10814(g.id());
                    class_8824.field_49666.encode(buf, g.name());
                    buf.method_10804(g.colors().size());
                    // Each colour is written with the same integer writer as the counts, and the
                    // reader reads exactly the preceding count of them.
                    for (int c : g.colors()) buf.method_10804(c);
                    WardrobeBuf.writeStrings(buf, g.colorTypes());
                    buf.method_10804(g.trophies());
                }
            }, buf -> {
                // Reads mirror the writer step for step; dropping or reordering any read shifts
                // every later field and corrupts the rest of the packet.
                String ct = buf.method_19772();
                String cf = buf.method_19772();
                int oc = buf.method_10816();
                List<OwnedTitle> owned = new ArrayList<>(oc);
                for (int i = 0; i < oc; i++) {
                    // Java evaluates constructor arguments left to right, so name, category,
                    // favourite, custom and nameplate are read in the order the writer emitted
                    // them.
                    owned.add(new OwnedTitle(buf.method_19772(), buf.method_19772(),
                            buf.readBoolean(), buf.readBoolean(),
                            class_8824.field_49666.decode(buf)));
                }
                List<String> gids = WardrobeBuf.readStrings(buf);
                int gc = buf.method_10816();
                List<GradientDef> grads = new ArrayList<>(gc);
                for (int i = 0; i < gc; i++) {
                    String id = buf.method_19772();
                    class_2561 name = class_8824.field_49666.decode(buf);
                    int cc = buf.method_10816();
                    List<Integer> cols = new ArrayList<>(cc);
                    for (int j = 0; j < cc; j++) cols.add(buf.method_10816());
                    List<String> types = WardrobeBuf.readStrings(buf);
                    int trophies = buf.method_10816();
                    grads.add(new GradientDef(id, name, cols, types, trophies));
                }
                return new WardrobeTitlesPacket(ct, cf, owned, gids, grads);
            });

    /** S{@code ->}C only, so there is no C{@code ->}S codec. */
    public static void register() {
        // Only the server-to-client direction is registered, so this payload type is never
        // accepted from the client side.
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE,
                (pkt, ctx) -> WardrobeClient.handleTitles(pkt));
    }

    @Override public class_9154<? extends class_8710> method_56479() { return TYPE; }
}
