package net.quarovo.apexintegration.modules.pwiki.ui;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.riding.RidingStyle;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.pwiki.PwikiDex;

import org.jetbrains.annotations.Nullable;

/**
 * Shared Pwiki styling and formatting: colours, type/stat colours, icons and
 * number-formatting helpers used by {@link PwikiScreen}.
 */
@Environment(EnvType.CLIENT)
public final class PwikiStyle {

    /**
     * The class only holds static helpers and is never instantiated.
     */
    private PwikiStyle() {}

    // --- Palette ------------------------------------------------------------------

    public static final int TEXT = 0xFFFFFFFF;
    public static final int PALE = 0xFFBFE1FF;
    public static final int DIM = 0xFF8FB3D9;
    public static final int FAINT = 0xFF6F9CC9;
    public static final int GOLD = 0xFFFFD84A;
    public static final int AQUA = 0xFF55FFFF;
    public static final int GREEN = 0xFF55FF55;
    public static final int RED = 0xFFFF5555;
    public static final int PURPLE = 0xFFE9A8FF;

    /** In game-stat order. */
    public static final List<Stats> STATS = List.of(
        Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED
    );

    private static final Map<String, Integer> STAT_COLOURS = Map.of(
        "hp", 0xFF55FF55, "atk", 0xFFFF5555, "def", 0xFFFFAA00,
        "spa", 0xFFFF55FF, "spd", 0xFFFFFF55, "spe", 0xFF55FFFF
    );

    private static final Map<String, Integer> TYPE_COLOURS = Map.ofEntries(
        Map.entry("normal", 0xFFD8D8C0), Map.entry("fire", 0xFFFF8B3D), Map.entry("water", 0xFF5AA9FF),
        Map.entry("grass", 0xFF6FE35A), Map.entry("electric", 0xFFFFE23D), Map.entry("ice", 0xFF8FEFFF),
        Map.entry("fighting", 0xFFFF6A3D), Map.entry("poison", 0xFFC56AFF), Map.entry("ground", 0xFFE6C06A),
        Map.entry("flying", 0xFFA9C4FF), Map.entry("psychic", 0xFFFF6FAE), Map.entry("bug", 0xFFB8D94A),
        Map.entry("rock", 0xFFCDB46A), Map.entry("ghost", 0xFFA98AFF), Map.entry("dragon", 0xFF8A7DFF),
        Map.entry("dark", 0xFFB39A8A), Map.entry("steel", 0xFFC8D4E0), Map.entry("fairy", 0xFFFFA8E6)
    );

    /** Cobblemon's move-category sheet. */
    private static final class_2960 CATEGORIES = class_2960.method_60655("cobblemon", "textures/gui/categories.png");

    /** A texture by its namespaced id. */
    public static class_2960 texture(String id) {
        return class_2960.method_60654(id);
    }

    // --- Types --------------------------------------------------------------------

    public static int typeColour(ElementalType type) {
        // Types missing from the table fall back to plain white.
        return TYPE_COLOURS.getOrDefault(type.showdownId(), TEXT);
    }

    /** The type's gym badge texture. */
    public static class_2960 typeIcon(ElementalType type) {
        // The path comes from the showdown id, e.g. "fire" gives items:textures/gyms/fire_gym.png.
        return class_2960.method_60655("items", "textures/gyms/" + type.showdownId() + "_gym.png");
    }

    /** A type's display name tinted in its own colour. */
    public static class_5250 typeName(ElementalType type) {
        return type.getDisplayName().method_27661().method_54663(typeColour(type));
    }

    // --- Stats --------------------------------------------------------------------

    public static int statColour(String showdownId) {
        // Keys are showdown stat ids; unknown ids fall back to plain white.
        return STAT_COLOURS.getOrDefault(showdownId, TEXT);
    }

    public static class_2960 statTag(String showdownId) {
        return class_2960.method_60655("menus", "textures/font/tags/stat_" + showdownId + ".png");
    }

    /** The badge region for {@code category} on the category sheet. */
    public static TextureRef category(DamageCategory category) {
        // Badges are stacked vertically 16 px apart on the sheet, so a texture multiplier of 2
        // selects the region starting 32 px down.
        return new TextureRef(CATEGORIES, 24, 48, 0, 16 * category.getTextureXMultiplier(), 24, 16, null, false, false);
    }

    // --- Entries ------------------------------------------------------------------

    public static class_5250 name(Species species, FormData form) {
        // The standard form, or any form named "Normal" in any case, shows the bare species name;
        // other forms show the form name, a space, then the species.
        if (form == species.getStandardForm() || form.getName().equalsIgnoreCase("Normal")) {
            return species.getTranslatedName().method_27661();
        }
        return class_2561.method_43470(form.getName() + " ").method_10852(species.getTranslatedName());
    }

    /** A form's own aspects, plus {@code "shiny"} when {@code shiny} is set. */
    public static Set<String> aspects(FormData form, boolean shiny) {
        // The set is copied so that adding "shiny" never changes the form's own aspects.
        Set<String> aspects = new HashSet<>(form.getAspects());
        if (shiny) {
            aspects.add("shiny");
        }
        return aspects;
    }

    /**
     * Puts {@code form}'s primary and secondary type icons onto {@code icon1}/{@code icon2}
     * and their names onto {@code name1}/{@code name2}; the second pair is hidden for a
     * single-type form. Null name labels are left untouched.
     */
    public static void types(FormData form, Icon icon1, @Nullable Label name1, Icon icon2, @Nullable Label name2) {
        icon1.src(typeIcon(form.getPrimaryType()));
        if (name1 != null) {
            name1.text(typeName(form.getPrimaryType()));
        }
        ElementalType second = form.getSecondaryType();
        // Visibility is set before the early return so a widget reused from a dual-type form is
        // hidden again for a single-type one.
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

    // --- Spawns -------------------------------------------------------------------

    public static class_2960 rideIcon(RidingStyle style) {
        return texture(switch (style) {
            case AIR -> "minecraft:textures/item/elytra.png";
            case LIQUID -> "minecraft:textures/item/water_bucket.png";
            // Every riding style other than AIR and LIQUID gets the saddle.
            default -> "minecraft:textures/item/saddle.png";
        });
    }

    /** An icon for a spawn source. */
    public static class_2960 sourceIcon(String source) {
        // Sources are matched case-sensitively in upper case; anything unlisted gets the sapling.
        return texture(switch (source) {
            case "LEGEND", "RUSTLE" -> "cobblemon:textures/item/poke_balls/master_ball.png";
            case "SAFARI" -> "cobblemon:textures/item/poke_balls/safari_ball.png";
            case "FISHING" -> "minecraft:textures/item/fishing_rod.png";
            case "RAID" -> "minecraft:textures/item/nether_star.png";
            default -> "minecraft:textures/block/oak_sapling.png";
        });
    }

    /** Generic icons by requirement kind. */
    public static class_2960 requirementIcon(String kind) {
        // Paired present/absent kinds share one icon; kinds are matched in lower case and unknown
        // kinds get mossy cobblestone.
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

    // --- Formatting ---------------------------------------------------------------

    /** A tag-style id reduced to its plain text ({@code "#cobblemon:water"} → {@code "water"}). */
    public static String plainId(String id) {
        // Only one leading "#" is dropped, and everything up to the first colon goes, so
        // "#cobblemon:deep_water" becomes "deep water".
        String plain = id.startsWith("#") ? id.substring(1) : id;
        int colon = plain.indexOf(':');
        return (colon >= 0 ? plain.substring(colon + 1) : plain).replace('_', ' ');
    }

    /** {@code "setup_sweeper"} / {@code "FAST"} → {@code "Setup Sweeper"} / {@code "Fast"}. */
    public static String titleCase(String words) {
        StringBuilder out = new StringBuilder();
        // Underscores count as spaces, and trimming avoids a leading empty token. Blank input
        // still yields one empty token, which is skipped, giving "".
        for (String word : words.replace('_', ' ').trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(' ');
            }
            // Locale.ROOT keeps case mapping independent of the user's locale.
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }

    /** A number rounded half-up to at most {@code decimals} places, without trailing zeros. */
    public static String number(double value, int decimals) {
        // BigDecimal.valueOf goes through the double's shortest decimal string, so 2.675 at 2
        // places gives "2.68". toPlainString keeps 1200 at 0 places as "1200" rather than
        // "1.2E+3". NaN and infinities throw.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** A long in thousands-grouped form. */
    public static String grouped(long value) {
        // Locale.ROOT keeps comma grouping whatever the user's locale, e.g. 1234567 becomes
        // "1,234,567".
        return String.format(Locale.ROOT, "%,d", value);
    }

    // --- Drop info ------------------------------------------------------------------

    /**
     * The item id to look up drop info for, or {@code null} for empty stacks, stacks
     * carrying {@code field_49637} and items that aren't known drops.
     */
    @Nullable
    public static String dropInfoId(@Nullable class_1799 stack) {
        // Null, empty and stacks carrying field_49637 get no id, so they get neither the click
        // hint nor the command.
        if (stack == null || stack.method_7960() || stack.method_57826(class_9334.field_49637)) {
            return null;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        // Only items PwikiDex reports as dropped produce an id; the id is the item's registry id
        // in "namespace:path" form.
        return PwikiDex.dropped(id) ? id.toString() : null;
    }

    /**
     * Sets a widget's item tooltip; for known drops a click hint line is added
     * below the item's own tooltip.
     */
    public static void dropInfoTooltip(Widget widget, class_1799 stack) {
        if (dropInfoId(stack) == null) {
            widget.tooltipItem(stack);
            return;
        }
        widget.tooltipItem(stack, () -> {
            // The item's tooltip lines are copied into a new list so a blank line and the click
            // hint can be appended. The supplier rebuilds them on every call.
            List<class_2561> lines = new ArrayList<>(class_437.method_25408(class_310.method_1551(), stack));
            lines.add(class_2561.method_43473());
            lines.add(MenuScreen.clickLine(class_2561.method_43471("pwiki.drop_info")));
            return lines;
        });
    }

    /**
     * Sends the {@code dropinfo} command for a known drop, followed by the species,
     * section and form the screen currently shows, if any.
     */
    public static void openDropInfo(class_1799 stack, PwikiScreen screen, String section) {
        String id = dropInfoId(stack);
        class_746 player = class_310.method_1551().field_1724;
        // Nothing is sent when there is no drop id or no player in the world.
        if (id == null || player == null) {
            return;
        }
        // The suffix is empty when no species is shown; otherwise it is " <species id> <section>
        // <form name>", each part preceded by a space.
        String page = screen.species() == null
            ? ""
            : " " + screen.species().getResourceIdentifier() + " " + section + " " + screen.form().getName();
        // escapeIfRequired wraps the id in quotes when it holds characters a plain Brigadier word
        // can't, such as the colon in a namespaced id. Without it the command would not parse the
        // id as one argument.
        player.field_3944.method_45730("dropinfo " + StringArgumentType.escapeIfRequired(id) + page);
    }
}
