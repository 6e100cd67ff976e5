// Stand-in for Cobblemon's SetMarkingsPacket: asks the server to store a Pokémon's six markings (0 none, 1 blue,
// 2 red). Sent as the play payload cobblemon:set_markings (UUID, party flag, var-int count, var-int markings).
package com.cobblemon.mod.common.net.messages.server.pokemon.update;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SetMarkingsPacket(UUID pokemonUUID, boolean isParty, List<Integer> markings) implements class_8710 {
    public static final class_9154<SetMarkingsPacket> ID =
            new class_9154<>(class_2960.method_60655("cobblemon", "set_markings"));

    public static final class_9139<class_9129, SetMarkingsPacket> CODEC = class_9139.method_56437(
            (class_9129 buf, SetMarkingsPacket packet) -> {
                buf.method_10797(packet.pokemonUUID).method_52964(packet.isParty).method_10804(packet.markings.size());
                for (int marking : packet.markings) buf.method_10804(marking);
            },
            buf -> {
                UUID uuid = buf.method_10790();
                boolean party = buf.readBoolean();
                int count = buf.method_10816();
                List<Integer> markings = new ArrayList<>();
                for (int i = 0; i < count; i++) markings.add(buf.method_10816());
                return new SetMarkingsPacket(uuid, party, markings);
            });

    static {
        // Registers the payload type when this class is first used, unlike Cobblemon, which
        // registers its packets together at mod setup.
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
    }

    public SetMarkingsPacket {
        markings = List.copyOf(markings);
    }

    @Override
    public class_9154<SetMarkingsPacket> method_56479() {
        return ID;
    }

    public void sendToServer() {
        ClientPlayNetworking.send(this);
    }
}
