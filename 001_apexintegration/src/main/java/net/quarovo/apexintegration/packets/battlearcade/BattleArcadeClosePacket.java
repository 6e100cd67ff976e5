/*
 * Tells the client to close the battle arcade; the record has no fields, so the codec writes
 * nothing and reads nothing. register() adds the codec to the server-to-client registry. It also
 * installs a client receiver that calls BattleArcadeClient.handleClose for every packet of this
 * TYPE that arrives.
 */
package net.quarovo.apexintegration.packets.battlearcade;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.battlearcade.BattleArcadeClient;

// Server -> client: close the battle arcade. Carries no data.
public record BattleArcadeClosePacket() implements class_8710 {
    public static final class_8710.class_9154<BattleArcadeClosePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "battle_arcade_close"));

    /**
     * Nothing is written, so the reader consumes no bytes and just builds a fresh empty record.
     */
    public static final class_9139<class_9129, BattleArcadeClosePacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {},
            buf -> new BattleArcadeClosePacket()
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The packet and the context are both ignored, because arrival alone is the signal to
        // close.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (pkt, ctx) ->
            BattleArcadeClient.handleClose());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
