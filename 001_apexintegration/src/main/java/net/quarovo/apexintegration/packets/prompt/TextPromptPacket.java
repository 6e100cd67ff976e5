/*
 * Describes, from server to client, a writable text prompt to open: an id, title, hint and
 * starting text, two length values, line and preview counts, two feature flags, help and confirm
 * texts, and a require-change flag. The codec writes all fourteen fields in declaration order and
 * rebuilds the record by reading them in that same order. register binds the codec and routes each
 * decoded payload to TextPromptClient.
 */
package net.quarovo.apexintegration.packets.prompt;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.prompt.TextPromptClient;

/**
 * Server → client. Opens a writable {@code text_prompt}; handled by {@link TextPromptClient}.
 */
public record TextPromptPacket(
        int id,
        class_2561 title,
        class_2561 hint,
        String text,
        int maxLength,
        int minLength,
        int lines,
        int previewLines,
        int previewWidth,
        boolean emojis,
        boolean colorCodes,
        class_2561 help,
        class_2561 confirm,
        boolean requireChange)
        implements class_8710 {

    public static final class_8710.class_9154<TextPromptPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "text_prompt"));

    public static final class_9139<class_9129, TextPromptPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.id());
                // title, hint, help and confirm all go through the same class_8824.field_49666
                // codec, so each encode here has a matching decode at the same position below.
                class_8824.field_49666.encode(buf, p.title());
                class_8824.field_49666.encode(buf, p.hint());
                // This 1024 must stay equal to the 1024 given to method_10800 on the reading side,
                // since the two calls form a pair.
                buf.method_10788(p.text(), 1024);
                // Five int fields follow in a row; exchanging two of them on one side only, such
                // as maxLength and minLength, still decodes but silently swaps their values.
                buf.method_10804(p.maxLength());
                buf.method_10804(p.minLength());
                buf.method_10804(p.lines());
                buf.method_10804(p.previewLines());
                buf.method_10804(p.previewWidth());
                buf.method_52964(p.emojis());
                buf.method_52964(p.colorCodes());
                class_8824.field_49666.encode(buf, p.help());
                class_8824.field_49666.encode(buf, p.confirm());
                buf.method_52964(p.requireChange());
            },
            buf -> new TextPromptPacket(
                    buf.method_10816(),
                    class_8824.field_49666.decode(buf),
                    class_8824.field_49666.decode(buf),
                    buf.method_10800(1024),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    class_8824.field_49666.decode(buf),
                    class_8824.field_49666.decode(buf),
                    buf.readBoolean()));

    /** Registers the payload type and its client-side receiver. */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> TextPromptClient.receive(payload));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
