/*
 * Carries one part of the catalog for a single cosmetic type from the server to the client, where
 * WardrobeClient.handleCatalog receives it. Each packet is stamped with the cosmetic type, a
 * catalog version, its part number out of the total parts and a newBadgeDays value. It holds three
 * lists: categories, cycles that group category ids under a name, and entries. STREAM_CODEC writes
 * the header and then each list as a count followed by its items. The reader walks the same
 * sequence and uses WardrobeBuf for the nested string and text lists.
 */
package net.quarovo.apexintegration.packets.wardrobe;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;

/**
 * One part of the catalog for a cosmetic type: its categories, cycles and entries.
 */
public record WardrobeCatalogPacket(String cosmeticType, long catalogVersion, int part, int parts, int newBadgeDays,
                                    List<Category> categories, List<Cycle> cycles,
                                    List<Entry> entries) implements class_8710 {

    public static final class_8710.class_9154<WardrobeCatalogPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "wardrobe_catalog"));

    public static final class_9139<class_9129, WardrobeCatalogPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        buf.method_10814(packet.cosmeticType);
                        // catalogVersion pairs with readLong on the reading side. part, parts and
                        // newBadgeDays use the same int writer as the list counts, so the reader
                        // must use the matching int reader for those three.
                        buf.method_52974(packet.catalogVersion);
                        buf.method_10804(packet.part);
                        buf.method_10804(packet.parts);
                        buf.method_10804(packet.newBadgeDays);
                        buf.method_10804(packet.categories.size());
                        // Each category writes seven fields: id, styled name, tag glyph, then the
                        // four booleans in the order seasonal, limited, earnable, tradeable. The
                        // reader passes them to the Category constructor in that order.
                        for (Category category : packet.categories) {
                            buf.method_10814(category.id);
                            class_8824.field_49666.encode(buf, category.name);
                            buf.method_10814(category.tagGlyph);
                            buf.method_52964(category.seasonal);
                            buf.method_52964(category.limited);
                            buf.method_52964(category.earnable);
                            buf.method_52964(category.tradeable);
                        }
                        buf.method_10804(packet.cycles.size());
                        // A cycle is its name followed by its category ids as a nested counted
                        // string list, so a cycle naming three categories adds a count of 3 and
                        // three strings.
                        for (Cycle cycle : packet.cycles) {
                            buf.method_10814(cycle.name);
                            WardrobeBuf.writeStrings(buf, cycle.categoryIds);
                        }
                        buf.method_10804(packet.entries.size());
                        // Each entry writes eighteen values in record order. Text fields use the
                        // same component codec as category names, the icon uses the item stack
                        // codec, and lore, lines and extras go out as nested counted lists.
                        for (Entry entry : packet.entries) {
                            buf.method_10814(entry.id);
                            class_8824.field_49666.encode(buf, entry.name);
                            buf.method_10814(entry.plainName);
                            buf.method_10814(entry.searchTags);
                            buf.method_10814(entry.categoryId);
                            buf.method_10814(entry.subCollectionId);
                            class_8824.field_49666.encode(buf, entry.subCollectionName);
                            buf.method_10804(entry.tier);
                            buf.method_52940(entry.odds);
                            buf.method_10804(entry.flags);
                            buf.method_52974(entry.released);
                            buf.method_10814(entry.defaultHex);
                            buf.method_10804(entry.trophies);
                            class_1799.field_49268.encode(buf, entry.icon);
                            buf.method_10814(entry.glyph);
                            WardrobeBuf.writeComponents(buf, entry.lore);
                            WardrobeBuf.writeComponents(buf, entry.lines);
                            WardrobeBuf.writeStrings(buf, entry.extras);
                        }
                    },
                    buf -> {
                        String type = buf.method_19772();
                        long catalogVersion = buf.readLong();
                        int part = buf.method_10816();
                        int parts = buf.method_10816();
                        int newBadgeDays = buf.method_10816();
                        int categoryCount = buf.method_10816();
                        List<Category> categories = new ArrayList<>(categoryCount);
                        for (int c = 0; c < categoryCount; c++) {
                            // The Category is built straight from reads inside its constructor
                            // call. Java evaluates arguments left to right, so the reads follow
                            // the write order. Swapping two same-typed writes above would silently
                            // swap those fields here.
                            categories.add(new Category(buf.method_19772(), class_8824.field_49666.decode(buf),
                                    buf.method_19772(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));
                        }
                        int cycleCount = buf.method_10816();
                        List<Cycle> cycles = new ArrayList<>(cycleCount);
                        for (int c = 0; c < cycleCount; c++) {
                            cycles.add(new Cycle(buf.method_19772(), WardrobeBuf.readStrings(buf)));
                        }
                        int entryCount = buf.method_10816();
                        List<Entry> entries = new ArrayList<>(entryCount);
                        for (int e = 0; e < entryCount; e++) {
                            // The same left-to-right rule builds each Entry from its eighteen
                            // reads. Several neighbours share a type, such as the four strings
                            // after the name, so a mismatch between writer and reader order can
                            // decode without error into the wrong fields.
                            entries.add(new Entry(buf.method_19772(), class_8824.field_49666.decode(buf),
                                    buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(),
                                    class_8824.field_49666.decode(buf), buf.method_10816(), buf.readDouble(),
                                    buf.method_10816(), buf.readLong(), buf.method_19772(), buf.method_10816(),
                                    class_1799.field_49268.decode(buf), buf.method_19772(),
                                    WardrobeBuf.readComponents(buf), WardrobeBuf.readComponents(buf),
                                    WardrobeBuf.readStrings(buf)));
                        }
                        return new WardrobeCatalogPacket(type, catalogVersion, part, parts, newBadgeDays,
                                categories, cycles, entries);
                    }
            );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The codec is registered for server-to-client play traffic before the receiver, which
        // hands each decoded part to WardrobeClient.handleCatalog as it arrives.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> WardrobeClient.handleCatalog(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * One catalog category, with a styled display name, a tag glyph string and four independent
     * boolean markers. It is encoded by the outer codec rather than a codec of its own.
     */
    public record Category(String id, class_2561 name, String tagGlyph, boolean seasonal, boolean limited,
                           boolean earnable, boolean tradeable) {
    }

    /** A named cycle and the ids of the categories it covers. */
    public record Cycle(String name, List<String> categoryIds) {
    }

    /**
     * One catalog row. {@code lore} and {@code lines} are pre-styled text blocks;
     * {@code extras} carries additional string data for the entry.
     */
    public record Entry(String id, class_2561 name, String plainName, String searchTags, String categoryId,
                        String subCollectionId, class_2561 subCollectionName, int tier, double odds, int flags,
                        long released, String defaultHex, int trophies, class_1799 icon, String glyph,
                        List<class_2561> lore, List<class_2561> lines, List<String> extras) {
    }
}
