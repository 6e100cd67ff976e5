/*
 * Carries a text prompt's answer from client to server: the prompt id, whether it was submitted,
 * and the text. register declares only the client-to-server type with its codec and sets up no
 * receiver. send hands the record to Fabric's networking only after two checks pass.
 */
package net.quarovo.apexintegration.packets.prompt;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client → server. A {@code text_prompt}'s answer: whether it was submitted, and the text.
 */
public record TextPromptReplyPacket(int id, boolean submitted, String text) implements class_8710 {

    public static final class_8710.class_9154<TextPromptReplyPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "text_prompt_reply"));

    public static final class_9139<class_9129, TextPromptReplyPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.id());
                buf.method_52964(p.submitted());
                // The 1024 here pairs with the 1024 given to method_10800 when reading.
                buf.method_10788(p.text(), 1024);
            },
            buf -> new TextPromptReplyPacket(buf.method_10816(), buf.readBoolean(), buf.method_10800(1024)));

    /** Registers the client-to-server payload type. */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    /** Sends the answer, if connected and the server accepts this payload. */
    public void send() {
        // If either check fails, the answer is dropped with no error or return value, so a caller
        // cannot tell whether it went out.
        if (class_310.method_1551().method_1562() == null) {
            return;
        }
        try {
            // An IllegalStateException thrown by canSend is handled the same way as a false
            // result.
            if (!ClientPlayNetworking.canSend(TYPE)) {
                return;
            }
        } catch (IllegalStateException ignored) {
            return;
        }
        ClientPlayNetworking.send(this);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
