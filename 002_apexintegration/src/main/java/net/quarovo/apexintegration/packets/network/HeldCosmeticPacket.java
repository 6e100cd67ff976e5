/*
 * The server tells the client whether a held cosmetic is shown in first person. The receiver
 * stores the flag in a static field, and other code reads it through shownFirstPerson(). On
 * disconnect the field goes back to its default of true, so a later connection behaves as shown
 * until the server says otherwise.
 */
package net.quarovo.apexintegration.packets.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.options.UserOptions;

public record HeldCosmeticPacket(boolean firstPerson) implements class_8710 {

    public static final class_8710.class_9154<HeldCosmeticPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902(
            "apexintegration", "held_cosmetic"
    ));

    public static final class_9139<class_2540, HeldCosmeticPacket> STREAM_CODEC = class_9139.method_56434(
            class_9135.field_48547,
            HeldCosmeticPacket::firstPerson,
            HeldCosmeticPacket::new
    );

    /**
     * Static and shared across connections. It defaults to true, so the cosmetic counts as shown
     * before any packet arrives.
     */
    private static boolean shownFirstPerson = true;

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);

        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> {
            if (UserOptions.getMisc().isDebugMode())
                ServerIntegrationMod.getLogger().info("[GGPLAYS] Received HeldCosmeticPacket: first person " + payload.firstPerson());
            // Each packet overwrites the flag, so the last value received wins.
            shownFirstPerson = payload.firstPerson();
        });

        // The reset happens only on disconnect, not on join, which puts the field back to the same
        // default it had at startup.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> shownFirstPerson = true);
    }

    public static boolean shownFirstPerson() {
        return shownFirstPerson;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
