/*
 * Lets the server flag the client's session as a test realm through a one-boolean payload, and
 * keeps that flag in static state for the rest of the client to query. The receiver stores each
 * packet's value, the disconnect hook resets it to false, and onTestRealm reads it. If no packet
 * arrives, the flag stays false. register must run before a connection so that both hooks are in
 * place.
 */
package net.quarovo.apexintegration.packets;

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

/**
 * Server sends this to mark the connecting player as on a test realm; a
 * missing packet means live.
 */
public record RealmPacket(boolean test) implements class_8710 {
    public static final class_8710.class_9154<RealmPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "realm"));
    public static final class_9139<class_2540, RealmPacket> STREAM_CODEC = class_9139.method_56434(class_9135.field_48547, RealmPacket::test, RealmPacket::new);

    /**
     * Static and shared across sessions. It is written by the network receiver and the disconnect
     * callback and read through onTestRealm.
     */
    private static boolean testRealm;

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> {
            if (UserOptions.getMisc().isDebugMode()) {
                ServerIntegrationMod.getLogger().info("[GGPLAYS] Received RealmPacket: test " + packet.test());
            }
            testRealm = packet.test();
        });
        // Resetting on disconnect keeps a test flag from one server from carrying into the next
        // session, where no packet may arrive to clear it.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> testRealm = false);
    }

    public static boolean onTestRealm() {
        return testRealm;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
