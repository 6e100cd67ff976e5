package net.quarovo.apexintegration.modules.gts.ui;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.item.interactive.PokerodItem;
import com.cobblemon.mod.common.pokemon.Species;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1745;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8052;
import net.minecraft.class_9290;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.quarovo.apexintegration.modules.gts.GtsCache;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.preview.ItemPreview;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Glyph;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.store.ui.StoreUi;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.packets.gts.GtsHelloPacket;
import net.quarovo.apexintegration.packets.gts.GtsListingsPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestsPacket;

/**
 * Shared helpers for the GTS screens: species lookup, the icon sheet, the preview pane, detail lines, and card binding.
 */
@Environment(EnvType.CLIENT)
public final class GtsUi {

    /** Criterion type to icon name on the sheet; unmapped types fall back to the scroll. */
    private static final Map<String, String> CRITERION_ICONS = Map.ofEntries(
            Map.entry("species", "pokeball"),
            Map.entry("form", "star"),
            Map.entry("shiny", "particles_yellow"),
            Map.entry("texture", "palette"),

            Map.entry("iv_total", ""),
            Map.entry("iv_stat", ""),
            Map.entry("ev_stat", ""),

            Map.entry("nature", "nature"),
            Map.entry("ability", "ability"),
            Map.entry("hidden_ability", "ability"),

            Map.entry("gender", "gender"),
            Map.entry("level", "level_up_small"),
            Map.entry("size", "arrows_up_down"),
            Map.entry("ball", "masterball"),
            Map.entry("held_item", "chest"),

            Map.entry("item", "chest"),

            Map.entry("move", "speech"),

            Map.entry("cosmetic", "cosmetics"),
            Map.entry("quantity", "scroll"),

            Map.entry("enchantment", "experience"),
            Map.entry("trim_pattern", "bodywear"),
            Map.entry("trim_material", "shard"),
            Map.entry("durability", "anvil"),
            Map.entry("banner_pattern", "palette"),
            Map.entry("smithing_template", "crafting_table"));

    private static final Pattern USE_HINT = Pattern.compile("");

    private static final String SMALL_CAPS = "";

    /** Icon items per species and aspect set, least recently used dropped past 256 entries. */
    private static final Map<String, class_1799> SPECIES_ICONS =
            new LinkedHashMap<String, class_1799>(64, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, class_1799> eldest) {
                    return size() > 256;
                }
            };

    private GtsUi() {
    }

    /** A named icon off the shared sheet. */
    public static TextureRef icon(Ui ui, String name) {
        return TextureRef.parse("items:textures/icons_2/" + name + ".png", ui.theme());
    }

    /** The sheet icon for a match-criterion type. */
    public static TextureRef criterionIcon(Ui ui, String type) {
        return icon(ui, CRITERION_ICONS.getOrDefault(type, "scroll"));
    }

    /** Resolves a Cobblemon species by its "namespace:path" id string, or null if it is not a known species. */
    public static Species species(String id) {
        if (id == null || id.isEmpty())
            return null;
        class_2960 identifier = class_2960.method_12829(id);
        return identifier == null ? null : PokemonSpecies.INSTANCE.getByIdentifier(identifier);
    }

    /** A species's "namespace:path" id string. */
    public static String id(Species species) {
        return species.getResourceIdentifier().toString();
    }

    /** The item Cobblemon draws for a species with the given aspects, cached per species and aspect set. */
    public static class_1799 speciesIcon(Species species, Set<String> aspects) {
        String key = id(species) + "|" + String.join(",", new TreeSet<>(aspects));
        class_1799 stack = SPECIES_ICONS.get(key);
        if (stack == null) {
            stack = PokemonItem.Companion.from(species, aspects, 1, null);
            SPECIES_ICONS.put(key, stack);
        }
        return stack;
    }

    /**
     * Shows {@code stack} in the plain item viewer, or in the large one when the stack is not flat, and hides the other.
     */
    public static void paneItem(Ui ui, class_1799 stack, boolean shown) {
        boolean large = shown && !stack.method_7960() && !StoreUi.flat(stack);
        ui.find("item-preview", ItemPreview.class).visible(shown && !large);
        if (shown) {
            ui.find("item-preview", ItemPreview.class).stack(stack);
        }
        ui.find("item-preview-large", ItemPreview.class).visible(large);
        if (large) {
            ui.find("item-preview-large", ItemPreview.class).stack(stack);
        }
    }

    /** Shows the model with the given aspects; a species the client does not know hides it. */
    public static void preview(PokemonPreview preview, String speciesId, List<String> aspects) {
        Species species = species(speciesId);
        preview.visible(species != null);
        if (species == null) {
            return;
        }
        preview.pokemon(species, new HashSet<>(aspects));
    }

    /**
     * The pills a card shows, at most {@code most}: the cosmetic and rarity pills, or for other listings the tag and size
     * pills, come first, then the rest, leaving out "legendary" and "exotic".
     */
    public static List<String> pills(List<String> names, boolean cosmetic, int most) {
        List<String> ordered = new ArrayList<>();
        if (cosmetic) {
            if (names.contains("cosmetic")) {
                ordered.add("cosmetic");
            }
            for (String name : names) {
                if (name.startsWith("rarity_")) {
                    ordered.add(name);
                }
            }
        } else {
            for (String name : names) {
                if (name.endsWith("_tag_stripped") || name.contains("")) {
                    ordered.add(name);
                }
            }
            for (String name : names) {
                if (name.startsWith("size_")) {
                    ordered.add(name);
                }
            }
        }
        for (String name : names) {
            if (!ordered.contains(name) && !name.equals("legendary") && !name.equals("exotic")) {
                ordered.add(name);
            }
        }
        return ordered.size() > most ? ordered.subList(0, most) : ordered;
    }

    /** One pill per slot: its glyph when it has one, its label or name otherwise, hidden when there is no pill. */
    public static void pill(Glyph glyph, String name) {
        if (name == null) {
            glyph.text("");
            glyph.visible(false);
            return;
        }
        glyph.visible(true);
        if (!MenuGlyphs.get("pill:" + name).isEmpty()) {
            glyph.name("pill:" + name);
            return;
        }
        GtsHelloPacket hello = GtsCache.hello();
        GtsHelloPacket.Pill pill = hello == null ? null : hello.pill(name);
        glyph.text(pill == null ? name : pill.label().getString());
    }

    public static void pills(Ui ui, String first, String second, List<String> names, boolean cosmetic) {
        pills(ui, List.of(first, second), names, cosmetic);
    }

    public static void pills(Ui ui, List<String> glyphs, List<String> names, boolean cosmetic) {
        List<String> shown = pills(names, cosmetic, glyphs.size());
        for (int i = 0; i < glyphs.size(); i++) {
            pill(ui.find(glyphs.get(i), Glyph.class), i < shown.size() ? shown.get(i) : null);
        }
    }

    /** A pill's label from the hello packet, or its plain name when there is none. */
    public static class_2561 pillLabel(String name) {
        GtsHelloPacket hello = GtsCache.hello();
        GtsHelloPacket.Pill pill = hello == null ? null : hello.pill(name);
        return pill == null ? class_2561.method_43470(name) : pill.label();
    }

    /** One detail row in a pane's list: a label and its value. */
    public record Line(class_2561 label, class_2561 value) {

        /** A line whose label is a translatable lang key. */
        public static Line of(String key, class_2561 value) {
            return new Line(class_2561.method_43471(key), value);
        }
    }

    /** Paints the pane's well, inset by {@code foot} when it is more than 6. */
    public static void paneFoot(Ui ui, int foot) {
        ui.find("pane", WidgetGroup.class).paint = Painters.parse(
                foot <= 6 ? "well(" + Integer.MAX_VALUE + ")" : "well(-" + foot + ")", ui.theme());
    }

    /** Fills up to {@code slots} label/value rows from {@code lines}, striping odd rows and hiding the rest. */
    public static void lines(Ui ui, String prefix, int slots, List<Line> lines) {
        for (int i = 0; i < slots; i++) {
            String key = prefix + "-" + i;
            boolean shown = i < lines.size();
            ui.find(key, Widget.class).visible(shown);
            if (shown) {
                ui.find(key + "-stripe", Widget.class).visible(i % 2 == 1);
                ui.find(key + "-label", Label.class).text(lines.get(i).label()).tooltip(lines.get(i).label());
                ui.find(key + "-value", Label.class).text(lines.get(i).value()).tooltip(lines.get(i).value());
            }
        }
    }

    /** Binds a browse card to one listing. */
    public static void listingCard(Card card, GtsListingsPacket.Card listing, boolean selected) {
        card.state(selected ? CardState.SELECTED : (listing.flag(1) ? CardState.EQUIPPED : CardState.IDLE));
        picture(card, listing.icon(), listing.species(), listing.aspects());
        card.find("name", Label.class).text(cardName(name(listing.name(), listing.icon(), listing.category())));
        card.find("price", Amount.class).value(Math.round(listing.price())).visible(true);
        card.find("line", Label.class).visible(false);
        card.find("star", Icon.class).visible(listing.flag(2));
        card.find("sparkle", Icon.class).visible(listing.flag(4));
        card.find("lock", Icon.class).visible(false);
        card.find("check", Icon.class).visible(false);
        card.find("cross", Icon.class).visible(false);
        List<class_2561> tip = listing.lore();
        class_1799 icon = listing.icon();
        if (listing.category().equals("ITEM") && !icon.method_7960()) {
            card.tooltipItem(icon, () -> listingLines(icon, tip));
        } else {
            card.tooltip((Supplier<List<class_2561>>) () -> tip);
        }
    }

    /** Binds a card to a name, an icon, and one optional custom line, hiding the price and badges. */
    public static void textCard(Card card, CardState state, class_1799 icon, class_2561 name, class_2561 line) {
        card.state(state);
        card.find("icon", ItemView.class).stack(icon);
        card.find("name", Label.class).text(name);
        card.find("price", Amount.class).visible(false);
        Label second = card.find("line", Label.class);
        second.text(line == null ? class_2561.method_43473() : line);
        second.visible(line != null);
        card.find("star", Icon.class).visible(false);
        card.find("sparkle", Icon.class).visible(false);
        card.find("lock", Icon.class).visible(false);
        card.find("check", Icon.class).visible(false);
        card.find("cross", Icon.class).visible(false);
    }

    /** Shows or hides one card badge, if the card has it. */
    public static void badge(Card card, String id, boolean shown) {
        Widget badge = card.find(id, Widget.class);
        if (badge != null) {
            badge.visible(shown);
        }
    }

    /** One option of the sort dropdown, with its two directions worded through {@code menukit.order}. */
    public static Option sortOption(String sort) {
        String key = "" + sort.toLowerCase(Locale.ROOT);
        class_2561 first = class_2561.method_43471(key + ".first");
        class_2561 last = class_2561.method_43471(key + ".last");
        return new Option(sort, class_2561.method_43471(key),
                class_2561.method_43469("menukit.order", first, last),
                class_2561.method_43469("menukit.order", last, first));
    }

    /** The category a section's tab stands for, as the server files it. */
    public static String category(String tab) {
        return tab == null || tab.equals("all") ? "ALL" : tab.toUpperCase(Locale.ROOT);
    }

    /** A category's display name. */
    public static class_2561 categoryName(String category) {
        return switch (category == null ? "" : category.toUpperCase(Locale.ROOT)) {
            case "POKEMON" -> class_2561.method_43471("gts.category.pokemon");
            case "ITEM" -> class_2561.method_43471("gts.category.items");
            case "COSMETIC" -> class_2561.method_43471("gts.category.cosmetics");
            default -> class_2561.method_43471("gts.category.all");
        };
    }

    /** An IV percentage in green, for the single-value card line. */
    public static class_2561 ivLine(int ivPct) {
        return class_2561.method_43470(ivPct + "%").method_54663(0x55FF55);
    }

    /** Either the species model (when the card has one and the species is known) or the icon, never both. */
    public static void picture(Card card, class_1799 icon, String speciesId, List<String> aspects) {
        PokemonPreview model = card.find("", PokemonPreview.class);
        Species species = species(speciesId);
        boolean pokemon = model != null && species != null;
        if (model != null) {
            model.visible(pokemon);
        }
        if (pokemon) {
            model.pokemon(species, new HashSet<>(aspects)).live(false);
        }
        ItemView item = card.find("icon", ItemView.class);
        item.stack(icon);
        item.visible(!pokemon);
    }

    /**
     * The unbolded name as a card shows it: obfuscated runs and private-use glyphs not attached to a letter or digit are
     * dropped and the blank edges trimmed; if nothing is left, the unbolded name is returned.
     */
    public static class_2561 cardName(class_2561 name) {
        List<Integer> points = new ArrayList<>();
        List<class_2583> styles = new ArrayList<>();
        WardrobeText.unbold(name).method_27658((style, text) -> {
            if (style.method_10987()) {
                return Optional.empty();
            }
            text.codePoints().forEach(point -> {
                points.add(point);
                styles.add(style);
            });
            return Optional.empty();
        }, class_2583.field_24360);
        boolean[] dropped = new boolean[points.size()];
        for (int start = 0; start < points.size(); start++) {
            if (Character.getType(points.get(start)) == Character.PRIVATE_USE) {
                int end = start;
                while (end + 1 < points.size() && Character.getType(points.get(end + 1)) == Character.PRIVATE_USE) {
                    end++;
                }
                boolean attached = (start > 0 && Character.isLetterOrDigit(points.get(start - 1)))
                        || (end + 1 < points.size() && Character.isLetterOrDigit(points.get(end + 1)));
                for (int i = start; i <= end; i++) {
                    dropped[i] = !attached;
                }
                start = end;
            }
        }
        List<class_5250> parts = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            if (dropped[i]) {
                continue;
            }
            String text = Character.toString(points.get(i));
            if (!parts.isEmpty() && parts.getLast().method_10866().equals(styles.get(i))) {
                class_5250 last = parts.removeLast();
                parts.add(class_2561.method_43470(last.getString() + text).method_27696(styles.get(i)));
            } else {
                parts.add(class_2561.method_43470(text).method_27696(styles.get(i)));
            }
        }
        // Dropped glyphs can leave blank runs and spaces at the edges; trim them.
        while (!parts.isEmpty() && parts.getFirst().getString().isBlank()) {
            parts.removeFirst();
        }
        while (!parts.isEmpty() && parts.getLast().getString().isBlank()) {
            parts.removeLast();
        }
        if (parts.isEmpty()) {
            return WardrobeText.unbold(name);
        }
        class_5250 first = parts.getFirst();
        parts.set(0, class_2561.method_43470(first.getString().stripLeading()).method_27696(first.method_10866()));
        class_5250 last = parts.getLast();
        parts.set(parts.size() - 1, class_2561.method_43470(last.getString().stripTrailing()).method_27696(last.method_10866()));
        class_5250 out = class_2561.method_43473();
        parts.forEach(out::method_10852);
        return out;
    }

    /**
     * An item's display name. Rods are named after the ball their id points to, and names made only of whitespace and
     * private-use glyphs are replaced by the item id in words; empty stacks and stacks with the component
     * {@code field_49631} keep their own name.
     */
    public static class_2561 itemName(class_1799 stack) {
        class_2561 name = stack.method_7964();
        if (stack.method_7960() || stack.method_57826(class_9334.field_49631)) {
            return name;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if (stack.method_7909() instanceof PokerodItem && id.method_12832().endsWith("")) {
            // Look up the matching ball item and name the rod after it.
            String ball = id.method_12832().substring(0, id.method_12832().length() - "".length()) + "_ball";
            Optional<class_1792> item = class_7923.field_41178.method_17966(id.method_45136(ball));
            if (item.isPresent()) {
                String ballName = item.get().method_7848().getString();
                if (ballName.endsWith(" Ball")) {
                    ballName = ballName.substring(0, ballName.length() - " Ball".length());
                }
                return class_2561.method_43470(ballName + "").method_27696(name.method_10866());
            }
        }
        String text = class_124.method_539(name.getString());
        boolean picture = text != null && text.codePoints()
                .allMatch(point -> Character.isWhitespace(point) || Character.getType(point) == Character.PRIVATE_USE);
        return picture ? class_2561.method_43470(words(id.method_12832())) : name;
    }

    /**
     * What a row calls itself. Non-item rows keep their name; an item is named by {@link #itemName} when it has the
     * component {@code field_49631}, by its enchantments when it is an {@code field_8598} stack carrying some, and
     * otherwise by its kind (if any) followed by its item name.
     */
    public static class_2561 name(class_2561 name, class_1799 icon, String category) {
        if (!"ITEM".equals(category) || icon.method_7960()) {
            return name;
        }
        if (icon.method_57826(class_9334.field_49631)) {
            return itemName(icon);
        }
        class_2561 stored = icon.method_31574(class_1802.field_8598) ? enchantments(icon) : class_2561.method_43473();
        if (!stored.getString().isEmpty()) {
            return stored;
        }
        class_2561 item = itemName(icon);
        class_2561 kind = kind(icon);
        return kind.getString().isEmpty() ? item
                : class_2561.method_43470(kind.getString() + " " + item.getString()).method_27696(item.method_10866());
    }

    /** Whether the item is one of the types whose tooltip names its kind. */
    public static boolean family(class_1799 stack) {
        return stack.method_7909() instanceof class_1745
                || stack.method_7909() instanceof class_8052;
    }

    /** The first line of the item's own tooltip for the item types that have one, empty otherwise. */
    public static class_2561 kind(class_1799 stack) {
        if (!family(stack)) {
            return class_2561.method_43473();
        }
        List<class_2561> lines = new ArrayList<>();
        stack.method_7909().method_7851(stack, class_1792.class_9635.field_51353, lines,
                class_1836.field_41070);
        return lines.isEmpty() ? class_2561.method_43473() : class_2561.method_43470(lines.getFirst().getString());
    }

    /**
     * What a request asks for: its criteria lines joined, leaving out any that read the same as the row's name, or the
     * row's own wants text when there are no criteria.
     */
    public static class_2561 wants(GtsRequestsPacket.Row row) {
        String named = cardName(rowName(row)).getString();
        class_5250 text = class_2561.method_43473();
        List<class_2561> lines = criteria(row);
        for (class_2561 line : lines) {
            if (cardName(line).getString().equals(named)) {
                continue;
            }
            if (!text.method_10855().isEmpty()) {
                text.method_27693("");
            }
            text.method_10852(line);
        }
        return lines.isEmpty() ? row.wants() : text;
    }

    /** The name a request row shows. */
    public static class_2561 rowName(GtsRequestsPacket.Row row) {
        return name(row.name(), row.icon(), row.category());
    }

    /**
     * A request's criteria lines; a criterion of type "item" is shown as the row's card name instead of its own line.
     */
    public static List<class_2561> criteria(GtsRequestsPacket.Row row) {
        List<class_2561> lines = new ArrayList<>();
        for (int i = 0; i < row.criteria().size(); i++) {
            boolean item = i < row.attributes().size() && row.attributes().get(i).type().equals("item");
            lines.add(item ? cardName(rowName(row)) : row.criteria().get(i));
        }
        return lines;
    }

    /** An id path as words: split at underscores, each word's first letter capitalised. */
    private static String words(String path) {
        StringBuilder words = new StringBuilder();
        for (String word : path.split("_")) {
            if (!word.isEmpty()) {
                if (!words.isEmpty()) {
                    words.append(' ');
                }
                words.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return words.toString();
    }

    /**
     * The stack's own tooltip without use hints, its first line replaced by {@link #itemName} when that differs from the
     * stack's name, and a durability line added for damageable items.
     */
    public static List<class_2561> itemLines(class_1799 stack) {
        class_310 client = class_310.method_1551();
        List<class_2561> lines = withoutHints(stack.method_7950(
                class_1792.class_9635.method_59528(client.field_1687), client.field_1724,
                class_1836.field_41070));
        if (lines.isEmpty()) {
            return lines;
        }
        class_2561 name = itemName(stack);
        if (!name.getString().equals(stack.method_7964().getString())) {
            lines.set(0, class_2561.method_43473().method_10852(name).method_27696(lines.getFirst().method_10866()));
        }
        if (stack.method_7986()) {
            lines.add(class_2561.method_43469("item.durability",
                    stack.method_7936() - stack.method_7919(), stack.method_7936()));
        }
        return lines;
    }

    /**
     * Drops the lines matching {@link #USE_HINT}, compared with formatting stripped and characters of {@link #SMALL_CAPS}
     * mapped to letters from 'a', then trailing blank lines while more than one line is left.
     */
    public static List<class_2561> withoutHints(List<class_2561> lines) {
        List<class_2561> kept = new ArrayList<>(lines);
        kept.removeIf(line -> USE_HINT.matcher(
                class_124.method_539(line.getString()).trim().codePoints()
                        .collect(StringBuilder::new,
                                (out, point) -> {
                                    int letter = SMALL_CAPS.indexOf(point);
                                    out.appendCodePoint(letter >= 0 ? 'a' + letter : point);
                                },
                                StringBuilder::append)).matches());
        while (kept.size() > 1 && kept.getLast().getString().isBlank()) {
            kept.removeLast();
        }
        return kept;
    }

    /**
     * A listing's tooltip. When the lore starts with the item's name, its own lore lines and a blank line, those are
     * replaced by {@link #itemLines} and a blank line; otherwise the lore is returned without use hints.
     */
    public static List<class_2561> listingLines(class_1799 icon, List<class_2561> lore) {
        class_9290 own = icon.method_57824(class_9334.field_49632);
        int skip = 1 + (own == null ? 0 : own.comp_2400().size()) + 1;
        if (lore.size() > skip && lore.get(skip - 1).getString().isBlank()) {
            List<class_2561> lines = itemLines(icon);
            lines.add(class_2561.method_43473());
            lines.addAll(lore.subList(skip, lore.size()));
            return lines;
        }
        return withoutHints(lore);
    }

    /** The names of the enchantments in both enchantment components of a stack, comma separated. */
    public static class_2561 enchantments(class_1799 stack) {
        class_5250 text = class_2561.method_43473();
        for (class_9304 enchantments : List.of(
                stack.method_57825(class_9334.field_49633, class_9304.field_49385),
                stack.method_57825(class_9334.field_49643, class_9304.field_49385))) {
            for (Object2IntMap.Entry<class_6880<class_1887>> entry : enchantments.method_57539()) {
                if (!text.method_10855().isEmpty()) {
                    text.method_27693(", ");
                }
                text.method_27693(class_1887.method_8179(entry.getKey(), entry.getIntValue()).getString());
            }
        }
        return text;
    }
}
