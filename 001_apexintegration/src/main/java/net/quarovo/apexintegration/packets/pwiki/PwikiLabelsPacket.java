/*
 * Defines the server-to-client payload that maps each label string to a list of species strings.
 * It also holds the codec for that payload and its client registration, which passes decoded
 * packets to PwikiClient.handleLabels.
 */
package net.quarovo.apexintegration.packets.pwiki;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.pwiki.PwikiClient;

/** Server-built label map: each label to its list of species. */
public record PwikiLabelsPacket(Map<String, List<String>> labels) implements class_8710 {
    public static final class_8710.class_9154<PwikiLabelsPacket> TYPE =
            new class_8710.class_9154(class_2960.method_43902("apexintegration", "pwiki_labels"));
    /**
     * The encoder writes the entry count, then the label and its species list for each entry, in
     * the map's iteration order; for example, {a:[x,y]} becomes 1, a, 2, x, y.
     */
    public static final class_9139<class_9129, PwikiLabelsPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.labels().size());
                packet.labels().forEach((label, species) -> {
                    buf.method_10814(label);
                    PwikiBuf.writeStrings(buf, species);
                });
            },
            buf -> {
                // A HashMap does not keep the sender's entry order. A label that arrives twice
                // keeps the species list read last, because put replaces the earlier value.
                Map<String, List<String>> labels = new HashMap<>();
                int count = buf.method_10816();
                for (int i = 0; i < count; i++) labels.put(buf.method_19772(), PwikiBuf.readStrings(buf));
                return new PwikiLabelsPacket(labels);
            }
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> PwikiClient.handleLabels(packet));
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
