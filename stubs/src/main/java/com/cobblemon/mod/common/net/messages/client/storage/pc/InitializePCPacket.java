// Stand-in for Cobblemon's InitializePCPacket: the server creates a PC store on the client. Play payload
// cobblemon:initialize_pc: UUID store id, var-int box count.
package com.cobblemon.mod.common.net.messages.client.storage.pc;

import com.cobblemon.mod.common.client.CobblemonClient;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record InitializePCPacket(UUID storeID, int boxCount) implements class_8710 {
    public static final class_9154<InitializePCPacket> ID =
            new class_9154<>(class_2960.method_60655("cobblemon", "initialize_pc"));

    public static final class_9139<class_9129, InitializePCPacket> CODEC = class_9139.method_56437(
            (class_9129 buf, InitializePCPacket packet) -> buf.method_10797(packet.storeID).method_10804(packet.boxCount),
            buf -> new InitializePCPacket(buf.method_10790(), buf.method_10816()));

    @Override
    public class_9154<InitializePCPacket> method_56479() {
        return ID;
    }

    public void handle(class_310 client) {
        CobblemonClient.INSTANCE.getStorage().createPC(storeID, boxCount);
    }
}
