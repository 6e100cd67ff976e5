// Stand-in for Cobblemon's OpenPCPacket: the server opens a PC store on the client's screen, on the box last
// viewed. Play payload cobblemon:open_pc: UUID store id. Nothing opens for an unknown store.
package com.cobblemon.mod.common.net.messages.client.storage.pc;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration;
import com.cobblemon.mod.common.client.storage.ClientPC;

import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenPCPacket(UUID storeID) implements class_8710 {
    public static final class_9154<OpenPCPacket> ID = new class_9154<>(class_2960.method_60655("cobblemon", "open_pc"));

    public static final class_9139<class_9129, OpenPCPacket> CODEC = class_9139.method_56437(
            (class_9129 buf, OpenPCPacket packet) -> buf.method_10797(packet.storeID),
            buf -> new OpenPCPacket(buf.method_10790()));

    @Override
    public class_9154<OpenPCPacket> method_56479() {
        return ID;
    }

    public void handle(class_310 client) {
        CobblemonClient cobblemon = CobblemonClient.INSTANCE;
        ClientPC pc = cobblemon.getStorage().getPcStores().get(storeID);
        if (pc == null) return;
        client.method_1507(new PCGUI(pc, cobblemon.getStorage().getParty(), new PCGUIConfiguration(),
                cobblemon.getLastPcBoxViewed(), Set.of(), false));
    }
}
