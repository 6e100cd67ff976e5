/*
 * Carries the wardrobe profile from server to client and passes each decoded packet to
 * WardrobeClient.handleProfile. The profile holds style progress figures, the rank ladder, chat
 * decorations, recolour palettes, title colours, glyphs, accessory tags, foil groups and an item
 * stack. STREAM_CODEC writes scalar fields and count-prefixed lists in one fixed order, and its
 * decoder reads them back in that same order. Nested data, such as a rank's perk lines, a
 * palette's shades and a group's foils, is written inside its parent entry. register() adds both
 * the codec and the client receiver.
 */
package net.quarovo.apexintegration.packets.wardrobe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
 * The wardrobe profile: style trophies, style tier and level, the rank ladder,
 * the recolour palettes, the title colours, the accessory tags and the foils.
 */
public record WardrobeProfilePacket(
    int styleTrophies,
    int styleLevel,
    int styleTier,
    class_2561 styleLevelDisplay,
    int levelStart,
    int nextRequirement,
    int nextEvolutionLevel,
    int ranking,
    double percentile,
    List<Rank> ranks,
    int maxOutfits,
    class_2561 chatBefore,
    class_2561 chatAfter,
    String pinGlyph,
    List<Palette> palettes,
    List<NamedColor> titleColors,
    int maxTitleStyles,
    String skillTrophyGlyph,
    String styleTrophyGlyph,
    List<String> newKeys,
    /** Tag name mapped to its glyph. */
    Map<String, String> tags,
    List<FoilGroup> foils,
    class_1799 foilCanvas)
    implements class_8710 {

    /**
     * The id pairs the "apexintegration" namespace with the "wardrobe_profile" path, and it is
     * shared by the codec registration and the receiver.
     */
    public static final class_8710.class_9154<WardrobeProfilePacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "wardrobe_profile"));

    /**
     * Each rank goes on the wire as tier, display text, colour int and unlock level, followed by
     * its perk lines as a string list.
     */
    public record Rank(int tier, class_2561 displayName, int color, int unlockLevel, List<String> perkLines) {
    }

    /**
     * The shades travel as one string list, after the name and the primary hex.
     */
    public record Palette(String name, String primaryHex, List<String> shades) {
    }

    /**
     * rgb is sent as an int after the two strings.
     */
    public record NamedColor(String name, String miniCode, int rgb) {
    }

    /** A named group of foils. */
    public record FoilGroup(String name, List<Foil> foils) {
    }

    /** A single foil and its hex colour. */
    public record Foil(String name, String hex) {
    }

    /**
     * Every write below has a matching read at the same position in the decoder. Reordering either
     * side alone misaligns all later fields and every following list.
     */
    public static final class_9139<class_9129, WardrobeProfilePacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_10804(packet.styleTrophies());
            buf.method_10804(packet.styleLevel());
            buf.method_10804(packet.styleTier());
            class_8824.field_49666.encode(buf, packet.styleLevelDisplay());
            buf.method_10804(packet.levelStart());
            buf.method_10804(packet.nextRequirement());
            buf.method_10804(packet.nextEvolutionLevel());
            buf.method_10804(packet.ranking());
            // percentile is the only double in the packet, and the decoder reads it with
            // readDouble, so it must stay between ranking and the rank count.
            buf.method_52940(packet.percentile());

            // Lists are count-prefixed: three ranks write 3, then three runs of tier, name,
            // colour, unlock level and perk lines.
            buf.method_10804(packet.ranks().size());
            for (Rank rank : packet.ranks()) {
                buf.method_10804(rank.tier());
                class_8824.field_49666.encode(buf, rank.displayName());
                buf.method_10804(rank.color());
                buf.method_10804(rank.unlockLevel());
                WardrobeBuf.writeStrings(buf, rank.perkLines());
            }

            buf.method_10804(packet.maxOutfits());
            class_8824.field_49666.encode(buf, packet.chatBefore());
            class_8824.field_49666.encode(buf, packet.chatAfter());
            buf.method_10814(packet.pinGlyph());

            buf.method_10804(packet.palettes().size());
            for (Palette palette : packet.palettes()) {
                buf.method_10814(palette.name());
                buf.method_10814(palette.primaryHex());
                WardrobeBuf.writeStrings(buf, palette.shades());
            }

            buf.method_10804(packet.titleColors().size());
            for (NamedColor color : packet.titleColors()) {
                buf.method_10814(color.name());
                buf.method_10814(color.miniCode());
                buf.method_10804(color.rgb());
            }

            buf.method_10804(packet.maxTitleStyles());
            buf.method_10814(packet.skillTrophyGlyph());
            buf.method_10814(packet.styleTrophyGlyph());
            WardrobeBuf.writeStrings(buf, packet.newKeys());

            buf.method_10804(packet.tags().size());
            // Pairs go out in the map's own iteration order, and the decoder's LinkedHashMap keeps
            // that order when they arrive.
            packet.tags().forEach((id, glyph) -> {
                buf.method_10814(id);
                buf.method_10814(glyph);
            });

            buf.method_10804(packet.foils().size());
            for (FoilGroup group : packet.foils()) {
                buf.method_10814(group.name());
                // Foils are nested: each group writes its name and member count before its
                // members. Two groups of 3 and 1 foils give 2, a name, 3, three name/hex pairs, a
                // name, 1, and one pair.
                buf.method_10804(group.foils().size());
                for (Foil foil : group.foils()) {
                    buf.method_10814(foil.name());
                    buf.method_10814(foil.hex());
                }
            }

            // The foil canvas item stack is the last field written, after all lists, and it is
            // also decoded last.
            class_1799.field_49268.encode(buf, packet.foilCanvas());
        },
        buf -> {
            int styleTrophies = buf.method_10816();
            int styleLevel = buf.method_10816();
            int styleTier = buf.method_10816();
            class_2561 styleLevelDisplay = class_8824.field_49666.decode(buf);
            int levelStart = buf.method_10816();
            int nextRequirement = buf.method_10816();
            int nextEvolutionLevel = buf.method_10816();
            int ranking = buf.method_10816();
            double percentile = buf.readDouble();

            int rankCount = buf.method_10816();
            List<Rank> ranks = new ArrayList<>(rankCount);
            for (int i = 0; i < rankCount; i++) {
                // Constructor arguments are evaluated left to right, so these reads fill tier,
                // displayName, color, unlockLevel and perkLines in wire order.
                ranks.add(new Rank(
                    buf.method_10816(),
                    class_8824.field_49666.decode(buf),
                    buf.method_10816(),
                    buf.method_10816(),
                    WardrobeBuf.readStrings(buf)));
            }

            int maxOutfits = buf.method_10816();
            class_2561 chatBefore = class_8824.field_49666.decode(buf);
            class_2561 chatAfter = class_8824.field_49666.decode(buf);
            String pinGlyph = buf.method_19772();

            int paletteCount = buf.method_10816();
            List<Palette> palettes = new ArrayList<>(paletteCount);
            for (int i = 0; i < paletteCount; i++) {
                palettes.add(new Palette(buf.method_19772(), buf.method_19772(), WardrobeBuf.readStrings(buf)));
            }

            int colorCount = buf.method_10816();
            List<NamedColor> titleColors = new ArrayList<>(colorCount);
            for (int i = 0; i < colorCount; i++) {
                titleColors.add(new NamedColor(buf.method_19772(), buf.method_19772(), buf.method_10816()));
            }

            int maxTitleStyles = buf.method_10816();
            String skillTrophyGlyph = buf.method_19772();
            String styleTrophyGlyph = buf.method_19772();
            List<String> newKeys = WardrobeBuf.readStrings(buf);

            // If a tag name arrives twice, the later glyph replaces the earlier one, so the map
            // can end up with fewer entries than tagCount.
            Map<String, String> tags = new LinkedHashMap<>();
            int tagCount = buf.method_10816();
            for (int i = 0; i < tagCount; i++) {
                tags.put(buf.method_19772(), buf.method_19772());
            }

            int groupCount = buf.method_10816();
            List<FoilGroup> foils = new ArrayList<>(groupCount);
            // For each group, the name and the member count are read first, and then the inner
            // loop consumes exactly memberCount name/hex pairs.
            for (int i = 0; i < groupCount; i++) {
                String group = buf.method_19772();
                int memberCount = buf.method_10816();
                List<Foil> members = new ArrayList<>(memberCount);
                for (int j = 0; j < memberCount; j++) {
                    members.add(new Foil(buf.method_19772(), buf.method_19772()));
                }
                foils.add(new FoilGroup(group, members));
            }

            class_1799 foilCanvas = class_1799.field_49268.decode(buf);

            // The arguments follow the order of the twenty-three record components. Many are
            // adjacent ints, so a swap here would still compile but would put values in the wrong
            // fields.
            return new WardrobeProfilePacket(styleTrophies, styleLevel, styleTier, styleLevelDisplay, levelStart,
                nextRequirement, nextEvolutionLevel, ranking, percentile, ranks, maxOutfits, chatBefore, chatAfter,
                pinGlyph, palettes, titleColors, maxTitleStyles, skillTrophyGlyph, styleTrophyGlyph, newKeys, tags,
                foils, foilCanvas);
        });

    /**
     * Registers the server-to-client type with its codec first, then a global receiver that
     * forwards each payload to WardrobeClient.handleProfile.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE,
            (payload, context) -> WardrobeClient.handleProfile(payload));
    }

    /**
     * Returns the shared TYPE, so every instance reports the id its codec was registered under.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
