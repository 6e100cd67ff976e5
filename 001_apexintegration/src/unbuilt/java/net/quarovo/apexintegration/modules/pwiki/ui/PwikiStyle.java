package net.quarovo.apexintegration.modules.pwiki.ui;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.riding.RidingStyle;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;

import org.jetbrains.annotations.Nullable;

/**
 * PWiki's styling layer: the text palette and the pure mappings that turn
 * Cobblemon's type, stat, category and source data into text colours, icons
 * and localized names.
 */
@Environment(EnvType.CLIENT)
public final class PwikiStyle {

    /** Pure text white. */
    public static final int TEXT = 0xFFFFFFFF;
    public static final int PALE = 0xFFBFE1FF;
    public static final int DIM = 0xFF8FB3D9;
    public static final int FAINT = 0xFF6F9CC9;
    public static final int GOLD = 0xFFFFD84A;
    public static final int AQUA = 0xFF55FFFF;
    public static final int GREEN = 0xFF55FF55;
    public static final int RED = 0xFFFF5555;
    public static final int PURPLE = 0xFFE9A8FF;

    /** Every stat in its display order. */
    public static final List<Stats> STATS = List.of(
            Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED
    );

    /**
     * This map is keyed by showdown stat id, and Map.of rejects a repeated key when the class
     * loads.
     */
    private static final Map<String, Integer> STAT_COLOURS = Map.of(
            "hp", 0xFF55FF55, "atk", 0xFFFF5555, "def", 0xFFFFAA00, "spa", 0xFFFF55FF, "spd", 0xFFFFFF55, "spe", 0xFF55FFFF
    );

    private static final class_2960 CATEGORIES = class_2960.method_60655("cobblemon", "textures/gui/categories.png");

    /**
     * This map is keyed by showdown id. Map.ofEntries rejects a repeated key when the class loads,
     * and a type with no entry draws white.
     */
    private static final Map<String, Integer> TYPE_COLOURS = Map.ofEntries(
            Map.entry("normal", 0xFFD8D8C0), Map.entry("fire", 0xFFFF8B3D), Map.entry("water", 0xFF5AA9FF),
            Map.entry("grass", 0xFF6FE35A), Map.entry("electric", 0xFFFFE23D), Map.entry("ice", 0xFF8FEFFF),
            Map.entry("fighting", 0xFFFF6A3D), Map.entry("poison", 0xFFC56AFF), Map.entry("ground", 0xFFE6C06A),
            Map.entry("flying", 0xFFA9C4FF), Map.entry("psychic", 0xFFFF6FAE), Map.entry("bug", 0xFFB8D94A),
            Map.entry("rock", 0xFFCDB46A), Map.entry("ghost", 0xFFA98AFF), Map.entry("dragon", 0xFF8A7DFF),
            Map.entry("dark", 0xFFB39A8A), Map.entry("steel", 0xFFC8D4E0), Map.entry("fairy", 0xFFFFA8E6)
    );

    private PwikiStyle() {}

    /** A texture in Minecraft's lowercase {@code namespace:path} form. */
    public static class_2960 texture(String id) {
        return class_2960.method_60654(id);
    }

    /** The page colour for a type, neutral white for any id it doesn't know. */
    public static int typeColour(ElementalType type) {
        return TYPE_COLOURS.getOrDefault(type.showdownId(), 0xFFFFFFFF);
    }

    /** The type's icon: each type maps to the matching {@code <type>_gym.png} in items. */
    public static class_2960 typeIcon(ElementalType type) {
        // The path is built, not looked up, so every type id needs its own _gym.png file.
        return class_2960.method_60655("items", "textures/gyms/" + type.showdownId() + "_gym.png");
    }

    /** The type's own name, drawn in its matching colour. */
    public static class_5250 typeName(ElementalType type) {
        return type.getDisplayName().method_27661().method_54663(typeColour(type));
    }

    /** The page colour for a stat, neutral white for any id it doesn't know. */
    public static int statColour(String showdownId) {
        return STAT_COLOURS.getOrDefault(showdownId, 0xFFFFFFFF);
    }

    /** The short stat tag texture, such as the one for {@code atk}. */
    public static class_2960 statTag(String showdownId) {
        return class_2960.method_60655("menus", "textures/font/tags/stat_" + showdownId + ".png");
    }

    /** The damage category's icon, cut from Cobblemon's categories sheet. */
    public static TextureRef category(DamageCategory category) {
        // Only the fifth argument varies: it steps 16 per texture multiplier, so a multiplier of 2
        // gives 32.
        return new TextureRef(CATEGORIES, 24, 48, 0, 16 * category.getTextureXMultiplier(), 24, 16, null, false, false);
    }

    /**
     * A species' full name: the form leads and the species name follows.
     * Non-standard forms show their own name there; a standard or "Normal"
     * form stands as the bare species.
     */
    public static class_5250 name(Species species, FormData form) {
        // The standard form is matched by reference. Any form named Normal, in any letter case,
        // also gets the bare name.
        if (form == species.getStandardForm() || form.getName().equalsIgnoreCase("Normal")) {
            return species.getTranslatedName().method_27661();
        }

        // Form names are used raw and untranslated: the form name, one space, then the translated
        // species name.
        return class_2561.method_43470(form.getName() + " ").method_10852(species.getTranslatedName());
    }

    /** A form's aspects, with {@code shiny} added when the requested art is the shiny one. */
    public static Set<String> aspects(FormData form, boolean shiny) {
        // This is a fresh set, so adding shiny never touches the form's own aspects, and the
        // caller owns the result.
        Set<String> aspects = new HashSet<>(form.getAspects());
        if (shiny) {
            aspects.add("shiny");
        }
        return aspects;
    }

    /**
     * Fills a form's type row: the primary type's icon and, when the form has a
     * second type, that one too. Passing a null name label leaves the names out;
     * the secondary type hides itself when there isn't one, names and all.
     */
    public static void types(FormData form, Icon icon1, @Nullable Label name1, Icon icon2, @Nullable Label name2) {
        icon1.src(typeIcon(form.getPrimaryType()));
        if (name1 != null) {
            name1.text(typeName(form.getPrimaryType()));
        }

        ElementalType second = form.getSecondaryType();
        // Visibility is set before the early return so that a second type left over from the
        // previous form is hidden when this form has none. The hidden widgets keep their old icon
        // and text.
        icon2.visible(second != null);
        if (name2 != null) {
            name2.visible(second != null);
        }
        if (second == null) {
            return;
        }

        icon2.src(typeIcon(second));
        if (name2 != null) {
            name2.text(typeName(second));
        }
    }

    /** The item icon for a mount's riding style, the air-rideable style shown as an elytra, water as a bucket and the rest as a saddle. */
    public static class_2960 rideIcon(RidingStyle style) {
        // Any style other than AIR and LIQUID falls through to the saddle.
        return switch (style) {
            case AIR -> texture("minecraft:textures/item/elytra.png");
            case LIQUID -> texture("minecraft:textures/item/water_bucket.png");
            default -> texture("minecraft:textures/item/saddle.png");
        };
    }

    /** The item icon for where a Pokémon comes from: a safari ball, a rod, a nether star, a master ball or a sapling. */
    public static class_2960 sourceIcon(String source) {
        // Sources match case-sensitively, so only these upper-case names get their own icon. A
        // null source throws, as any String switch does.
        return texture(switch (source) {
            case "RAID" -> "minecraft:textures/item/nether_star.png";
            case "SAFARI" -> "cobblemon:textures/item/poke_balls/safari_ball.png";
            case "FISHING" -> "minecraft:textures/item/fishing_rod.png";
            case "RUSTLE", "LEGEND" -> "cobblemon:textures/item/poke_balls/master_ball.png";
            default -> "minecraft:textures/block/oak_sapling.png";
        });
    }

    /**
     * An encounter requirement's kind mapped to an icon (a clock for time, a
     * later clock frame for the moon), with mossy cobblestone for any other kind.
     */
    public static class_2960 requirementIcon(String kind) {
        // Kinds match case-sensitively, and a null kind throws.
        return texture(switch (kind) {
            case "time" -> "minecraft:textures/item/clock_00.png";
            case "moon" -> "minecraft:textures/item/clock_32.png";
            case "rain", "no_rain", "thunder", "no_thunder" -> "minecraft:textures/item/water_bucket.png";
            case "sky", "no_sky" -> "minecraft:textures/item/spyglass.png";
            case "min_light", "max_light" -> "minecraft:textures/item/light_15.png";
            case "min_sky_light", "max_sky_light" -> "minecraft:textures/block/daylight_detector_top.png";
            case "slime", "no_slime" -> "minecraft:textures/item/slime_ball.png";
            case "min_y", "max_y", "min_height", "max_height" -> "minecraft:textures/item/compass_00.png";
            case "rod", "rod_type", "bait", "min_lure", "max_lure" -> "minecraft:textures/item/fishing_rod.png";
            case "poke_snack", "no_poke_snack" -> "cobblemon:textures/item/food/poke_snack.png";
            default -> "minecraft:textures/block/mossy_cobblestone.png";
        });
    }

    /**
     * The readable form of an id or tag: a leading {@code #} and the
     * {@code namespace:} are dropped, and underscores become spaces.
     */
    public static String plainId(String id) {
        // Only one leading # is dropped, and only the text up to the first colon is removed:
        // '#minecraft:oak_logs' reads 'oak logs'.
        String plain = id.startsWith("#") ? id.substring(1) : id;
        int colon = plain.indexOf(':');
        return (colon >= 0 ? plain.substring(colon + 1) : plain).replace('_', ' ');
    }

    /**
     * Title-cases separator-split words for display: underscores become spaces and
     * each word capitalises, so a showdown id such as {@code "iron_bundle"} reads as
     * {@code "Iron Bundle"} rather than one token. Surrounding and repeated
     * whitespace are tolerated so a raw ability name is safe to pass.
     */
    public static String titleCase(String words) {
        StringBuilder out = new StringBuilder();
        // Trimming and splitting on runs of whitespace drops empty words. Blank input splits to a
        // single empty string, which is skipped below, so the result is an empty string.
        for (String word : words.replace('_', ' ').trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(' ');
            }
            // The rest of each word is lowered, so 'HP' reads 'Hp' and 'iron_BUNDLE' reads 'Iron
            // Bundle'.
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }

    /** Rounds half-up to the given decimals with the trailing zeros stripped, so {@code 12.500} reads '12.5'. */
    public static String number(double value, int decimals) {
        // BigDecimal.valueOf goes through the double's shortest decimal string, so 2.675 at 2
        // decimals gives 2.68, not the 2.67 its binary value would round to. toPlainString keeps
        // stripped whole numbers plain: 100.0 at 1 decimal reads 100, not 1E+2. NaN and infinities
        // throw NumberFormatException.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** An integer with its thousands separators. */
    public static String grouped(long value) {
        // Locale.ROOT fixes the separator to a comma whatever the player's locale, so 1234567
        // gives 1,234,567.
        return String.format(Locale.ROOT, "%,d", value);
    }
}
