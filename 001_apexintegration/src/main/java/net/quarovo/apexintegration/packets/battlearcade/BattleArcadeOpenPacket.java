/*
 * Sends the battle arcade's setup from server to client: six integer settings, an erratic flag and
 * an ordered list of Space entries. STREAM_CODEC writes these fields in a fixed sequence and reads
 * them back in the same sequence. The list is prefixed by its size. register() adds the codec to
 * the server-to-client registry and routes each received packet to BattleArcadeClient.handleOpen.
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

// Server -> client: open the battle arcade with its settings and the list of spaces.
public record BattleArcadeOpenPacket(
        int set,
        int game,
        int wins,
        int speedValue,
        int spinDurationTicks,
        int winningIndex,
        boolean erratic,
        List<Space> spaces
) implements class_8710 {
    /** One space: its type id, display name, target and alignment. */
    public record Space(String typeId, class_2561 name, int target, int alignment) {}

    public static final class_8710.class_9154<BattleArcadeOpenPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "battle_arcade_open"));

    /**
     * The writer and reader must stay in lockstep. Any field added, removed or reordered on one
     * side must change the other in the same way, or every later field is read from the wrong
     * bytes.
     */
    public static final class_9139<class_9129, BattleArcadeOpenPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_10804(pkt.set);
                buf.method_10804(pkt.game);
                buf.method_10804(pkt.wins);
                buf.method_10804(pkt.speedValue);
                buf.method_10804(pkt.spinDurationTicks);
                buf.method_10804(pkt.winningIndex);
                buf.method_52964(pkt.erratic);
                // The count goes first so the reader knows how many Space entries follow; an empty
                // list writes only a zero count.
                buf.method_10804(pkt.spaces.size());
                // Each space is written as typeId, name, target, alignment, the same order in
                // which the Space constructor below reads them.
                for (Space space : pkt.spaces) {
                    buf.method_10814(space.typeId);
                    class_8824.field_48540.encode(buf, space.name);
                    buf.method_10804(space.target);
                    buf.method_10804(space.alignment);
                }
            },
            buf -> {
                int set = buf.method_10816();
                int game = buf.method_10816();
                int wins = buf.method_10816();
                int speedValue = buf.method_10816();
                int spinDurationTicks = buf.method_10816();
                int winningIndex = buf.method_10816();
                boolean erratic = buf.readBoolean();
                // Reads the count the writer put before the entries and loops that many times; a
                // count of zero gives an empty list.
                int size = buf.method_10816();
                List<Space> spaces = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    // Java evaluates constructor arguments left to right, so the four reads happen
                    // in the writer's order. target and alignment share one read call, so swapping
                    // them on only one side would decode with no error but with exchanged values.
                    spaces.add(new Space(
                            buf.method_19772(),
                            class_8824.field_48540.decode(buf),
                            buf.method_10816(),
                            buf.method_10816()
                    ));
                }
                // Arguments follow the record's component order, which is also the order the
                // fields were read in.
                return new BattleArcadeOpenPacket(set, game, wins, speedValue, spinDurationTicks, winningIndex, erratic, spaces);
            }
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (pkt, ctx) ->
            BattleArcadeClient.handleOpen(pkt));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
