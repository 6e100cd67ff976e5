/*
 * Carries one integer action code from the client to the server, and ACTION_QUIT is the only code
 * defined here. register() adds the codec to the client-to-server registry under TYPE. send()
 * passes the record to the client networking layer, which writes the action with that codec.
 */
package net.quarovo.apexintegration.packets.battlearcade;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

// Client -> server: a battle arcade action id, e.g. ACTION_QUIT.
public record BattleArcadeActionPacket(int action) implements class_8710 {
    /**
     * The one action code defined here; what a given code does is decided on the receiving side.
     */
    public static final int ACTION_QUIT = 1;

    public static final class_8710.class_9154<BattleArcadeActionPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "battle_arcade_action"));

    /**
     * The writer and reader each handle the single int, so the record round-trips with only the
     * action field.
     */
    public static final class_9139<class_9129, BattleArcadeActionPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> buf.method_10804(pkt.action),
            buf -> new BattleArcadeActionPacket(buf.method_10816())
    );

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    public void send() {
        ClientPlayNetworking.send(this);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
