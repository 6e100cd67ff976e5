/*
 * Builds and drives the editor for a list of trade criteria, each a type string with a list of
 * string values, held by a Host and changed in place. show() turns each criterion into a row whose
 * control comes from a gts-ctl-* template, and every control writes back through set() or setAt(),
 * which replace, append or delete entries and then call host.changed(). addable() and addPanel()
 * work out which new criterion types fit the current item or the species options, and add() seeds
 * a starting value for each. Picker popups and the host screen's picker feed their results back
 * through picked() or set(). Display names and icons gathered at pick time sit in static maps,
 * which fieldIcon(), fieldText() and preview() consult before falling back to registry lookups.
 */
package net.quarovo.apexintegration.modules.gts.ui;

import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1745;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8054;
import net.minecraft.class_8056;
import net.quarovo.apexintegration.modules.gts.ui.pages.PickerPage;
import net.quarovo.apexintegration.modules.menukit.core.Column;
import net.quarovo.apexintegration.modules.menukit.core.Grid;
import net.quarovo.apexintegration.modules.menukit.core.Row;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.Dropdown;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Slider;
import net.quarovo.apexintegration.modules.menukit.widgets.Stepper;
import net.quarovo.apexintegration.packets.gts.Criterion;
import net.quarovo.apexintegration.packets.gts.GtsOptionsPacket;

/**
 * The criteria editor: one row per criterion with a control from the gts-ctl-* templates, the add
 * panel and a one-line preview. It edits the host's live criteria list.
 */
@Environment(EnvType.CLIENT)
public final class CriteriaEditor {

    /**
     * The add panel lists Pokémon criteria in this order, because addable() walks this list; types
     * already present or lacking species options are skipped.
     */
    public static final List<String> POKEMON_TYPES = List.of("form", "shiny", "texture", "iv_total",
            "iv_stat", "nature", "ability", "hidden_ability", "gender", "level", "size", "ball",
            "held_item", "move", "ev_stat");
    /**
     * These are the criteria addable() offers once an item criterion exists; POKEMON_TYPES is not
     * consulted in that case.
     */
    public static final List<String> ITEM_TYPES = List.of("enchantment", "trim_pattern", "trim_material", "durability");

    /** Options fetched for a species - dropped if the species changes. */
    private static final List<String> SPECIES_BOUND = List.of("form", "ability", "hidden_ability", "gender", "texture", "move");
    /**
     * Stat ids as stored in iv_stat and ev_stat values. STAT_LABELS must stay index-aligned with
     * this list, since the dropdown choices and labelOfStat() pair the two by position.
     */
    private static final List<String> STATS = List.of("hp", "atk", "def", "spa", "spd", "spe");
    private static final List<String> STAT_LABELS = List.of("HP", "Atk", "Def", "SpA", "SpD", "Spe");
    /**
     * Size values offered by the size picker, stored as these literal strings; pickMany() caps the
     * selection at 9, the length of this list.
     */
    private static final List<String> SIZES = List.of("XXXS", "XXS", "XS", "S", "L", "XL", "XXL", "XXXL", "XXXXL");

    /** Above this, a string criterion flips from a dropdown to a picker field. */
    private static final int DROPDOWN_MOST = 12;

    private final Host host;
    /**
     * When true, no row is marked required. When false, species, item and cosmetic rows get the
     * required tooltip and lose their remove button.
     */
    private final boolean filters;

    /** What the editor needs from its page. */
    public interface Host {
        GtsScreen screen();

        Ui editorUi();

        /**
         * Must return the live, mutable list: set(), setAt(), itemChanged(), speciesChanged() and
         * pickEnchantment() add, replace and remove entries on it directly.
         */
        List<Criterion> criteria();

        /**
         * May be null; options(type) then yields empty lists, and addable() skips every
         * species-bound type.
         */
        GtsOptionsPacket options();

        /**
         * Called after each mutation made through set(), setAt() or the appended enchantment in
         * pickEnchantment().
         */
        void changed();

        /**
         * speciesChanged() passes false here for its notice about dropped criteria.
         */
        void status(class_2561 text, boolean error);
    }

    public CriteriaEditor(Host host, boolean filters) {
        this.host = host;
        this.filters = filters;
    }

    /**
     * A linear scan that returns the first entry of that type, or null; a later duplicate of the
     * same type is never reached by this helper.
     */
    public static Criterion find(List<Criterion> criteria, String type) {
        for (Criterion entry : criteria) {
            if (entry.type().equals(type)) {
                return entry;
            }
        }
        return null;
    }

    public static String value(List<Criterion> criteria, String type, String fallback) {
        Criterion entry = find(criteria, type);
        // Empty values count as absent, so a criterion stored with no values also returns the
        // fallback; value(list, "species", null) is null in both cases.
        return entry == null || entry.values().isEmpty() ? fallback : entry.values().get(0);
    }

    /** The species set now, or null. */
    public String speciesId() {
        // Reads the first value of the species criterion, or null when none is set.
        return value(host.criteria(), "species", null);
    }

    /** Set (or clear by passing no values) one criterion in place, preserving order. */
    public void set(String type, List<String> values) {
        // Only the first entry of the matching type is replaced or removed, and it keeps its
        // position. With [species, shiny], set("shiny", []) deletes index 1, while set("level",
        // ["1", "100"]) appends level at the end.
        List<Criterion> criteria = host.criteria();
        for (int i = 0; i < criteria.size(); i++) {
            if (criteria.get(i).type().equals(type)) {
                if (values.isEmpty()) {
                    criteria.remove(i);
                } else {
                    // The values are copied into a fresh ArrayList, so later edits to the caller's
                    // list do not reach the stored criterion.
                    criteria.set(i, new Criterion(type, new ArrayList<>(values)));
                }
                host.changed();
                return;
            }
        }
        if (!values.isEmpty()) {
            criteria.add(new Criterion(type, new ArrayList<>(values)));
        }
        // changed() fires even when no entry matched and values were empty, so removing an absent
        // type still triggers a refresh.
        host.changed();
    }

    /**
     * Removal is just set() with no values, so it inherits set()'s in-place delete and single
     * notification.
     */
    public void remove(String type) {
        set(type, List.of());
    }

    /** Display name and icon for a value id - resolved at pick time, shown back at display time. */
    private static final Map<String, class_2561> names = new HashMap<>();

    /**
     * Keyed by value id alone, not by type, and static. Every editor instance therefore shares
     * these entries until forget() clears them, and the same id under two types resolves to one
     * remembered name and icon.
     */
    private static final Map<String, class_1799> icons = new HashMap<>();

    /**
     * Records display info for an id without touching the criteria, so later renders can show it
     * through fieldIcon() and fieldText().
     */
    public void name(String id, class_2561 text, class_1799 icon) {
        names.put(id, text);
        icons.put(id, icon);
    }

    public static void forget() {
        names.clear();
        icons.clear();
    }

    /**
     * A pick arrived: its display info is remembered and the value is set; species and item picks
     * also clear what depends on them.
     */
    public void picked(String type, PickerPage.Choice choice) {
        // Display info is stored before the value changes. set() calls host.changed(), so any
        // refresh it causes already finds the name and icon.
        names.put(choice.key(), choice.name());
        icons.put(choice.key(), choice.icon());
        // Species and item picks must clear the criteria that depend on them, so they take their
        // own paths instead of a plain set().
        if (type.equals("species")) {
            speciesChanged(choice.key());
        } else if (type.equals("item")) {
            itemChanged(choice);
        } else {
            set(type, List.of(choice.key()));
        }
    }

    /**
     * Set the item. Every other criterion belonged to the old item, so all are dropped, and an item
     * that takes damage starts with a durability criterion of 100.
     */
    private void itemChanged(PickerPage.Choice choice) {
        List<Criterion> criteria = host.criteria();
        // Picking the item that is already set returns early, so its other criteria survive a
        // re-pick of the same item.
        if (choice.key().equals(value(criteria, "item", null))) {
            return;
        }
        // Every entry except the item is dropped first; set() then replaces the item in place, or
        // appends it if there was none, leaving it as the only entry.
        criteria.removeIf(entry -> !entry.type().equals("item"));
        set("item", List.of(choice.key()));
        // The durability criterion of 100 is added only when choice.icon().method_7963() holds.
        if (choice.icon().method_7963()) {
            set("durability", List.of("100"));
        }
    }

    /** Set the species, dropping the criteria bound to the old one and reporting which were removed. */
    public void speciesChanged(String id) {
        List<Criterion> criteria = host.criteria();
        String previous = speciesId();
        List<String> dropped = new ArrayList<>();
        // Nothing is dropped on the first species pick (previous is null) or when the same species
        // is picked again.
        if (previous != null && !previous.equals(id)) {
            for (String type : SPECIES_BOUND) {
                if (find(criteria, type) != null) {
                    // The names come from the gts.criterion.* translation keys, resolved to plain
                    // strings so they can be joined into one message.
                    dropped.add(class_2561.method_43471("gts.criterion." + type).getString());
                }
            }
            // Removal matches on SPECIES_BOUND directly, so it also clears duplicates that find()
            // would not have reported.
            criteria.removeIf(entry -> SPECIES_BOUND.contains(entry.type()));
        }
        set("species", List.of(id));
        if (!dropped.isEmpty()) {
            Species species = GtsUi.species(id);
            // Two dropped types read as "A and B", and three as "A and B and C". The species name
            // is used when GtsUi.species(id) resolves; otherwise the raw id is shown.
            host.status(class_2561.method_43469("gts.new.removed", String.join(" and ", dropped),
                    species == null ? id : species.getName()), false);
        }
    }

    /**
     * When an item criterion is present, only item types are considered. Otherwise the Pokémon
     * types are filtered by what is already present and by the species options in host.options().
     */
    public List<String> addable() {
        List<String> result = new ArrayList<>();
        Criterion item = find(host.criteria(), "item");
        if (item != null) {
            // The icon comes from fieldIcon(), so a remembered pick icon is preferred over a fresh
            // registry stack. When icon.method_7960() holds, no item type is offered.
            class_1799 icon = fieldIcon("item", item.values());
            if (!icon.method_7960()) {
                for (String type : ITEM_TYPES) {
                    boolean allowed = switch (type) {
                        // Enchantment can be added repeatedly because it has no presence check. It
                        // stays addable while enchantments(icon, -1) still finds one not yet
                        // taken.
                        case "enchantment" -> !enchantments(icon, -1).isEmpty();
                        // Each trim type appears at most once, and only when
                        // icon.method_31573(class_3489.field_41890) holds.
                        case "trim_pattern", "trim_material" -> find(host.criteria(), type) == null
                                && icon.method_31573(class_3489.field_41890);
                        // Durability appears at most once, and only when icon.method_7963() holds.
                        default -> find(host.criteria(), type) == null && icon.method_7963();
                    };
                    if (allowed) {
                        result.add(type);
                    }
                }
            }
            return result;
        }
        GtsOptionsPacket options = host.options();
        for (String type : POKEMON_TYPES) {
            if (find(host.criteria(), type) != null) {
                continue;
            }
            // Species-bound types need an options packet. This skip also keeps the hidden_ability
            // test below from reading a null packet.
            if (SPECIES_BOUND.contains(type) && options == null) {
                continue;
            }
            // Form and move need at least one option; ability, gender and texture need two, so
            // there is a real choice. A species with one listed ability gets no ability entry.
            // Types outside SPECIES_BOUND are not filtered by option count.
            int least = type.equals("form") || type.equals("move") ? 1 : 2;
            if (type.equals("hidden_ability") ? !options.hasHiddenAbility()
                    : SPECIES_BOUND.contains(type) && options(type).size() < least) {
                continue;
            }
            result.add(type);
        }
        return result;
    }

    /**
     * Rebuilds the grid from scratch with one button per addable type. A click adds that criterion
     * with its starting value and then runs the caller's callback.
     */
    public void addPanel(Grid grid, Runnable add) {
        grid.clear();
        for (String type : addable()) {
            ClickArea button = expand("gts-add-button", ClickArea.class);
            Ui.findIn(button, "icon", Icon.class).src(GtsUi.criterionIcon(host.editorUi(), type));
            Ui.findIn(button, "label", Label.class).text(class_2561.method_43471("gts.criterion." + type));
            button.onClick(click -> {
                // add(type) runs before add.run(), so the callback already sees the new criterion
                // in the list.
                add(type);
                add.run();
            });
            grid.add(button);
        }
        // The editor UI is marked dirty once, after all the buttons are in place.
        host.editorUi().markDirty();
    }

    /**
     * Seeds each type with a starting value. Nature, size, move, enchantment, trim pattern and the
     * picker-backed types open a picker instead, and add nothing until a value comes back.
     */
    public void add(String type) {
        switch (type) {
            case "shiny" -> set(type, List.of("true"));
            case "iv_total" -> set(type, List.of("80"));
            case "iv_stat" -> set(type, List.of("hp", "31"));
            case "ev_stat" -> set(type, List.of("hp", "252"));
            case "hidden_ability" -> set(type, List.of("true"));
            case "level" -> set(type, List.of("1", "100"));
            // Gender and the form, ability and texture group take the first option the species
            // offers. When there are none, they fall back to male or an empty id.
            case "gender" -> set(type, List.of(firstOption(options(type), "male")));
            case "form", "ability", "texture" -> set(type, List.of(firstOption(options(type), "")));
            case "nature", "size", "move" -> pickMany(type, List.of());
            case "enchantment" -> pickEnchantment(-1);
            case "trim_pattern" -> pickTrimPattern();
            // Trim material starts at the first material in name order, or at an empty id when
            // registry() returns nothing.
            case "trim_material" -> set(type, List.of(trimMaterials().isEmpty()
                    ? "" : id(trimMaterials().getFirst())));
            case "durability" -> set(type, List.of("90"));
            // The remaining types (species, item, cosmetic, ball, held_item) go to the host's
            // picker with no current value.
            default -> pick(type, "");
        }
    }

    /**
     * The index-based twin of set(), used where a row's position was captured when show() ran,
     * such as enchantment rows that share a type. An index outside the current list is ignored and
     * changed() is not called.
     */
    private void setAt(int index, List<String> values) {
        List<Criterion> criteria = host.criteria();
        if (index < 0 || index >= criteria.size()) {
            return;
        }
        if (values.isEmpty()) {
            criteria.remove(index);
        } else {
            // Keeps the entry's type and position and swaps only its values.
            criteria.set(index, new Criterion(criteria.get(index).type(), new ArrayList<>(values)));
        }
        host.changed();
    }

    /** The registry's entries from the current connection, or none without one. */
    private static <T> List<class_6880.class_6883<T>> registry(class_5321<class_2378<T>> key) {
        // Without a client connection there is nothing to read, so the enchantment and trim lists
        // come back empty.
        class_634 connection = class_310.method_1551().method_1562();
        if (connection == null) {
            return List.of();
        }
        // A registry missing from the connection also maps to an empty list.
        return connection.method_29091().method_33310(key).map(registry -> registry.method_40270().toList()).orElse(List.of());
    }

    /**
     * The entry's key as its namespaced id string, which is the form stored in criterion values.
     */
    private static String id(class_6880.class_6883<?> entry) {
        return entry.method_40237().method_29177().toString();
    }

    /**
     * A linear search by id string. It returns null when the id is absent or registry() returned
     * nothing.
     */
    private static <T> class_6880.class_6883<T> holder(class_5321<class_2378<T>> key, String want) {
        for (class_6880.class_6883<T> entry : registry(key)) {
            if (id(entry).equals(want)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The enchants the item can take, minus ones already on the filters. Books and enchanted books
     * are open to everything.
     */
    private List<class_6880.class_6883<class_1887>> enchantments(class_1799 item, int exceptIndex) {
        // Collects the first values of the other enchantment criteria. The entry at exceptIndex is
        // left out, so the row being edited can keep or re-pick its own enchantment.
        Set<String> taken = new java.util.LinkedHashSet<>();
        List<Criterion> criteria = host.criteria();
        for (int i = 0; i < criteria.size(); i++) {
            if (i != exceptIndex && criteria.get(i).type().equals("enchantment")) {
                taken.add(criteria.get(i).first());
            }
        }
        // For the two items tested here every enchantment is offered; any other stack must pass
        // method_8192(item).
        boolean book = item.method_31574(class_1802.field_8598) || item.method_31574(class_1802.field_8529);
        List<class_6880.class_6883<class_1887>> result = new ArrayList<>();
        for (class_6880.class_6883<class_1887> enchant : registry(class_7924.field_41265)) {
            if (!taken.contains(id(enchant)) && (book || enchant.comp_349().method_8192(item))) {
                result.add(enchant);
            }
        }
        // Sorted by display string, so popup order does not follow registry order.
        result.sort(Comparator.comparing(entry -> entry.comp_349().comp_2686().getString()));
        return result;
    }

    private List<class_6880.class_6883<class_8054>> trimMaterials() {
        // The list is copied before sorting, because registry() hands back unmodifiable lists.
        List<class_6880.class_6883<class_8054>> result = new ArrayList<>(registry(class_7924.field_42083));
        result.sort(Comparator.comparing(entry -> entry.comp_349().comp_1212().getString()));
        return result;
    }

    private static class_2561 enchantmentName(String id) {
        class_6880.class_6883<class_1887> entry = holder(class_7924.field_41265, id);
        // An id that does not resolve is shown raw.
        return entry == null ? class_2561.method_43470(id) : class_2561.method_43470(entry.comp_349().comp_2686().getString());
    }

    private static class_2561 trimPatternName(String id) {
        class_6880.class_6883<class_8056> entry = holder(class_7924.field_42082, id);
        // A trailing " Trim" or " Armor Trim" is stripped, so "Coast Armor Trim" becomes "Coast".
        // An unresolved id is shown raw.
        return class_2561.method_43470(entry == null ? id
                : entry.comp_349().comp_1215().getString().replaceFirst(" (Armor )?Trim$", ""));
    }

    private static class_2561 trimMaterialName(String id) {
        class_6880.class_6883<class_8054> entry = holder(class_7924.field_42083, id);
        // Strips a trailing " Material" in the same way; an unresolved id is shown raw.
        return class_2561.method_43470(entry == null ? id
                : entry.comp_349().comp_1212().getString().replaceFirst(" Material$", ""));
    }

    /**
     * Enchantment picker: the enchantments that fit the item, minus taken ones. A new one starts at
     * its max level; swapping an existing one keeps its level, capped at the new max.
     */
    private void pickEnchantment(int index) {
        // An index of -1 means a new enchantment. Otherwise it is the row's position in
        // host.criteria().
        Criterion item = find(host.criteria(), "item");
        // Without an item criterion the stack is class_1799.field_8037, and enchantments() filters
        // against that stack.
        class_1799 icon = item == null ? class_1799.field_8037 : fieldIcon("item", item.values());
        List<class_6880.class_6883<class_1887>> available = enchantments(icon, index);
        List<Option> options = new ArrayList<>();
        for (class_6880.class_6883<class_1887> enchant : available) {
            options.add(new Option(id(enchant), enchantmentName(id(enchant))));
        }
        // existing is read by index when the popup opens, and the callback later writes back
        // through setAt() using the same index.
        Criterion existing = index < 0 ? null : host.criteria().get(index);
        Set<String> chosen = new java.util.LinkedHashSet<>(existing == null
                ? List.of() : List.of(existing.first()));
        MultiPickPopup.open(host.screen(), class_2561.method_43471("gts.criterion.enchantment"), options,
                chosen, 1, options.size() > 12, picked -> {
                    // Closing the popup with nothing chosen leaves the criteria untouched.
                    if (picked.isEmpty()) {
                        return;
                    }
                    class_6880.class_6883<class_1887> entry = holder(class_7924.field_41265, picked.getFirst());
                    // cap is method_8183() of the picked enchantment, or 1 if the id no longer
                    // resolves.
                    int cap = entry == null ? 1 : entry.comp_349().method_8183();
                    if (existing == null) {
                        // A new entry is appended directly rather than through set(), because
                        // set() would replace an existing enchantment criterion instead of adding
                        // a second one.
                        host.criteria().add(new Criterion("enchantment", List.of(picked.getFirst(), String.valueOf(cap))));
                        host.changed();
                    } else {
                        // A swap keeps the old level, capped at the new enchantment's: a stored 5
                        // with a cap of 3 gives 3. A missing or unparseable level parses to cap.
                        setAt(index, List.of(picked.getFirst(), String.valueOf(Math.min(cap,
                                parse(existing.values().size() > 1 ? existing.values().get(1) : "", cap)))));
                    }
                });
    }

    private void pickTrimPattern() {
        // Patterns are sorted by display string before they are labelled.
        List<class_6880.class_6883<class_8056>> patterns = new ArrayList<>(registry(class_7924.field_42082));
        patterns.sort(Comparator.comparing(entry -> entry.comp_349().comp_1215().getString()));
        List<Option> options = new ArrayList<>();
        for (class_6880.class_6883<class_8056> pattern : patterns) {
            options.add(new Option(id(pattern), trimPatternName(id(pattern))));
        }
        // With no trim pattern set, the preselection holds an empty id that matches no option.
        Set<String> chosen = new java.util.LinkedHashSet<>(List.of(value(host.criteria(), "trim_pattern", "")));
        MultiPickPopup.open(host.screen(), class_2561.method_43471("gts.criterion.trim_pattern"), options, chosen, 1,
                options.size() > 12, picked -> {
                    if (!picked.isEmpty()) {
                        set("trim_pattern", List.of(picked.getFirst()));
                    }
                });
    }

    /**
     * Only the first option's id is used; a null or empty list gives the fallback.
     */
    private static String firstOption(List<GtsOptionsPacket.Option> options, String fallback) {
        return options == null || options.isEmpty() ? fallback : options.get(0).id();
    }

    private List<GtsOptionsPacket.Option> options(String type) {
        // Maps a species-bound type to its list in the options packet. A null packet, or any other
        // type, gives an empty list.
        GtsOptionsPacket options = host.options();
        if (options == null) {
            return List.of();
        }
        return switch (type) {
            case "form" -> options.forms();
            case "ability" -> options.abilities();
            case "gender" -> options.genders();
            case "texture" -> options.textures();
            case "move" -> options.moves();
            default -> List.of();
        };
    }

    public void show(Column menu) {
        menu.clear();
        // Iterates a snapshot, so callbacks that change host.criteria() during the build cannot
        // disturb the loop. position records each row's index in that snapshot for setAt().
        List<Criterion> criteria = new ArrayList<>(host.criteria());
        for (int index = 0; index < criteria.size(); index++) {
            Criterion entry = criteria.get(index);
            int position = index;
            Widget row = host.editorUi().expand("gts-criterion-row",
                    entry.type().equals("texture") ? Map.of("height", "28") : Map.of());
            Ui.findIn(row, "icon", Icon.class).src(GtsUi.criterionIcon(host.editorUi(), entry.type()));
            Label label = Ui.findIn(row, "label", Label.class);
            label.text(class_2561.method_43471("gts.criterion." + entry.type()));
            // Only in non-filter mode are species, item and cosmetic required.
            boolean required = !filters && List.of("species", "item", "cosmetic").contains(entry.type());
            if (required) {
                label.tooltip(class_2561.method_43471("gts.new.required"));
            }
            IconButton remove = Ui.findIn(row, "remove", IconButton.class);
            // The remove button is hidden for required rows and for entries with no values.
            remove.visible(!required && !entry.values().isEmpty());
            remove.onClick(click -> setAt(position, List.of()));
            control(Ui.findIn(row, "control", Row.class), entry, position);
            menu.add(row);
            // Only an item criterion can produce the extra row; other types pass the empty stack
            // to GtsUi.family.
            class_1799 icon = entry.type().equals("item")
                    ? fieldIcon("item", entry.values()) : class_1799.field_8037;
            if (GtsUi.family(icon)) {
                // pattern splits the family in two, by whether the item's class is class_1745, and
                // picks the translation key for the extra row.
                boolean pattern = icon.method_7909() instanceof class_1745;
                String key = pattern ? "banner_pattern" : "smithing_template";
                List<Option> kinds = new ArrayList<>();
                // Walks every item in class_7923.field_41178 and keeps those in the same family
                // with the same class_1745 test. Each is labelled by GtsUi.kind and the list is
                // later sorted by label.
                for (class_1792 item : class_7923.field_41178) {
                    class_1799 stack = new class_1799(item);
                    if (GtsUi.family(stack) && (item instanceof class_1745) == pattern) {
                        kinds.add(new Option(class_7923.field_41178.method_10221(item).toString(), GtsUi.kind(stack)));
                    }
                }
                kinds.sort(Comparator.comparing(option -> option.label().getString()));
                Widget kind = host.editorUi().expand("gts-criterion-row", Map.of());
                Ui.findIn(kind, "icon", Icon.class).src(GtsUi.criterionIcon(host.editorUi(), key));
                Ui.findIn(kind, "label", Label.class).text(class_2561.method_43471("gts.criterion." + key));
                // The kind row has no remove button, because it edits the item criterion rather
                // than holding one of its own.
                Ui.findIn(kind, "remove", IconButton.class).visible(false);
                Row field = Ui.findIn(kind, "control", Row.class);
                // Beyond DROPDOWN_MOST kinds, a picker field with search replaces the dropdown.
                if (kinds.size() > DROPDOWN_MOST) {
                    field(field, 152, class_1799.field_8037, GtsUi.kind(icon),
                            () -> MultiPickPopup.open(host.screen(), class_2561.method_43471("gts.criterion." + key),
                                    kinds, new java.util.LinkedHashSet<>(List.of(entry.first())), 1, true, chosen -> {
                                        // Choosing a kind calls set() on item directly, not
                                        // itemChanged(), so the other criteria stay.
                                        if (!chosen.isEmpty()) {
                                            set("item", List.of(chosen.getFirst()));
                                        }
                                    }));
                } else {
                    Dropdown select = expand("gts-ctl-dropdown", Dropdown.class);
                    // The dropdown writes the chosen kind straight into item, the same way the
                    // popup does.
                    select.options(kinds).value(entry.first()).onChange(value -> set("item", List.of(value)));
                    field.add(select);
                }
                menu.add(kind);
            }
        }
        // Marks the editor UI dirty once the whole menu is rebuilt.
        host.editorUi().markDirty();
    }

    private <W extends Widget> W expand(String template, Class<W> kind) {
        // Expands a template with no overrides and casts it; a template that yields another widget
        // type throws ClassCastException.
        return kind.cast(host.editorUi().expand(template, Map.of()));
    }

    private void control(Row control, Criterion entry, int position) {
        String type = entry.type();
        List<String> values = entry.values();
        switch (type) {
            case "shiny" -> {
                OptionGroup tabs = expand("gts-ctl-tabs", OptionGroup.class);
                tabs.options(List.of(new Option("any", class_2561.method_43471("gts.any")),
                        new Option("true", class_2561.method_43471("gts.yes")),
                        new Option("false", class_2561.method_43471("gts.no"))));
                // Any stored value other than "false" shows as yes. Choosing "any" removes the
                // criterion, and its row with it.
                tabs.value(entry.first().equals("false") ? "false" : "true");
                tabs.onChange(state -> {
                    if (state.equals("any")) {
                        remove(type);
                    } else {
                        set(type, List.of(state));
                    }
                });
                control.add(tabs);
            }
            case "hidden_ability" -> {
                Checkbox box = expand("gts-ctl-check", Checkbox.class);
                box.label(class_2561.method_43471("gts.yes"));
                // The box starts checked because the row exists only while the criterion does.
                // Unchecking removes it; checking again does nothing.
                box.checked(true).onChange(state -> {
                    if (!state) {
                        remove(type);
                    }
                });
                control.add(box);
            }
            case "gender" -> {
                OptionGroup tabs = (OptionGroup) host.editorUi().expand("gts-ctl-tabs", Map.of("option-width", "56"));
                List<Option> choices = new ArrayList<>();
                for (GtsOptionsPacket.Option option : options(type)) {
                    choices.add(new Option(option.id(), option.label()));
                }
                // Without species options, the tabs fall back to male and female.
                if (choices.isEmpty()) {
                    choices.add(new Option("male", class_2561.method_43470("\u2642")));
                    choices.add(new Option("female", class_2561.method_43470("\u2640")));
                }
                tabs.options(choices).value(entry.first()).onChange(value -> set(type, List.of(value)));
                control.add(tabs);
            }
            case "form", "ability" -> {
                List<GtsOptionsPacket.Option> options = options(type);
                // Past DROPDOWN_MOST options, a field opens the multi-pick popup instead. Its text
                // joins the stored ids mapped to their labels.
                if (options.size() > DROPDOWN_MOST) {
                    field(control, type, class_1799.field_8037,
                            class_2561.method_43470(String.join(", ", labels(options, values))));
                } else {
                    List<Option> choices = new ArrayList<>();
                    for (GtsOptionsPacket.Option option : options) {
                        class_5250 content = class_2561.method_43473().method_10852(option.label());
                        // Ability options whose flag is set are wrapped in the gts.details.hidden
                        // text.
                        if (type.equals("ability") && option.flag()) {
                            content = class_2561.method_43469("gts.details.hidden", option.label());
                        }
                        choices.add(new Option(option.id(), content));
                    }
                    Dropdown select = expand("gts-ctl-dropdown", Dropdown.class);
                    select.options(choices).value(entry.first()).onChange(value -> set(type, List.of(value)));
                    control.add(select);
                }
            }
            case "texture" -> {
                List<GtsOptionsPacket.Option> options = options(type);
                Species species = GtsUi.species(speciesId());
                // colours is the option count minus one and feeds the count line, using the
                // singular key when it equals 1; four options give 3.
                int colours = options.size() - 1;
                Dropdown select = expand("gts-ctl-skins", Dropdown.class);
                select.rows(options, option -> option.id(), (card, skin) -> {
                    // "none" gets the pwiki.skins.normal name and adds no exotic aspect in
                    // aspects(skin).
                    boolean normal = skin.id().equals("none");
                    PokemonPreview creature = card.find("thumb", PokemonPreview.class);
                    creature.visible(species != null);
                    if (species != null) {
                        // Each card previews the species with the aspects that skin would give,
                        // together with the current shiny and form criteria.
                        creature.pokemon(species, Set.copyOf(aspects(skin.id())));
                    }
                    card.find("name", Label.class).text(normal
                            ? class_2561.method_43471("pwiki.skins.normal") : skin.label());
                    // card.face() selects the count line; other cards get the normal or exotic
                    // line.
                    class_2561 line = card.face() ? class_2561.method_43469(colours == 1
                            ? "pwiki.skins.count.one" : "pwiki.skins.count", colours)
                            : class_2561.method_43471(normal ? "pwiki.skins.normal.line" : "pwiki.skins.exotic.line");
                    card.find("line", Label.class).text(line);
                }).value(entry.first()).onChange(value -> set(type, List.of(value)));
                control.add(select);
            }
            case "iv_total" -> {
                Slider slider = expand("gts-ctl-slider", Slider.class);
                Label note = expand("gts-ctl-value", Label.class);
                // A value that does not parse starts the slider at 80.
                int percent = parse(entry.first(), 80);
                note.text("\u2265 " + percent + "%");
                slider.value(percent).format(value -> class_2561.method_43473())
                        .onChange(value -> note.text("\u2265 " + value + "%"))
                        .onCommit(value -> set(type, List.of(String.valueOf(Math.max(1, value)))));
                control.add(slider);
                control.add(note);
            }
            case "iv_stat", "ev_stat" -> {
                boolean effort = type.equals("ev_stat");
                Dropdown stat = (Dropdown) host.editorUi().expand("gts-ctl-dropdown", Map.of("width", "48"));
                List<Option> choices = new ArrayList<>();
                for (int i = 0; i < STATS.size(); i++) {
                    choices.add(new Option(STATS.get(i), class_2561.method_43470(STAT_LABELS.get(i))));
                }
                String chosen = values.isEmpty() ? "hp" : values.get(0);
                // Defaults fill any missing part: stat hp, and 252 for EV or 31 for IV.
                int number = parse(values.size() > 1 ? values.get(1) : "", effort ? 252 : 31);
                stat.options(choices).value(chosen).onChange(value -> set(type,
                        List.of(value, String.valueOf(current(type, 1, number)))));
                Stepper value = (Stepper) host.editorUi().expand("gts-ctl-stepper",
                        Map.of("max", effort ? "252" : "31"));
                // Likewise, the stepper re-reads the stat through currentStat() instead of using
                // the captured chosen.
                value.value(number).onChange(amount -> set(type, List.of(currentStat(type, chosen), String.valueOf(amount))));
                control.add(stat);
                control.add(value);
            }
            case "level" -> {
                // Both steppers range from 1 to 100.
                Stepper low = (Stepper) host.editorUi().expand("gts-ctl-stepper", Map.of("min", "1", "max", "100"));
                Stepper high = (Stepper) host.editorUi().expand("gts-ctl-stepper", Map.of("min", "1", "max", "100"));
                Label dash = expand("gts-ctl-note", Label.class);
                dash.text("-");
                int floor = parse(values.isEmpty() ? "" : values.get(0), 1);
                int ceiling = parse(values.size() > 1 ? values.get(1) : "", 100);
                // Raising low past high drags high up with it: low 60 with high 50 stores [60,
                // 60].
                low.value(floor).onChange(amount -> set(type, List.of(String.valueOf(Math.max(1, amount)),
                        String.valueOf(Math.max(amount, current(type, 1, ceiling))))));
                // Lowering high below low drags low down with it: high 20 with low 30 stores [20,
                // 20].
                high.value(ceiling).onChange(amount -> set(type, List.of(String.valueOf(Math.min(amount, current(type, 0, floor))),
                        String.valueOf(Math.min(100, amount)))));
                control.add(low);
                control.add(dash);
                control.add(high);
            }
            case "enchantment" -> {
                class_6880.class_6883<class_1887> enchant = holder(class_7924.field_41265, entry.first());
                // An unresolved enchantment gets a cap of 255, so the stepper still has a bound.
                int cap = enchant == null ? 255 : enchant.comp_349().method_8183();
                field(control, 100, class_1799.field_8037, enchantmentName(entry.first()),
                        () -> pickEnchantment(position));
                // Enchantments with a cap of 1 get no stepper.
                if (cap > 1) {
                    // The shown level is clamped to 1..cap, and a missing level shows cap.
                    int level = Math.max(1, Math.min(cap, parse(values.size() > 1 ? values.get(1) : "", cap)));
                    Stepper value = (Stepper) host.editorUi().expand("gts-ctl-stepper", Map.of("min", "1", "max", String.valueOf(cap)));
                    // Writes by position, since several enchantment rows can exist at once.
                    value.value(level).onChange(amount -> setAt(position,
                            List.of(entry.first(), String.valueOf(Math.max(1, Math.min(cap, amount))))));
                    control.add(value);
                }
            }
            // The trim pattern field reopens the single-pick pattern popup.
            case "trim_pattern" -> field(control, 152, class_1799.field_8037,
                    trimPatternName(entry.first()), this::pickTrimPattern);
            case "trim_material" -> {
                List<Option> choices = new ArrayList<>();
                for (class_6880.class_6883<class_8054> material : trimMaterials()) {
                    choices.add(new Option(id(material), trimMaterialName(id(material))));
                }
                Dropdown select = expand("gts-ctl-dropdown", Dropdown.class);
                select.options(choices).value(entry.first()).onChange(value -> set(type, List.of(value)));
                control.add(select);
            }
            case "durability" -> {
                Slider slider = expand("gts-ctl-slider", Slider.class);
                Label note = expand("gts-ctl-value", Label.class);
                // Same slider pattern as iv_total, starting at 90 when the stored value does not
                // parse.
                int worn = parse(entry.first(), 90);
                note.text("\u2265 " + worn + "%");
                slider.value(worn).format(value -> class_2561.method_43473())
                        .onChange(value -> note.text("\u2265 " + value + "%"))
                        .onCommit(value -> set(type, List.of(String.valueOf(Math.max(1, value)))));
                control.add(slider);
                control.add(note);
            }
            // Picker-backed types show the remembered or registry icon and name for their first
            // value.
            case "species", "item", "cosmetic", "ball", "held_item" ->
                    field(control, type, fieldIcon(type, values), fieldText(type, values));
            case "nature" -> field(control, type, class_1799.field_8037, natureText(values));
            // Sizes are shown as the raw stored strings.
            case "size" -> field(control, type, class_1799.field_8037,
                    class_2561.method_43470(String.join(", ", values)));
            case "move" -> field(control, type, class_1799.field_8037,
                    class_2561.method_43470(String.join(", ", labels(options("move"), values))));
            // Any other type shows its values joined as a plain note.
            default -> {
                Label note = expand("gts-ctl-note", Label.class);
                note.text(String.join(", ", values));
                control.add(note);
            }
        }
    }

    /** The value already stored in the given slot, so one part can change without losing the other. */
    private int current(String type, int index, int fallback) {
        Criterion entry = find(host.criteria(), type);
        // Returns the value in slot index parsed as an int, or fallback when the criterion, the
        // slot or a parseable number is missing.
        return entry == null || entry.values().size() <= index ? fallback : parse(entry.values().get(index), fallback);
    }

    private String currentStat(String type, String fallback) {
        Criterion entry = find(host.criteria(), type);
        // Returns the stored stat id, or fallback when the criterion is absent or has no values.
        return entry == null || entry.values().isEmpty() ? fallback : entry.values().get(0);
    }

    private static int parse(String text, int fallback) {
        try {
            // Text is trimmed before parsing, so " 31 " gives 31; empty or non-numeric text gives
            // the fallback.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    private void field(Row control, String type, class_1799 icon, class_2561 text) {
        field(control, 152, icon, text, () -> {
            Criterion entry = find(host.criteria(), type);
            List<String> values = entry == null ? List.of() : entry.values();
            // These types open the multi-pick popup with all stored values preselected. The rest
            // open the host's single picker with the first value.
            if (List.of("nature", "size", "move", "form", "texture", "ability").contains(type)) {
                pickMany(type, values);
            } else {
                pick(type, values.isEmpty() ? "" : values.get(0));
            }
        });
    }

    private void field(Row control, int width, class_1799 icon, class_2561 text, Runnable open) {
        ClickArea field = (ClickArea) host.editorUi().expand("gts-ctl-field",
                Map.of("width", String.valueOf(width)));
        ItemView showing = Ui.findIn(field, "icon", ItemView.class);
        showing.stack(icon);
        // The icon slot is hidden when icon.method_7960() holds.
        showing.visible(!icon.method_7960());
        Label label = Ui.findIn(field, "text", Label.class);
        // Empty text shows the gts.new.pick_one prompt in a fixed colour with no tooltip.
        // Otherwise the text also serves as its own tooltip.
        boolean placeholder = text.getString().isEmpty();
        label.text(placeholder ? class_2561.method_43471("gts.new.pick_one").method_54663(0x8FB3D9) : text)
                .tooltip(placeholder ? null : text);
        field.onClick(click -> open.run());
        control.add(field);
    }

    private void pick(String type, String current) {
        // Any type not listed falls through to HELD_ITEM.
        PickerPage.Source kind = switch (type) {
            case "species" -> PickerPage.Source.SPECIES;
            case "item" -> PickerPage.Source.ITEM;
            case "cosmetic" -> PickerPage.Source.COSMETIC;
            case "ball" -> PickerPage.Source.BALL;
            default -> PickerPage.Source.HELD_ITEM;
        };
        // The chosen value comes back through picked() with the same type.
        host.screen().pick(kind, current, choice -> picked(type, choice));
    }

    private void pickMany(String type, List<String> values) {
        List<Option> options = new ArrayList<>();
        // Defaults: a single pick with no search.
        int max = 1;
        boolean filter = false;
        switch (type) {
            case "nature" -> {
                for (Nature nature : Natures.all()) {
                    options.add(new Option(nature.getName().toString(), class_2561.method_43471(nature.getDisplayName())));
                }
                // Up to 25 natures may be picked.
                max = 25;
            }
            case "size" -> {
                for (String size : SIZES) {
                    options.add(new Option(size, class_2561.method_43470(size)));
                }
                // 9 is the SIZES count, so every size may be chosen.
                max = 9;
            }
            case "move" -> {
                for (GtsOptionsPacket.Option option : options("move")) {
                    options.add(new Option(option.id(), option.label()));
                }
                // Moves allow 4 picks and turn search on.
                max = 4;
                filter = true;
            }
            default -> {
                // Form, texture and ability - whatever the species offers, one row each.
                for (GtsOptionsPacket.Option option : options(type)) {
                    options.add(new Option(option.id(), option.label()));
                }
                // Search turns on past DROPDOWN_MOST options, and max stays at 1.
                filter = options.size() > DROPDOWN_MOST;
            }
        }
        // The current values arrive as the preselection, in stored order.
        Set<String> selected = new java.util.LinkedHashSet<>(values);
        // The popup result replaces the whole criterion; an empty result removes it through set().
        MultiPickPopup.open(host.screen(), class_2561.method_43471("gts.criterion." + type), options, selected,
                max, filter, picked -> set(type, picked));
    }

    /**
     * Maps each id to its option label, matching case-insensitively. The last matching option
     * wins, unmatched ids stay raw, and the output keeps the order of ids.
     */
    private static List<String> labels(List<GtsOptionsPacket.Option> options, List<String> ids) {
        List<String> labels = new ArrayList<>();
        for (String id : ids) {
            String label = id;
            for (GtsOptionsPacket.Option option : options) {
                if (option.id().equalsIgnoreCase(id)) {
                    label = option.label().getString();
                }
            }
            labels.add(label);
        }
        return labels;
    }

    private class_2561 natureText(List<String> ids) {
        class_5250 result = class_2561.method_43473();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            // Ids without a namespace get "cobblemon:", so "adamant" becomes "cobblemon:adamant".
            // When method_12829 returns null or no nature is found, the raw id is shown.
            class_2960 key = class_2960.method_12829(id.contains(":") ? id : "cobblemon:" + id);
            Nature nature = key == null ? null : Natures.getNature(key);
            if (i > 0) {
                result.method_27693(", ");
            }
            result.method_10852(nature == null ? class_2561.method_43470(id)
                    : class_2561.method_43471(nature.getDisplayName()));
        }
        return result;
    }

    /** Icon for a value: a remembered one, the species, the item, or nothing. */
    public class_1799 fieldIcon(String type, List<String> values) {
        if (values.isEmpty()) {
            return class_1799.field_8037;
        }
        String want = values.get(0);
        // A remembered icon wins over the registry lookups, whatever the type.
        if (icons.containsKey(want)) {
            return icons.get(want);
        }
        if (type.equals("species")) {
            Species species = GtsUi.species(want);
            // Species icons are built with no aspects.
            return species == null ? class_1799.field_8037 : GtsUi.speciesIcon(species, Set.of());
        }
        if (type.equals("ball") || type.equals("held_item") || type.equals("item")) {
            // Ball, held item and item ids resolve through registryItem(); an unknown id gives the
            // empty stack.
            class_1792 item = registryItem(want);
            return item == null ? class_1799.field_8037 : new class_1799(item);
        }
        return class_1799.field_8037;
    }

    /**
     * Name for a value: a remembered one, the species with its dex number, the item's name, a
     * cosmetic without its namespace, or the raw id.
     */
    public class_2561 fieldText(String type, List<String> values) {
        if (values.isEmpty()) {
            // No values give empty text, which field() turns into the pick-one prompt.
            return class_2561.method_43473();
        }
        String want = values.get(0);
        if (names.containsKey(want)) {
            return names.get(want);
        }
        if (type.equals("species")) {
            Species species = GtsUi.species(want);
            if (species == null) {
                return class_2561.method_43470(want);
            }
            // The species name is followed by " #" and its national dex number in a fixed colour.
            return class_2561.method_43470(species.getName())
                    .method_10852(class_2561.method_43470(" #" + species.getNationalPokedexNumber()).method_54663(0x8FB3D9));
        }
        if (type.equals("ball") || type.equals("held_item") || type.equals("item")) {
            class_1792 item = registryItem(want);
            return item == null ? class_2561.method_43470(want) : item.method_7848();
        }
        if (type.equals("cosmetic")) {
            // The namespace is stripped, so "ns:hat" becomes "hat"; ids without a colon stay
            // whole.
            int colon = want.indexOf(':');
            return class_2561.method_43470(colon < 0 ? want : want.substring(colon + 1));
        }
        return class_2561.method_43470(want);
    }

    /** The item for a namespaced id, ignoring anything from '#' on. */
    public static class_1792 registryItem(String id) {
        int hash = id.indexOf('#');
        // "minecraft:stone#2" looks up "minecraft:stone". An id that does not parse, or an
        // unregistered key, gives null.
        class_2960 key = class_2960.method_12829(hash < 0 ? id : id.substring(0, hash));
        return key == null ? null : class_7923.field_41178.method_17966(key).orElse(null);
    }

    /**
     * Builds the one-line summary. Shiny, skin and form come first whatever their list position,
     * then the other types follow in list order, joined with " · ". Species and cosmetic add
     * nothing.
     */
    public class_2561 preview() {
        List<Criterion> criteria = host.criteria();
        List<class_2561> parts = new ArrayList<>();
        if (value(criteria, "shiny", "false").equals("true")) {
            parts.add(class_2561.method_43470("\u2605 Shiny"));
        }
        String skin = value(criteria, "texture", null);
        // The skin appears under its option label in a fixed colour; "none" adds nothing.
        if (skin != null && !skin.equals("none")) {
            parts.add(class_2561.method_43470(String.join("", labels(options("texture"), List.of(skin))))
                    .method_54663(0xFF8FD0));
        }
        String form = value(criteria, "form", null);
        if (form != null) {
            parts.add(class_2561.method_43470(form));
        }
        // Shiny, texture and form were handled above, and species and cosmetic fall to the empty
        // default.
        for (Criterion entry : criteria) {
            switch (entry.type()) {
                case "iv_total" -> parts.add(class_2561.method_43470("IVs \u2265 " + entry.first() + "%"));
                case "item" -> {
                    // The item's kind, when it has one.
                    class_2561 kind = GtsUi.kind(fieldIcon("item", entry.values()));
                    // Items without a kind add no part.
                    if (!kind.getString().isEmpty()) {
                        parts.add(kind);
                    }
                }
                // Level values are joined with a dash, so ["5", "50"] gives "Lv. 5-50".
                case "level" -> parts.add(class_2561.method_43470("Lv. " + String.join("-", entry.values())));
                case "nature" -> parts.add(natureText(entry.values()));
                case "hidden_ability" -> parts.add(class_2561.method_43470("HA"));
                // These show labels from options(type). For types the packet has no list for,
                // labels() passes the raw ids through unchanged.
                case "ability", "gender", "size", "move", "ball", "held_item" ->
                    parts.add(class_2561.method_43470(String.join(", ", labels(options(entry.type()), entry.values()))));
                // ["atk", "31"] as iv_stat reads "Atk IV ≥ 31"; a missing number leaves the text
                // after ≥ empty.
                case "iv_stat", "ev_stat" -> parts.add(class_2561.method_43470(
                        labelOfStat(entry.first()) + (entry.type().equals("iv_stat") ? " IV" : " EV")
                                + " \u2265 " + (entry.values().size() > 1 ? entry.values().get(1) : "")));
                case "enchantment" -> {
                    class_6880.class_6883<class_1887> enchant = holder(class_7924.field_41265, entry.first());
                    int level = parse(entry.values().size() > 1 ? entry.values().get(1) : "", 1);
                    // A resolved enchantment above level 1 takes its full name from
                    // class_1887.method_8179; otherwise the bare name is used.
                    parts.add(enchant != null && level > 1
                            ? class_2561.method_43470(class_1887.method_8179(enchant, level).getString())
                            : enchantmentName(entry.first()));
                }
                case "trim_pattern" -> parts.add(trimPatternName(entry.first()));
                case "trim_material" -> parts.add(trimMaterialName(entry.first()));
                case "durability" -> parts.add(class_2561.method_43469("gts.new.durability_at_least",
                        entry.first()));
                default -> {
                }
            }
        }
        // Parts are joined with a " · " separator before every part but the first.
        class_5250 line = class_2561.method_43473();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                line.method_27693(" \u00b7 ");
            }
            line.method_10852(parts.get(i));
        }
        return line;
    }

    private static String labelOfStat(String id) {
        // A case-insensitive lookup into STATS, so "ATK" gives "Atk"; unknown ids come back as
        // given.
        int position = STATS.indexOf(id.toLowerCase(Locale.ROOT));
        return position < 0 ? id : STAT_LABELS.get(position);
    }

    /** Aspects to draw with: shiny, the exotic skin and the chosen form's aspects. */
    public List<String> aspects() {
        // Uses the stored texture, so the drawing matches the current criteria.
        return aspects(value(host.criteria(), "texture", null));
    }

    /** Aspects for a candidate skin: shiny (if on), exotic-<skin> unless it's the normal palette, and the form's. */
    private List<String> aspects(String skin) {
        List<Criterion> criteria = host.criteria();
        List<String> result = new ArrayList<>();
        if (value(criteria, "shiny", "false").equals("true")) {
            result.add("shiny");
        }
        // Shiny comes first when set, then "exotic-" plus the skin id for any skin other than null
        // or "none".
        if (skin != null && !skin.equals("none")) {
            result.add("exotic-" + skin);
        }
        // The chosen form's aspects, so the preview shows that form.
        String form = value(criteria, "form", null);
        Species species = GtsUi.species(speciesId());
        if (form != null && species != null) {
            for (FormData data : species.getForms()) {
                // Form names match case-insensitively, and every matching form adds its aspects.
                // With no species or no form, nothing is added.
                if (data.getName().equalsIgnoreCase(form)) {
                    result.addAll(data.getAspects());
                }
            }
        }
        return result;
    }
}
