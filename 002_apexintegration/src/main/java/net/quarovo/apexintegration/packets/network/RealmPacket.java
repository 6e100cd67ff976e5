/*
 * The server tells the client whether it is on a test realm. The receiver stores the flag
 * statically and calls MapClaims.refilter only when the value actually changes. onTestRealm()
 * exposes the current value. On disconnect the flag resets to false.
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
import net.quarovo.apexintegration.modules.claims.map.MapClaims;
import net.quarovo.apexintegration.modules.options.UserOptions;

public record RealmPacket(boolean test) implements class_8710 {

    public static final class_8710.class_9154<RealmPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902(
            "apexintegration", "realm"
    ));

    public static final class_9139<class_2540, RealmPacket> STREAM_CODEC = class_9139.method_56434(
            class_9135.field_48547,
            RealmPacket::test,
            RealmPacket::new
    );

    /**
     * Defaults to false, meaning not a test realm, until a packet says otherwise.
     */
    private static boolean testRealm;

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);

        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> {
            if (UserOptions.getMisc().isDebugMode())
                ServerIntegrationMod.getLogger().info("[GGPLAYS] Received RealmPacket: test " + payload.test());

            // The change is computed before the field is overwritten. For example, with false
            // stored, a packet with true sets changed to true and triggers a refilter, while a
            // second true packet leaves changed false and skips it.
            boolean changed = testRealm != payload.test();
            testRealm = payload.test();
            if (changed)
                MapClaims.refilter();
        });

        // This reset does not call MapClaims.refilter, even when the stored value was true.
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
