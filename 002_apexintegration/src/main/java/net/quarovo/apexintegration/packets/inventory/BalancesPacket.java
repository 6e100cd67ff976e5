/*
 * Carries a map of balance entries from the server to the client and hands it to BalanceCache.
 * register() records the server-to-client payload type with its codec and installs a receiver that
 * passes each received map to BalanceCache.update. It also clears the cache on both join and
 * disconnect, so a new connection starts from an empty cache until the server sends its first
 * packet.
 */
package net.quarovo.apexintegration.packets.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.inventory.BalanceCache;
import net.quarovo.apexintegration.modules.options.UserOptions;

public record BalancesPacket(Map<String, class_2561> balances) implements class_8710 {
    public static final class_8710.class_9154<BalancesPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902(
            "apexintegration", "balances"));

    /**
     * The map is decoded into a LinkedHashMap, so entries keep the order in which the server wrote
     * them. Keys use class_9135.field_48554 and values use class_8824.field_48540.
     */
    public static final class_9139<class_9129, BalancesPacket> STREAM_CODEC = class_9139.method_56434(
            class_9135.method_56377(
                    LinkedHashMap::new,
                    class_9135.field_48554,
                    class_8824.field_48540
            ), BalancesPacket::balances,
            BalancesPacket::new
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);

        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> {
            // The debug log prints only the keys, not the values.
            if (UserOptions.getMisc().isDebugMode())
                ServerIntegrationMod.getLogger().info("[GGPLAYS] Received BalancesPacket: " + payload.balances().keySet());
            BalanceCache.update(payload.balances());
        });

        // Clearing on join as well as disconnect empties the cache even if a disconnect event was
        // missed.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> BalanceCache.clear());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> BalanceCache.clear());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
