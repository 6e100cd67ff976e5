// Stand-in for Cobblemon's SetNicknamePacket: asks the server to rename a Pokémon (in the party or the PC).
// Sent as the play payload cobblemon:set_nickname (UUID, party flag, nickname string; empty clears it).
package com.cobblemon.mod.common.net.messages.server.pokemon.update;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SetNicknamePacket(UUID pokemonUUID, boolean isParty, String nickname) implements class_8710 {
    public static final class_9154<SetNicknamePacket> ID =
            new class_9154<>(class_2960.method_60655("cobblemon", "set_nickname"));

    public static final class_9139<class_9129, SetNicknamePacket> CODEC = class_9139.method_56437(
            (class_9129 buf, SetNicknamePacket packet) -> {
                buf.method_10797(packet.pokemonUUID).method_52964(packet.isParty);
                buf.method_10814(packet.nickname == null ? "" : packet.nickname);
            },
            buf -> {
                UUID uuid = buf.method_10790();
                boolean party = buf.readBoolean();
                String nickname = buf.method_19772();
                return new SetNicknamePacket(uuid, party, nickname.isEmpty() ? null : nickname);
            });

    static {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
    }

    @Override
    public class_9154<SetNicknamePacket> method_56479() {
        return ID;
    }

    public void sendToServer() {
        ClientPlayNetworking.send(this);
    }
}
