/*
 * Builds the collections view from cached collections and profile data. bind wires grid selection,
 * grid activation and tab changes to the shared memory, then calls refresh. refresh rebuilds the
 * tabs, repairs memory.tab, sorts the active tab's subs, repairs memory.selected, fills the grid
 * and info line, and ends in showPane. showPane reads the selection back through selected(), so
 * memory.selected must be updated before it runs. The tab and the selection live in the screen's
 * "collections" memory rather than on this page.
 */
package net.quarovo.apexintegration.modules.wardrobe.ui.pages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Glyph;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobePage;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeCollectionsPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeProfilePacket;

/**
 * The top-level collections view: category tabs over a grid of sub-boxes, each card showing
 * completion, trophies and a new marker, with the details of the selected sub in a pane.
 */
@Environment(EnvType.CLIENT)
public final class CollectionsPage extends WardrobePage {
    /** Categories whose sub-boxes are sorted newest first. */
    private static final Set<String> BY_NEWEST = Set.of("limited", "themed");

    /**
     * Holds the active tab id and the selected sub id; main() and selected() resolve against it on
     * every call.
     */
    private final WardrobeScreen.Memory memory;
    private CardGrid grid;
    /**
     * Replaced on each refresh from the profile's new keys and read by hasNew, so card and tab
     * markers reflect the last refresh; empty when there is no profile.
     */
    private Set<String> newKeys = Set.of();

    public CollectionsPage(WardrobeScreen screen) {
        super(screen, "collections", "wardrobe/collections");
        memory = screen.memory("collections");
    }

    @Override
    protected void request() {
        ask("collections", null);
    }

    /**
     * Linear scan for the main whose id equals memory.tab; null when nothing is cached or no main
     * matches.
     */
    private WardrobeCollectionsPacket.Main main() {
        WardrobeCollectionsPacket data = WardrobeCache.collections(screen.target);
        if (data == null) return null;
        for (WardrobeCollectionsPacket.Main main : data.mains()) if (main.id().equals(memory.tab)) return main;
        return null;
    }

    /**
     * Null when the tab has no main or no sub carries memory.selected, which leaves the pane in
     * its empty state.
     */
    private WardrobeCollectionsPacket.Sub selected() {
        WardrobeCollectionsPacket.Main main = main();
        if (main == null) return null;
        for (WardrobeCollectionsPacket.Sub sub : main.subs()) if (sub.id().equals(memory.selected)) return sub;
        return null;
    }

    /**
     * Turns "page:slot" into one sort key: "2:5" gives 2*100+5 = 205, and a bare "7" gives 7. Any
     * part that is not a number, or a value with three parts such as "1:2:3", falls back to 0.
     */
    private static int slotOrder(String slot) {
        String[] parts = slot.split(":");
        try {
            return parts.length == 2 ? Integer.parseInt(parts[0].trim()) * 100 + Integer.parseInt(parts[1].trim())
                    : Integer.parseInt(slot.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A sub-box is flagged new while any of its entries is new to the player. */
    private boolean hasNew(WardrobeCollectionsPacket.Sub sub) {
        for (String key : sub.cosmeticKeys()) {
            if (newKeys.contains(key)) return true;
        }
        return false;
    }

    /**
     * A sub counts as complete once completedAt is positive. Trophies replace the "not-started"
     * label once anything is owned. The bar is earned over total, for example 3 of 12 gives 0.25,
     * and it is forced to 0 when the total is zero or less so the division never runs.
     */
    private void bindCard(Card card, WardrobeCollectionsPacket.Sub sub) {
        boolean complete = sub.completedAt() > 0L;
        card.state(complete ? CardState.EQUIPPED : CardState.IDLE);
        card.find("icon", ItemView.class).stack(WardrobeText.dyed(sub.icon(), sub.hex()));
        card.find("name", Label.class).text(sub.name());
        card.find("check", Icon.class).visible(complete);
        card.find("new", Glyph.class).visible(hasNew(sub));

        card.find("not-started", Label.class).visible(sub.owned() <= 0);
        card.find("trophies", Amount.class).value(sub.trophiesEarned()).visible(sub.owned() > 0);
        card.find("owned", Label.class).text(sub.owned() + "/" + sub.total());
        card.find("bar", Bar.class).frac(sub.trophiesTotal() <= 0 ? 0f : (float) sub.trophiesEarned() / sub.trophiesTotal());
    }

    @Override
    protected void bind(Ui ui) {
        grid = ui.find("grid", CardGrid.class);
        // Selection only redraws the pane and leaves the grid as it is.
        grid.onSelect((WardrobeCollectionsPacket.Sub sub) -> {
            memory.selected = sub.id();
            showPane();
        });
        grid.onActivate((WardrobeCollectionsPacket.Sub sub) -> screen.openSub(memory.tab, sub.id(), null));

        // Switching tabs returns the grid to its first page before refresh re-sorts, and refresh
        // may move the selection into the new tab.
        ui.find("tabs", Tabs.class).onChange(tab -> {
            memory.tab = tab;
            grid.page(0);
            refresh();
        });

        ui.find("retry", Link.class).onClick(click -> again());
        refresh();
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        WardrobeCollectionsPacket data = WardrobeCache.collections(screen.target);
        WardrobeProfilePacket profile = WardrobeCache.profile();
        // Copied into a HashSet so hasNew's contains checks are hash lookups.
        newKeys = profile == null ? Set.of() : new HashSet<>(profile.newKeys());

        List<Tabs.Tab> tabs = new ArrayList<>();
        if (data != null) for (WardrobeCollectionsPacket.Main main : data.mains()) {
            class_5250 label = class_2561.method_43470(main.name().getString());
            // A tab earns the "new" pill when any of its subs has a key in newKeys.
            if (main.subs().stream().anyMatch(this::hasNew)) {
                label.method_27693(" ").method_10852(MenuGlyphs.text("pill:new"));
            }
            tabs.add(new Tabs.Tab(main.id(), label));
        }
        // Falls back to the first tab only when data is loaded and the remembered tab is absent.
        // With no data, memory.tab is kept, so it survives until the data arrives.
        if (data != null && !tabs.isEmpty() && tabs.stream().noneMatch(tab -> tab.id().equals(memory.tab))) {
            memory.tab = tabs.get(0).id();
        }
        ui.find("tabs", Tabs.class).set(tabs).active(memory.tab);
        ui.find("retry", Link.class).visible(load() == LoadState.FAILED);

        WardrobeCollectionsPacket.Main main = main();
        List<WardrobeCollectionsPacket.Sub> subs = new ArrayList<>(main == null ? List.of() : main.subs());
        // Subs sort by page, then by slotOrder. For the BY_NEWEST tabs, a descending newest key is
        // put in front, and page and slot only break ties.
        Comparator<WardrobeCollectionsPacket.Sub> order = Comparator
                .comparingInt(WardrobeCollectionsPacket.Sub::page)
                .thenComparingInt(sub -> slotOrder(sub.slot()));
        if (BY_NEWEST.contains(memory.tab)) {
            order = Comparator.<WardrobeCollectionsPacket.Sub>comparingLong(WardrobeCollectionsPacket.Sub::newest).reversed().thenComparing(order);
        }
        subs.sort(order);
        // A selection outside the sorted list moves to the first sub. With an empty list the old
        // id is kept.
        if (!subs.isEmpty() && subs.stream().noneMatch(sub -> sub.id().equals(memory.selected))) {
            memory.selected = subs.getFirst().id();
        }
        grid.items(subs, WardrobeCollectionsPacket.Sub::id, this::bindCard);
        grid.select(memory.selected);

        class_2561 loading = loadText();
        Label info = ui.find("info-text", Label.class);
        // Loading text takes precedence. Otherwise the line shows completed and total subs plus
        // trophies with US grouping, e.g. 12345 becomes "12,345". With neither loading text nor a
        // main, the label keeps its old text.
        if (loading != null) info.text(loading);
        else if (main != null) {
            long done = subs.stream().filter(sub -> sub.completedAt() > 0L).count();
            info.text(class_2561.method_43469("wardrobe.collections.mainInfo", done, subs.size())
                    .method_10852(MenuGlyphs.text("style-trophy"))
                    .method_27693(String.format(Locale.US, "%,d / %,d", main.trophiesEarned(), main.trophiesTotal())));
        }
        screen.crumb(class_2561.method_43470("/  ").method_10852(class_2561.method_43471("wardrobe.nav.collections"))
                .method_27693("  /  ").method_27693(main == null ? "" : main.name().getString()));
        showPane();
    }

    private void showPane() {
        Ui ui = ui();
        WardrobeCollectionsPacket.Sub sub = selected();
        Button main = ui.find("main", Button.class);
        // With no selection the icon is emptied and the name blanked.
        ui.find("pane-icon", ItemView.class).stack(sub == null ? class_1799.field_8037 : WardrobeText.dyed(sub.icon(), sub.hex()));
        ui.find("pane-name", Label.class).text(sub == null ? class_2561.method_43473() : class_2561.method_43469("wardrobe.collections.name", sub.name()));
        class_5250 desc = class_2561.method_43473();
        for (class_2561 line : sub == null ? List.<class_2561>of() : sub.description()) {
            // Joins description lines into one run: the first line is prefixed with "" and later
            // ones with a space, since desc has siblings after the first append.
            desc.method_27693(desc.method_10855().isEmpty() ? "" : " ").method_10852(line);
        }
        ui.find("pane-desc", Label.class).text(desc);
        ui.find("pane-table", Widget.class).visible(sub != null);
        main.visible(sub != null);
        // Returning early leaves the detail rows untouched; they sit in pane-table, which was just
        // hidden.
        if (sub == null) return;
        ui.find("pane-bar", Bar.class).frac(sub.trophiesTotal() <= 0 ? 0f : (float) sub.trophiesEarned() / sub.trophiesTotal());
        ui.find("pane-owned", Label.class).text(sub.owned() + "/" + sub.total());
        ui.find("pane-trophies", Amount.class).value(sub.trophiesEarned());
        ui.find("pane-trophies-total", Label.class).text(" / " + sub.trophiesTotal());
        ui.find("pane-bonus-row", Widget.class).visible(sub.bonus() > 0);
        ui.find("pane-bonus", Amount.class).value(sub.bonus());
        // The date text is set even while its row is hidden, as WardrobeText.date formats any
        // millis value.
        ui.find("pane-completed-row", Widget.class).visible(sub.completedAt() > 0L);
        ui.find("pane-completed", Label.class).text(WardrobeText.date(sub.completedAt()));
        // The handler is re-registered on each call, capturing the sub shown now.
        main.onClick(click -> screen.openSub(memory.tab, sub.id(), null));
    }
}
