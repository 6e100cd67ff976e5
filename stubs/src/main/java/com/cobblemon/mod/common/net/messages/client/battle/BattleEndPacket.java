// Stand-in for Cobblemon's BattleEndPacket: the client's battle is over. Play payload cobblemon:battle_end (empty).
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.client.CobblemonClient;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattleEndPacket() implements class_8710 {
    public static final class_9154<BattleEndPacket> ID =
            new class_9154<>(class_2960.method_60655("cobblemon", "battle_end"));

    public static final class_9139<class_9129, BattleEndPacket> CODEC = class_9139.method_56431(new BattleEndPacket());

    @Override
    public class_9154<BattleEndPacket> method_56479() {
        return ID;
    }

    public void handle(class_310 client) {
        CobblemonClient.INSTANCE.setBattle(null);
    }
}
