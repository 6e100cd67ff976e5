/*
 * Tells the client which space won, along with its name and any number of description lines. The
 * codec writes the index, then the name, then a size-prefixed list of lines, and reads them back
 * in that order. register() adds the codec to the server-to-client registry and passes each
 * received packet to BattleArcadeClient.handleResult.
 */
package net.quarovo.apexintegration.packets.battlearcade;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.battlearcade.BattleArcadeClient;

// Server -> client: the winning index with its name and description lines.
public record BattleArcadeResultPacket(int winningIndex, class_2561 name, List<class_2561> description)
        implements class_8710 {
    public static final class_8710.class_9154<BattleArcadeResultPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "battle_arcade_result"));

    public static final class_9139<class_9129, BattleArcadeResultPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_10804(pkt.winningIndex);
                // The name and each description line go through the same component codec, and each
                // is decoded with that codec's matching decode call.
                class_8824.field_48540.encode(buf, pkt.name());
                // The line count goes first. An empty description writes only a zero count, and
                // the reader then loops zero times.
                buf.method_10804(pkt.description.size());
                for (class_2561 line : pkt.description) class_8824.field_48540.encode(buf, line);
            },
            buf -> {
                int winningIndex = buf.method_10816();
                class_2561 name = class_8824.field_48540.decode(buf);
                int size = buf.method_10816();
                List<class_2561> description = new ArrayList<>(size);
                // Lines are appended in the order they were written, so the client sees the
                // description in the server's order.
                for (int i = 0; i < size; i++) description.add(class_8824.field_48540.decode(buf));
                return new BattleArcadeResultPacket(winningIndex, name, description);
            }
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (pkt, ctx) ->
            BattleArcadeClient.handleResult(pkt));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
