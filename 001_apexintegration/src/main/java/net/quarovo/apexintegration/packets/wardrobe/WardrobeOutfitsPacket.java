/*
 * Carries a player's saved outfit presets and still-locked slots from server to client, and passes
 * each decoded packet to WardrobeClient.handleOutfits. STREAM_CODEC writes the target UUID, three
 * limit ints, a count-prefixed list of Outfit entries and a count-prefixed list of LockedSlot
 * entries. Its decoder reads the same fields back in the same order into a new record. register()
 * has to run before the client can decode this payload or receive it.
 */
package net.quarovo.apexintegration.packets.wardrobe;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;

/**
 * The player's saved outfit presets, plus the slots that are still locked.
 */
public record WardrobeOutfitsPacket(
    UUID target,
    int maxOutfits,
    int columnsPerPage,
    int maxNameLength,
    List<Outfit> outfits,
    List<LockedSlot> locked)
    implements class_8710 {

    /**
     * The id pairs the "apexintegration" namespace with the "wardrobe_outfits" path, and it keys
     * both the codec and the receiver in register().
     */
    public static final class_8710.class_9154<WardrobeOutfitsPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "wardrobe_outfits"));

    /**
     * One saved outfit.
     */
    public record Outfit(
        int slot,
        String name,
        String head,
        String headHex,
        String body,
        String bodyHex,
        String held,
        String heldHex,
        String pin,
        String balloon,
        String balloonHex) {
    }

    /** A slot that isn't owned yet, and the level it takes. */
    public record LockedSlot(
        int slot,
        int requiredLevel,
        class_2561 requiredLevelText) {
    }

    /**
     * Encoder and decoder must stay in lockstep, because each field is read back at the position
     * where it was written. Adding or moving a field on one side alone shifts every read after it.
     */
    public static final class_9139<class_9129, WardrobeOutfitsPacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            WardrobeBuf.writeUuid(buf, packet.target());
            buf.method_10804(packet.maxOutfits());
            buf.method_10804(packet.columnsPerPage());
            buf.method_10804(packet.maxNameLength());

            // Each list is prefixed with its size so the decoder knows how many entries follow.
            // With two outfits and one locked slot, the body is 2, then two runs of one int and
            // ten strings, then 1, then two ints and a text component.
            buf.method_10804(packet.outfits().size());
            for (Outfit outfit : packet.outfits()) {
                buf.method_10804(outfit.slot());
                buf.method_10814(outfit.name());
                buf.method_10814(outfit.head());
                buf.method_10814(outfit.headHex());
                buf.method_10814(outfit.body());
                buf.method_10814(outfit.bodyHex());
                buf.method_10814(outfit.held());
                buf.method_10814(outfit.heldHex());
                buf.method_10814(outfit.pin());
                buf.method_10814(outfit.balloon());
                buf.method_10814(outfit.balloonHex());
            }

            buf.method_10804(packet.locked().size());
            for (LockedSlot slot : packet.locked()) {
                buf.method_10804(slot.slot());
                buf.method_10804(slot.requiredLevel());
                // The required-level text goes through the shared text codec rather than as a
                // string, so the decoder gets back a text component.
                class_8824.field_49666.encode(buf, slot.requiredLevelText());
            }
        },
        buf -> {
            UUID target = WardrobeBuf.readUuid(buf);
            int maxOutfits = buf.method_10816();
            int columnsPerPage = buf.method_10816();
            int maxNameLength = buf.method_10816();

            int ownedCount = buf.method_10816();
            List<Outfit> outfits = new ArrayList<>(ownedCount);
            for (int i = 0; i < ownedCount; i++) {
                // Java evaluates constructor arguments left to right, so these eleven reads fill
                // slot, name, head, headHex, body, bodyHex, held, heldHex, pin, balloon and
                // balloonHex in the order the encoder wrote them.
                Outfit outfit = new Outfit(
                    buf.method_10816(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772());
                outfits.add(outfit);
            }

            int lockedCount = buf.method_10816();
            List<LockedSlot> locked = new ArrayList<>(lockedCount);
            for (int i = 0; i < lockedCount; i++) {
                locked.add(new LockedSlot(
                    buf.method_10816(),
                    buf.method_10816(),
                    class_8824.field_49666.decode(buf)));
            }

            return new WardrobeOutfitsPacket(target, maxOutfits, columnsPerPage, maxNameLength, outfits, locked);
        });

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The receiver ignores the context and hands the decoded payload straight to
        // WardrobeClient.handleOutfits.
        ClientPlayNetworking.registerGlobalReceiver(TYPE,
            (payload, context) -> WardrobeClient.handleOutfits(payload));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
