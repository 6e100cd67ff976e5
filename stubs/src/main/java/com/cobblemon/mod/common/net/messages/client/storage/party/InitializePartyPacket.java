// Stand-in for Cobblemon's InitializePartyPacket: the server creates a party store on the client. Play payload
// cobblemon:initialize_party: bool (the player's own party), UUID store id, var-int slot count.
package com.cobblemon.mod.common.net.messages.client.storage.party;

import com.cobblemon.mod.common.client.CobblemonClient;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record InitializePartyPacket(boolean isThisPlayerParty, UUID uuid, int slots) implements class_8710 {
    public static final class_9154<InitializePartyPacket> ID =
            new class_9154<>(class_2960.method_60655("cobblemon", "initialize_party"));

    public static final class_9139<class_9129, InitializePartyPacket> CODEC = class_9139.method_56437(
            (class_9129 buf, InitializePartyPacket packet) ->
                    buf.method_52964(packet.isThisPlayerParty).method_10797(packet.uuid).method_10804(packet.slots),
            buf -> new InitializePartyPacket(buf.readBoolean(), buf.method_10790(), buf.method_10816()));

    @Override
    public class_9154<InitializePartyPacket> method_56479() {
        return ID;
    }

    public void handle(class_310 client) {
        CobblemonClient.INSTANCE.getStorage().createParty(isThisPlayerParty, uuid, slots);
    }
}
