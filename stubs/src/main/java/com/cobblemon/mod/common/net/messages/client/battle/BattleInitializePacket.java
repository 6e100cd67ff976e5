// Stand-in for Cobblemon's BattleInitializePacket: the client is now in a battle. Play payload
// cobblemon:battle_initialize: UUID battle id.
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattleInitializePacket(UUID battleId) implements class_8710 {
    public static final class_9154<BattleInitializePacket> ID =
            new class_9154<>(class_2960.method_60655("cobblemon", "battle_initialize"));

    public static final class_9139<class_9129, BattleInitializePacket> CODEC = class_9139.method_56437(
            (class_9129 buf, BattleInitializePacket packet) -> buf.method_10797(packet.battleId),
            buf -> new BattleInitializePacket(buf.method_10790()));

    @Override
    public class_9154<BattleInitializePacket> method_56479() {
        return ID;
    }

    /**
     * The battle id goes unused here, while Cobblemon's packet also carries the battle format and
     * sides that build its ClientBattle.
     */
    public void handle(class_310 client) {
        CobblemonClient.INSTANCE.setBattle(new ClientBattle());
    }
}
