package net.quarovo.apexintegration.modules.gts.ui.pages;

import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.Species;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.quarovo.apexintegration.modules.gts.GtsCache;
import net.quarovo.apexintegration.modules.gts.GtsFormat;
import net.quarovo.apexintegration.modules.gts.ui.GtsPage;
import net.quarovo.apexintegration.modules.gts.ui.GtsScreen;
import net.quarovo.apexintegration.modules.gts.ui.GtsUi;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.Pager;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.packets.gts.GtsCatalogPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestPacket;

/**
 * The species/item/cosmetic/ball/held-item picker. Picking hands the choice to {@code onPick} and
 * navigates back to {@code from}.
 */
@Environment(EnvType.CLIENT)
public final class PickerPage extends GtsPage {

    /** What is being picked. Drives the tabs, filters, entry source and the pane's stats. */
    public enum Source { SPECIES, ITEM, COSMETIC, BALL, HELD_ITEM }

    /** The picked value handed to the opener's callback. */
    public record Choice(String key, class_2561 name, class_1799 icon) {}

    /**
     * A pickable thing. Species carry {@link Species#getLabels()}; species, items and cosmetics
     * carry market stats.
     */
    private record Entry(String key, class_2561 name, class_1799 icon, class_2561 line,
                         String group, boolean listed, boolean owned,
                         int openRequests, int listings, int sales90, double median180, long lastSaleAt,
                         int dex, Set<String> labels, class_2561 sub, List<class_2561> lore,
                         List<String> pills) {
        /** Popularity score: open requests, listings and 90-day sales together. */
        int activity() { return openRequests + listings + sales90; }
    }

    /** The Cobblemon held-items tag. */
    private static final class_6862<class_1792> HELD_ITEMS = class_6862.method_40092(class_7924.field_41197, class_2960.method_60655("cobblemon", "held/is_held_item"));

    /** Item groups, in chip order. {@code ANY} is the unfiltered "All" view. */
    private static final List<String> ITEM_GROUPS = List.of("ANY", "BALL", "HELD", "EVOLUTION", "MINT", "KEY", "VOUCHER", "BLOCK", "OTHER");

    /**
     * Cosmetic types in chip order. "ALL" is the unfiltered view.
     */
    private static final List<String> COSMETIC_TYPES = List.of("ALL", "HEADWEAR", "BODYWEAR", "HELD_ITEMS", "BALLOONS", "PINS", "EMOTES", "TITLE_GRADIENTS", "JOIN_MESSAGES");

    /** Species kind chips: base filter plus the label facets each Pokemon carries. */
    private static final List<String> KINDS = List.of("any", "legendary", "mythical", "ultra_beast");

    /** Lines on the pane: requests, listings, sales, 180-day median, last sale. */
    private static final int LINES = 5;

    private CardGrid grid;
    private CardGrid tallGrid;
    private Button main;

    private Source source = Source.SPECIES;
    private String current = "";
    private Consumer<Choice> onPick;
    private String from = "new_request";

    private String tab = "popular";
    private String chip = "any";
    private boolean only;
    private String search = "";
    private String selected;
    /** Server page for the item and cosmetic catalogs. */
    private int page;
    /** Cache key of the outstanding catalog request. */
    private String catalogKey;
    /** Reveal the opener's current pick on the first list after an open. */
    private boolean revealCurrent;

    /** Species stats for "Popular first", from the species catalog. */
    private final Map<String, Entry> speciesStats = new HashMap<>();
    /**
     * The species packet speciesStats was last built from, compared by identity.
     */
    private GtsCatalogPacket statsFrom;

    public PickerPage(GtsScreen screen) {
        super(screen, "picker", "gts/picker");
    }

    /**
     * Opens the picker. {@code current} is the key to preselect and reveal, empty in create mode.
     */
    public void open(Source source, String current, Consumer<Choice> onPick, String from) {
        this.source = source;
        // A null current is stored as "", which means there is nothing to preselect or reveal.
        this.current = current != null ? current : "";
        this.onPick = onPick;
        this.from = from;
        // Preselects the opener's pick only when there is one; otherwise the first shown entry is
        // selected on refresh.
        this.selected = this.current.isEmpty() ? null : this.current;
        // Balls and held items open on their full catalog; everything else on the popular view.
        this.tab = source == Source.BALL || source == Source.HELD_ITEM ? "all" : "popular";
        // Held items are only held items; every other source opens unfiltered.
        this.chip = source == Source.HELD_ITEM ? "HELD" : "any";
        this.only = false;
        this.search = "";
        this.page = 0;
        // The reveal is requested only when there is an opener's pick to reveal.
        this.revealCurrent = !this.current.isEmpty();
        // This clears the previous source's catalog key, so catalog() returns null until request()
        // runs for the new source. A stale item or cosmetic page is never read as this source's
        // data.
        this.catalogKey = null;
    }

    /**
     * The page comes back to where it was opened from, for both nav and parent.
     */
    @Override
    public String nav() { return from; }

    @Override
    public String parent() { return from; }

    @Override
    protected boolean autoRefresh() {
        // The catalogs are fetched on demand, not re-fetched periodically.
        return false;
    }

    /** Item and cosmetic catalogs page on the server, the other sources page here. */
    private boolean serverPaged() { return source == Source.ITEM || source == Source.COSMETIC; }

    /** The grid that is on screen. Species and balls use the compact grid, the rest the tall one. */
    private CardGrid shownGrid() { return source == Source.SPECIES || source == Source.BALL ? grid : tallGrid; }

    /** Rows per page, from the shown grid's own region. */
    private int pageSize() { CardGrid g = shownGrid(); return g != null && g.pageSize() > 0 ? g.pageSize() : 15; }

    @Override
    protected void request() {
        String key = switch (source) {
            case SPECIES -> {
                // The species stats are cached for five minutes.
                yield ask(GtsRequestPacket.of("catalog").category("SPECIES"), 300_000L, false);
            }
            case ITEM -> ask(GtsRequestPacket.of("catalog").category("ITEM")
                    .arg(tab.toUpperCase(Locale.ROOT))
                    .text(search.trim())
                    .filters(chip.equals("any") ? List.of() : List.of(chip))
                    .flags(only ? 1 : 0)
                    .page(page, pageSize()));
            case COSMETIC -> ask(GtsRequestPacket.of("catalog").category("COSMETIC")
                    .arg(chip.equals("any") ? "ALL" : chip)
                    .text(search.trim())
                    .sort(tab.equals("popular") ? "POPULAR" : "NAME")
                    .flags(only ? 2 : 0)
                    .page(page, pageSize()));
            // Balls and held items are built on the client, so no request is sent and catalogKey
            // becomes null.
            default -> null;
        };
        catalogKey = key;
    }

    private GtsCatalogPacket catalog() { return catalogKey == null ? null : GtsCache.get(catalogKey, GtsCatalogPacket.class); }

    @Override
    protected void bindPage(Ui ui) {
        grid = ui.find("grid", CardGrid.class);
        tallGrid = ui.find("grid-tall", CardGrid.class);
        main = ui.find("main", Button.class);

        // Every filter change resets the page to 0. An old server page index could point past the
        // end of the new, smaller result set.
        ui.find("tabs", Tabs.class).onChange(id -> { tab = id; page = 0; again(); });

        SearchField search = ui.find("search", SearchField.class);
        // Keep the typed text when the page is bound again.
        if (!search.text().equals(this.search)) search.text(this.search);
        search.onChange(text -> { this.search = text; page = 0; again(); });

        ui.find("kind", CycleChip.class).onChange(value -> { chip = value; page = 0; again(); });

        ui.find("only", Checkbox.class).onChange(value -> { only = value; page = 0; again(); });

        ui.find("retry", Link.class).onClick(click -> again());

        ui.find("pager", Pager.class).onChange(p -> {
            // Server-paged sources fetch the new page from the server. Client-paged sources only
            // move the grid and redraw.
            if (serverPaged()) { page = p; again(); }
            else { shownGrid().page(p); refresh(); }
        });

        // Both grids get the same handlers because the shown grid depends on the source, which can
        // change between opens.
        for (CardGrid shown : List.of(grid, tallGrid)) {
            shown.onSelect((Entry entry) -> {
                selected = entry.key();
                // Owned cosmetics stay selectable so they can still be previewed.
                if (!pickable(entry)) status(class_2561.method_43469("gts.picker.owned", entry.name()), false);
                refresh();
            });
            // Activating a card selects it and picks it in one step.
            shown.onActivate((Entry entry) -> { selected = entry.key(); pick(); });
            shown.onPage(p -> {
                // The server-paged sources set their pager from the catalog in refresh.
                // Only the client-paged sources advance here.
                if (!serverPaged()) ui.find("pager", Pager.class).pages(p, shown.pageCount());
            });
        }

        main.label(class_2561.method_43471("gts.button.pick"));
        main.onClick(click -> pick());

        Button back = ui.find("square", Button.class);
        back.visible(true);
        back.icon(TextureRef.parse("$exit", ui.theme()));
        back.tooltip(class_2561.method_43471("gts.picker.back"));
        // Going back leaves without calling onPick.
        back.onClick(click -> screen.go(from));
    }

    /** Returns the choice to the opener and closes the picker. Owned cosmetics do not pick. */
    private void pick() {
        // Picks from a freshly built list, so a selection that is no longer in the current list
        // does nothing.
        Entry entry = entry(entries(), selected);
        if (entry == null) return;
        if (!pickable(entry)) {
            status(class_2561.method_43469("gts.picker.owned", entry.name()), false);
            return;
        }
        // A null callback still closes the picker without handing anything back.
        if (onPick != null) onPick.accept(new Choice(entry.key(), GtsUi.cardName(entry.name()), entry.icon()));
        screen.go(from);
    }

    /** Cosmetics the viewing player already owns cannot be picked. Everything else picks freely. */
    private boolean pickable(Entry entry) { return source != Source.COSMETIC || !entry.owned(); }

    /**
     * A linear search by key. A null key or a key that is absent returns null.
     */
    private static Entry entry(List<Entry> entries, String key) {
        if (key == null) return null;
        for (Entry entry : entries) if (entry.key().equals(key)) return entry;
        return null;
    }

    /**
     * Decomposes to NFD, drops combining marks and lowercases with the root locale, so searches
     * ignore accents and case. For example, "Flabébé" folds to "flabebe".
     */
    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** The pickable entries for the current source, filtered and ordered. */
    private List<Entry> entries() {
        List<Entry> out = new ArrayList<>();
        String needle = fold(search.trim());
        switch (source) {
            case SPECIES -> {
                // Rebuild the stats map only when a new species catalog has arrived.
                GtsCatalogPacket cat = catalog();
                // The packet is compared by identity, so the map is rebuilt only when the cache
                // hands back a different packet object. The category check keeps a packet cached
                // for another source from filling the species stats.
                if (cat != null && cat != statsFrom && cat.category().equals("SPECIES")) {
                    statsFrom = cat;
                    speciesStats.clear();
                    for (GtsCatalogPacket.CatalogEntry s : cat.entries()) speciesStats.put(s.key(), fromCatalog(s));
                }
                for (Species species : PokemonSpecies.INSTANCE.getImplemented()) {
                    String key = GtsUi.id(species);
                    Entry stats = speciesStats.get(key);
                    Set<String> labels = species.getLabels();
                    // The kind chips filter by the labels each species carries.
                    if (!chip.equals("any") && !labels.contains(chip)) continue;
                    if (only && (stats == null || !stats.listed())) continue;
                    // The popular tab lists only species that appear in the species catalog.
                    // Species with no stats entry at all are dropped rather than shown with zeros.
                    if (tab.equals("popular") && stats == null) continue;
                    // A species matches on its folded name or on its exact National Pokedex number
                    // as text. For example, "25" matches number 25 but not 250.
                    if (!needle.isEmpty() && !fold(species.getName()).contains(needle)
                            && !String.valueOf(species.getNationalPokedexNumber()).equals(needle)) continue;
                    class_5250 sub = class_2561.method_43470("#" + species.getNationalPokedexNumber() + " \u00b7 ").method_10852(species.getPrimaryType().getDisplayName());
                    if (species.getSecondaryType() != null) sub.method_27693(" / ").method_10852(species.getSecondaryType().getDisplayName());
                    out.add(new Entry(key, class_2561.method_43470(species.getName()), GtsUi.speciesIcon(species, java.util.Set.of()),
                            class_2561.method_43470("#" + species.getNationalPokedexNumber()).method_54663(0x8FB3D9), "",
                            stats != null && stats.listed(), false, stats == null ? 0 : stats.openRequests(), stats == null ? 0 : stats.listings(),
                            stats == null ? 0 : stats.sales90(), stats == null ? 0 : stats.median180(), stats == null ? 0 : stats.lastSaleAt(),
                            species.getNationalPokedexNumber(), labels, sub, List.of(), List.of()));
                }
                // Most active species come first, and ties fall back to ascending dex number so
                // the order is stable between refreshes.
                if (tab.equals("popular")) out.sort(Comparator.comparingInt(Entry::activity).reversed().thenComparingInt(Entry::dex));
                else out.sort(Comparator.comparingInt(Entry::dex));
            }
            case ITEM, COSMETIC -> {
                // The server already applied the search, the group or type chip and the page.
                GtsCatalogPacket cat = catalog();
                if (cat != null) for (GtsCatalogPacket.CatalogEntry s : cat.entries()) out.add(fromCatalog(s));
            }
            case BALL -> {
                for (PokeBall ball : PokeBalls.all()) {
                    class_1799 stack = ball.stack(1);
                    if (!needle.isEmpty() && !fold(stack.method_7964().getString()).contains(needle)) continue;
                    // The ball key is the string form of the ball's identifier.
                    out.add(new Entry(ball.getName().toString(), stack.method_7964(), stack, null, "", false, false,
                            0, 0, 0, 0, 0, 0, java.util.Set.of(), class_2561.method_43473().method_10852(groupName("BALL"))
                            .method_27693(" \u00b7 " + mod(ball.getName().method_12836())), List.of(), List.of()));
                }
                // Balls are sorted by their display name.
                out.sort(Comparator.comparing(e -> e.name().getString()));
            }
            case HELD_ITEM -> {
                // Every item in the Cobblemon held-items tag.
                for (class_6880<class_1792> holder : class_7923.field_41178.method_40286(HELD_ITEMS)) {
                    class_1799 stack = new class_1799((class_1935) holder.comp_349());
                    if (!needle.isEmpty() && !fold(stack.method_7964().getString()).contains(needle)) continue;
                    class_2960 id = class_7923.field_41178.method_10221((class_1792) holder.comp_349());
                    out.add(new Entry(id.toString(), stack.method_7964(), stack, null, "HELD", false, false,
                            0, 0, 0, 0, 0, 0, java.util.Set.of(), class_2561.method_43473().method_10852(groupName("HELD"))
                            .method_27693(" \u00b7 " + mod(id.method_12836())), List.of(), List.of()));
                }
                // Held items are sorted by their display name.
                out.sort(Comparator.comparing(e -> e.name().getString()));
            }
        }
        return out;
    }

    /** Builds a picker entry from the server's catalog line. */
    private Entry fromCatalog(GtsCatalogPacket.CatalogEntry s) {
        // The namespace is the text before the first colon, or empty when the key has none, in
        // which case mod() yields an empty name.
        String ns = s.key().contains(":") ? s.key().substring(0, s.key().indexOf(':')) : "";
        // Cosmetics have no category line.
        class_2561 sub = source == Source.COSMETIC ? null : class_2561.method_43470(pretty(s.group()) + " \u00b7 " + mod(ns));
        // Items take their name from the icon stack when it has one.
        class_2561 cardName = source == Source.ITEM && !s.icon().method_7960() ? GtsUi.itemName(s.icon()) : s.name();
        // Catalog flag 2 becomes listed and flag 1 becomes owned. Market stats are copied as sent,
        // and dex is 0 because catalog entries are not species.
        return new Entry(s.key(), cardName, s.icon(), null, s.group(), s.flag(2), s.flag(1),
                s.openRequests(), s.listings(), s.sales90(), s.median180(), s.lastSaleAt(), 0,
                java.util.Set.of(), sub, s.lore(), s.pills());
    }

    /**
     * Keys in the gimme-that-gimmick namespace are shown under the cobblemon name.
     */
    private static String mod(String namespace) {
        return pretty(namespace.equals("gimme-that-gimmick") ? "cobblemon" : namespace);
    }

    /**
     * Lowercases, turns underscores into spaces and capitalises the first letter. For example,
     * "HELD_ITEMS" becomes "Held items". Null or empty input gives "".
     */
    private static String pretty(String text) {
        if (text == null || text.isEmpty()) return "";
        String flat = text.toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(flat.charAt(0)) + flat.substring(1);
    }

    /** The catalog card for an entry: title, picture, the viewer's state and the tooltip. */
    private void bindCard(Card card, Entry entry) {
        boolean equipped = entry.key().equals(current);
        // Owned cosmetics show as locked.
        boolean have = !pickable(entry);
        // Locked takes precedence over equipped, so an owned cosmetic that is also the current
        // pick shows as locked.
        GtsUi.textCard(card, have ? CardState.LOCKED : equipped ? CardState.EQUIPPED : CardState.IDLE, entry.icon(),
                GtsUi.cardName(entry.name()), entry.line());
        // Only species pass their key to the picture; every other source draws the icon stack.
        GtsUi.picture(card, entry.icon(), source == Source.SPECIES ? entry.key() : "", List.of());
        GtsUi.badge(card, "check", have);
        // Species, cosmetics and item families build their own tooltips; other items use the item tooltip.
        if (source == Source.SPECIES) card.tooltip(() -> List.of(entry.name(), entry.sub()));
        else if (source == Source.COSMETIC) card.tooltip(() -> Stream.concat(Stream.of(entry.name()), entry.lore().stream()).toList());
        else if (GtsUi.family(entry.icon())) card.tooltip(() -> List.of(entry.name()));
        else card.tooltipItem(entry.icon(), () -> GtsUi.itemLines(entry.icon()));
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        boolean species = source == Source.SPECIES;
        // Species, balls and held items are built on the client, so they never show loading text
        // or the retry link, except the species popular tab, which lists only species with stats.
        boolean front = (species && !tab.equals("popular")) || source == Source.BALL || source == Source.HELD_ITEM;

        List<Tabs.Tab> tabs = new ArrayList<>();
        // Balls and held items have no popular tab, which matches open() starting them on "all".
        if (source != Source.BALL && source != Source.HELD_ITEM) tabs.add(new Tabs.Tab("popular", class_2561.method_43471("gts.picker.popular")));
        tabs.add(new Tabs.Tab("all", class_2561.method_43471("gts.picker.all")));
        ui.find("tabs", Tabs.class).set(tabs).active(tab);

        List<Option> options = new ArrayList<>();
        switch (source) {
            case SPECIES -> KINDS.forEach(kind -> options.add(new Option(kind,
                    class_2561.method_43471(kind.equals("any") ? "gts.picker.all" : "gts.picker." + (kind.equals("ultra_beast") ? "ultra_beasts" : kind)))));
            // The "ANY" group uses the id "any", the same value as the chip's default and as the
            // unfiltered check in request().
            case ITEM -> ITEM_GROUPS.forEach(group -> options.add(new Option(group.equals("ANY") ? "any" : group, groupName(group))));
            // The "ALL" type uses the id "any" as well; request() turns it back into "ALL".
            case COSMETIC -> COSMETIC_TYPES.forEach(t -> options.add(new Option(t.equals("ALL") ? "any" : t, typeName(t))));
            default -> {
                // Balls and held items have no kind chips.
            }
        }
        CycleChip kind = ui.find("kind", CycleChip.class);
        kind.values(options).value(chip);
        kind.visible(!options.isEmpty());

        Checkbox onlyBox = ui.find("only", Checkbox.class);
        // The checkbox appears only for sources whose entries carry a listed or owned flag.
        onlyBox.visible(species || serverPaged());
        onlyBox.checked(only);
        onlyBox.label(class_2561.method_43471(source == Source.COSMETIC ? "gts.picker.hide_owned" : "gts.picker.has_listings"));

        SearchField filter = ui.find("search", SearchField.class);
        filter.visible(true);
        filter.hint(class_2561.method_43471(switch (source) {
            case SPECIES -> "gts.picker.search.species";
            case COSMETIC -> "gts.picker.search.cosmetics";
            default -> "gts.picker.search.items";
        }));

        List<Entry> entries = entries();
        CardGrid shown = shownGrid();
        // One grid fills the region, the other stays out of the layout.
        CardGrid hidden = shown == grid ? tallGrid : grid;
        hidden.visible(false);
        shown.visible(true);

        shown.items(entries, Entry::key, this::bindCard);

        // Without a selection in the list, fall back to the first entry of the shown page.
        Entry selectedEntry = entry(entries, selected);
        if (selectedEntry == null && !entries.isEmpty()) {
            // Server-paged lists hold only the current page.
            int index = serverPaged() ? 0 : Math.min(entries.size() - 1, shown.page() * pageSize());
            selectedEntry = entries.get(index);
            selected = selectedEntry.key();
        }
        // The reveal is tried once, on the first list that has any entry. The flag clears even
        // when that entry is not the opener's pick, so a pick missing from the first list is never
        // revealed later.
        if (revealCurrent && selectedEntry != null) {
            revealCurrent = false;
            if (selectedEntry.key().equals(current)) shown.reveal(current, false);
        }
        shown.select(selected);

        GtsCatalogPacket cat = catalog();
        Pager pages = ui.find("pager", Pager.class);
        // Before a catalog arrives, the pager shows page 0 of 1.
        if (serverPaged()) pages.pages(cat == null ? 0 : cat.page(), cat == null ? 1 : cat.pages());
        else pages.pages(shown.page(), shown.pageCount());

        class_2561 loading = front ? null : loadText();
        // Server-paged sources count the server's total across all pages. Other sources count the
        // built list.
        int count = serverPaged() && cat != null ? cat.total() : entries.size();
        String counted = switch (source) {
            case SPECIES -> "gts.picker.info.species";
            // The singular key is used only when the count is exactly 1.
            case COSMETIC -> count == 1 ? "gts.picker.info.cosmetics.one" : "gts.picker.info.cosmetics";
            default -> count == 1 ? "gts.picker.info.items.one" : "gts.picker.info.items";
        };
        ui.find("info-text", Label.class).text(loading != null ? loading : class_2561.method_43469(counted, GtsFormat.full(count)));
        ui.find("retry", Link.class).visible(!front && load() == LoadState.FAILED);

        Label empty = ui.find("empty", Label.class);
        // The empty label stays hidden while a catalog is still loading, so an unfinished fetch is
        // not shown as no results.
        empty.visible(loading == null && entries.isEmpty());
        empty.text(class_2561.method_43471("gts.empty"));

        screen.crumb(class_2561.method_43471("gts.nav." + from), class_2561.method_43471(switch (source) {
            case SPECIES -> "gts.picker.species";
            case COSMETIC -> "gts.picker.cosmetic";
            default -> "gts.picker.item";
        }));
        showPane(ui, selectedEntry);
    }

    private static class_2561 groupName(String group) {
        return class_2561.method_43471(switch (group) {
            case "ANY" -> "gts.picker.all";
            case "BALL" -> "gts.picker.balls";
            case "HELD" -> "gts.picker.held";
            case "EVOLUTION" -> "gts.picker.evolution";
            case "MINT" -> "gts.picker.mints";
            case "KEY" -> "gts.picker.keys";
            case "VOUCHER" -> "gts.picker.vouchers";
            case "BLOCK" -> "gts.picker.blocks";
            default -> "gts.picker.other";
        });
    }

    private static class_2561 typeName(String type) {
        return class_2561.method_43471(switch (type) {
            case "ALL" -> "gts.picker.all";
            case "HEADWEAR" -> "gts.picker.headwear";
            case "BODYWEAR" -> "gts.picker.bodywear";
            case "HELD_ITEMS" -> "gts.picker.held_cosmetics";
            case "BALLOONS" -> "gts.picker.balloons";
            case "PINS" -> "gts.picker.pins";
            case "EMOTES" -> "gts.picker.emotes";
            case "TITLE_GRADIENTS" -> "gts.picker.gradients";
            default -> "gts.picker.joinquit";
        });
    }

    private void showPane(Ui ui, Entry entry) {
        boolean has = entry != null;
        boolean species = source == Source.SPECIES;

        PokemonPreview preview = ui.find("preview", PokemonPreview.class);
        if (has && species) GtsUi.preview(preview, entry.key(), List.of());
        else preview.visible(false);
        // The item icon shows only when no Pokemon preview is shown.
        GtsUi.paneItem(ui, has ? entry.icon() : class_1799.field_8037, has && !preview.visible);

        class_2561 name = has ? GtsUi.cardName(entry.name()) : class_2561.method_43473();
        ui.find("pane-name", Label.class).text(name).tooltip(name);

        GtsUi.pills(ui, java.util.List.of("pill-1", "pill-2", "pill-3", "pill-4", "pill-5"), has ? entry.pills() : java.util.List.of(), source == Source.COSMETIC);

        // The category line under the name, hidden when the entry has none.
        Label sub = ui.find("pane-sub", Label.class);
        // Cosmetics always hide this line, because fromCatalog gives them a null sub.
        sub.visible(has && entry.sub() != null);
        sub.text(has && entry.sub() != null ? entry.sub() : class_2561.method_43473());

        List<GtsUi.Line> lines = new ArrayList<>();
        // Stats lines appear only for sources that carry market stats. Balls and held items show
        // an empty stats block.
        if (has && (species || serverPaged())) {
            lines.add(GtsUi.Line.of("gts.picker.open_requests", class_2561.method_43470(GtsFormat.full(entry.openRequests()))));
            lines.add(GtsUi.Line.of("gts.picker.listings_now", class_2561.method_43470(GtsFormat.full(entry.listings()))));
            lines.add(GtsUi.Line.of("gts.picker.sales90", class_2561.method_43470(GtsFormat.full(entry.sales90()))));
            // Enchanted books, damageable items and item families vary too much for one median.
            class_1799 icon = entry.icon();
            boolean blended = source == Source.ITEM
                    && (icon.method_31574(class_1802.field_8598) || icon.method_7963() || GtsUi.family(icon));
            class_2561 median = blended
                    ? class_2561.method_43471("gts.pane.median_varies").method_54663(0x8FB3D9)
                    : entry.median180() > 0D ? GtsFormat.money(entry.median180(), 0xFFD84A)
                                             : class_2561.method_43471("gts.pane.no_sales").method_54663(0x8FB3D9);
            lines.add(GtsUi.Line.of("gts.pane.median180", median));
            // A last-sale time of 0 or less shows as never.
            lines.add(GtsUi.Line.of("gts.picker.last_sale", entry.lastSaleAt() > 0 ? GtsFormat.ago(entry.lastSaleAt())
                    : class_2561.method_43471("gts.picker.never").method_54663(0x8FB3D9)));
        }
        GtsUi.lines(ui, "line", LINES, lines);
        // The footer height is 11 per stats line plus 6. For example, 5 lines give 61 and no lines
        // give 6.
        GtsUi.paneFoot(ui, lines.size() * 11 + 6);

        // A blocked entry greys out the button, with the reason as its tooltip.
        boolean allow = has && pickable(entry);
        main.colour(allow ? "green" : "gray");
        // No tooltip is shown when the entry is pickable or when nothing is selected.
        main.tooltip(has && !allow
                ? class_2561.method_43469("gts.picker.owned", entry.name()) : null);
        footer();
    }
}
