package net.quarovo.apexintegration.packets.pwiki;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.pwiki.PwikiClient;

/** Server asks the client to open the wiki at the given page. */
public record PwikiOpenPacket(String page, String speciesId, String formName, String section,
                              boolean altForms, boolean shiny) implements class_8710 {
    public static final class_8710.class_9154<PwikiOpenPacket> TYPE =
            new class_8710.class_9154(class_2960.method_43902("apexintegration", "pwiki_open"));
    /**
     * Four strings then altForms and shiny, in record order. The decoder relies on left-to-right argument
     * evaluation to read them in that sequence, so a new field must be added at the same position
     * on both sides.
     */
    public static final class_9139<class_9129, PwikiOpenPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10814(packet.page());
                buf.method_10814(packet.speciesId());
                buf.method_10814(packet.formName());
                buf.method_10814(packet.section());
                buf.method_52964(packet.altForms());
                buf.method_52964(packet.shiny());
            },
            buf -> new PwikiOpenPacket(buf.method_19772(), buf.method_19772(), buf.method_19772(),
                    buf.method_19772(), buf.readBoolean(), buf.readBoolean())
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // Each open request goes to PwikiClient.handleOpen; the context is not used.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> PwikiClient.handleOpen(packet));
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
