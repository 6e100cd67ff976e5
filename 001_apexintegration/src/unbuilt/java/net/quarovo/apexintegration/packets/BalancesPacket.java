/*
 * Decodes the server's balance map and hands it to BalanceCache.update, logging the key set in
 * debug mode; register() also wires the cache clears on join and disconnect.
 */
package net.quarovo.apexintegration.packets;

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

/**
 * S2C push of the player's balances; the client keeps the latest snapshot in the balance cache,
 * which is cleared on join and disconnect.
 */
public record BalancesPacket(Map<String, class_2561> balances) implements class_8710 {
  public static final class_8710.class_9154<BalancesPacket> TYPE =
      new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "balances"));

  /**
   * The map codec builds a LinkedHashMap on decode, so entries keep the order in which they were
   * written; keys use class_9135.field_48554 and values class_8824.field_48540, and the map is the
   * record's only field.
   */
  public static final class_9139<class_9129, BalancesPacket> STREAM_CODEC =
      class_9139.method_56434(
          class_9135.method_56377(LinkedHashMap::new, class_9135.field_48554, class_8824.field_48540),
          BalancesPacket::balances,
          BalancesPacket::new
      );

  public static void register() {
    PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);

    ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> {
      if (UserOptions.getMisc().isDebugMode()) {
        ServerIntegrationMod.getLogger().info("[NETLINK] Received BalancesPacket: " + packet.balances().keySet());
      }
      BalanceCache.update(packet.balances());
    });

    // Clearing on both join and disconnect means each new connection starts from an empty cache
    // until its first BalancesPacket arrives.
    ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> BalanceCache.clear());
    ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> BalanceCache.clear());
  }

  @Override
  public class_8710.class_9154<? extends class_8710> method_56479() {
    return TYPE;
  }
}
