package net.quarovo.apexintegration.packets.prompt;

import io.netty.handler.codec.DecoderException;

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
import net.quarovo.apexintegration.modules.prompt.TextPromptClient;

/**
 * Server → client. The outcome of a prompt's submission: {@code close} tells whether to close
 * the prompt, and {@code errors} carries the messages to show.
 */
public record TextPromptResultPacket(int id, boolean close, List<class_2561> errors)
        implements class_8710 {

    public static final class_8710.class_9154<TextPromptResultPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "text_prompt_result"));

    // Upper bound on error messages written and accepted per packet.
    private static final int MAX_ERRORS = 16;

    public static final class_9139<class_9129, TextPromptResultPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.id());
                buf.method_52964(p.close());
                // Errors beyond MAX_ERRORS are dropped silently. For example, 20 errors are
                // written as a count of 16, and errors 17 to 20 never reach the client.
                int count = Math.min(MAX_ERRORS, p.errors().size());
                buf.method_10804(count);
                for (int i = 0; i < count; i++) {
                    class_8824.field_49666.encode(buf, p.errors().get(i));
                }
            },
            buf -> {
                // id and close are read before the count, matching the write order above.
                int id = buf.method_10816();
                boolean close = buf.readBoolean();
                int count = buf.method_10816();
                // Never size an allocation off a wire value before checking it.
                if (count < 0 || count > MAX_ERRORS) {
                    // Throwing aborts decoding of this packet. A peer that writes more than
                    // MAX_ERRORS, such as one built with a larger limit, is rejected here rather
                    // than truncated.
                    throw new DecoderException("text_prompt_result: " + count + " errors, at most "
                            + MAX_ERRORS);
                }
                List<class_2561> errors = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    errors.add(class_8824.field_49666.decode(buf));
                }
                return new TextPromptResultPacket(id, close, errors);
            });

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
