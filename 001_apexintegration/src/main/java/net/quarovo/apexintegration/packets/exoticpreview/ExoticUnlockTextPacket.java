/*
 * Delivers unlock instructions for several skins from server to client, each keyed by category and
 * variant id and holding a list of text lines. On the wire there is a skin count, then for each
 * skin the two ids, a line count and that many strings. read rebuilds the nested lists in the same
 * order that write walks them. register binds the codec for server-to-client play and passes each
 * decoded packet to ExoticPreviewClient.handleUnlockText.
 */
package net.quarovo.apexintegration.packets.exoticpreview;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;

/**
 * Resolved unlock instructions for a batch of variants, as lines of text per skin.
 */
public record ExoticUnlockTextPacket(List<ExoticUnlockTextPacket.Skin> skins) implements class_8710 {
    public static final class_8710.class_9154<ExoticUnlockTextPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "exotic_unlock_text"));
    public static final class_9139<class_9129, ExoticUnlockTextPacket> STREAM_CODEC = class_9139.method_56437(ExoticUnlockTextPacket::write, ExoticUnlockTextPacket::read);

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> ExoticPreviewClient.handleUnlockText(packet));
    }

    private static ExoticUnlockTextPacket read(class_9129 buf) {
        // Entries carry no separators, so every field must be read in write's order. For example,
        // one skin with two lines decodes as count 1, two ids, line count 2 and then two strings.
        // A count of 0 gives an empty skins list.
        int count = buf.method_10816();
        List<Skin> skins = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String categoryId = buf.method_19772();
            String variantId = buf.method_19772();
            int lineCount = buf.method_10816();
            List<String> lines = new ArrayList<>(lineCount);
            for (int l = 0; l < lineCount; l++) {
                lines.add(buf.method_19772());
            }
            skins.add(new Skin(categoryId, variantId, lines));
        }
        return new ExoticUnlockTextPacket(skins);
    }

    /**
     * Each count is taken from size() just before its elements, so the reader knows how many to
     * consume. A skin with no lines writes a line count of 0 and nothing after it.
     */
    private static void write(class_9129 buf, ExoticUnlockTextPacket packet) {
        buf.method_10804(packet.skins().size());
        for (Skin skin : packet.skins()) {
            buf.method_10814(skin.categoryId());
            buf.method_10814(skin.variantId());
            buf.method_10804(skin.lines().size());
            for (String line : skin.lines()) {
                buf.method_10814(line);
            }
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * One skin's entry. lines may be empty, and on the receiving side it is an ArrayList built by
     * read.
     */
    public record Skin(String categoryId, String variantId, List<String> lines) {
    }
}
