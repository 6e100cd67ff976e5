/*
 * Lets the player pick a Pokémon, item stack or cosmetic from one of four sources and list it for
 * sale at a typed price. request() asks for the active tab's source data, filters it into `shown`
 * by search text and the hide-locked flag, picks an entry if none is selected, and asks for a
 * price quote for that entry. bindPage() wires the widgets; their callbacks write the shared
 * `memory` fields and then either call request() and refresh() or call again(). refresh() syncs
 * tabs, grids, pager and info text and clears the price when the selection changes. showPane()
 * then builds the detail pane and the `rows` that the line click areas read. Listing goes through
 * a confirm dialog that sends a LIST action, and a successful result clears the selection.
 */
package net.quarovo.apexintegration.modules.gts.ui.pages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.gts.GtsCache;
import net.quarovo.apexintegration.modules.gts.GtsFormat;
import net.quarovo.apexintegration.modules.gts.GtsNet;
import net.quarovo.apexintegration.modules.gts.ui.GtsDialogs;
import net.quarovo.apexintegration.modules.gts.ui.GtsPage;
import net.quarovo.apexintegration.modules.gts.ui.GtsScreen;
import net.quarovo.apexintegration.modules.gts.ui.GtsUi;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.NumberField;
import net.quarovo.apexintegration.modules.menukit.widgets.Pager;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.packets.gts.GtsActionPacket;
import net.quarovo.apexintegration.packets.gts.GtsHelloPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestPacket;
import net.quarovo.apexintegration.packets.gts.GtsResultPacket;
import net.quarovo.apexintegration.packets.gts.GtsSellQuotePacket;
import net.quarovo.apexintegration.packets.gts.GtsSellSourcePacket;

/**
 * Client-only. The fields below belong to this instance, while tab, box, search, flag and selected
 * live in `memory` and are read back whenever the page is bound again.
 */
@Environment(EnvType.CLIENT)
public final class SellPage extends GtsPage {

    /** Source tabs, in display order. */
    private static final List<String> TABS = List.of("party", "pc", "items", "cosmetics");
    /** Rows in the pane's info table. */
    private static final int LINES = 6;
    /** Height the pane grows by when the best-request callout shows. */
    private static final int CALLOUT = 46;

    /**
     * Party and pc share `slots`; items and cosmetics each have their own grid. refresh() shows
     * only the grid the active tab uses.
     */
    private CardGrid slots, items, cosmetics;
    /**
     * showPane() sets this button's visibility, enabled state, colour and tooltip from the
     * selection and the price.
     */
    private Button main;

    /** Cache key of the open {@code sell_source} request. */
    private String sourceKey;
    /** Cache key of the {@code sell_quote} for the selected entry. */
    private String quoteKey;
    /** The entries the active tab shows after filtering. */
    private List<GtsSellSourcePacket.SellEntry> shown = List.of();
    /** The typed asking price. */
    private long price;
    /** Selection the price was last reset for; a new selection clears it. */
    private String pricedRef;
    /** The pane's info table, one action per row; unused rows have none. */
    private List<Row> rows = List.of();

    /**
     * A null click means the matching line click area is disabled and a click on it does nothing.
     */
    private record Row(GtsUi.Line line, Runnable click) { }

    public SellPage(GtsScreen screen) {
        super(screen, "sell", "gts/sell");
    }

    /** The active tab, party by default. */
    private String tab() {
        // A null or unknown stored tab, such as a stale value, falls back to party.
        return memory.tab != null && TABS.contains(memory.tab) ? memory.tab : "party";
    }

    /** The source tab as the wire names it ({@code PARTY}/{@code PC}/{@code ITEMS}/{@code COSMETICS}). */
    private String source() {
        // For example "pc" becomes "PC". Locale.ROOT keeps the result the same in every user
        // locale.
        return tab().toUpperCase(Locale.ROOT);
    }

    private boolean pokemonSource() {
        // Both Pokémon sources use the slots grid, bindSlot and the 3D preview.
        return tab().equals("party") || tab().equals("pc");
    }

    /** The grid the active tab fills. */
    private CardGrid cards() {
        // The default case covers both party and pc.
        return switch (tab()) {
            case "items" -> items;
            case "cosmetics" -> cosmetics;
            default -> slots;
        };
    }

    @Override
    public String slotsCategory() {
        // This category also picks the cached tax rate and listing duration used when no quote is
        // present.
        return switch (tab()) {
            case "items" -> "ITEM";
            case "cosmetics" -> "COSMETIC";
            default -> "POKEMON";
        };
    }

    @Override
    protected void request() {
        // Only the pc source passes a page, the stored box. Other sources always ask for page 0,
        // and the grids page the result on their side.
        sourceKey = ask(GtsRequestPacket.of("sell_source").category(source())
                .page(tab().equals("pc") ? memory.box : 0, 0));

        // When the cache holds nothing under the key yet, source is null and `shown` ends up
        // empty.
        GtsSellSourcePacket source = sourceData();
        List<GtsSellSourcePacket.SellEntry> listed = new ArrayList<>();
        if (source != null) {
            // An empty search matches every entry. Otherwise the match is a case-insensitive
            // substring test on the entry's display string.
            String needle = memory.search.trim().toLowerCase(Locale.ROOT);
            for (GtsSellSourcePacket.SellEntry entry : source.entries()) {
                // Locked entries are hidden only when the hide-locked box is ticked.
                if (Boolean.TRUE.equals(memory.flag) && entry.locked()) {
                    continue;
                }
                if (!needle.isEmpty()
                        && !entry.name().getString().toLowerCase(Locale.ROOT).contains(needle)) {
                    continue;
                }
                listed.add(entry);
            }
        }
        shown = listed;

        CardGrid grid = cards();
        // Auto-selects an entry when there is none. Items and cosmetics take the first entry of
        // the grid's current page: page 2 with a page size of 12 gives index 24. If filtering left
        // fewer entries, it falls back to index 0. Pokémon sources, and a grid that is not bound
        // yet, always start at 0.
        if (!shown.isEmpty() && selected() == null) {
            int first = grid == null || pokemonSource() ? 0 : grid.page() * grid.pageSize();
            memory.selected = shown.get(first < shown.size() ? first : 0).ref();
        }

        // With no selection the quote key is cleared, so quote() returns null and the pane hides
        // quote-based values.
        quoteKey = selected() == null
                ? null
                : ask(GtsRequestPacket.of("sell_quote").category(source()).arg(memory.selected), 30_000L, false);
    }

    private GtsSellSourcePacket sourceData() {
        return GtsCache.get(sourceKey, GtsSellSourcePacket.class);
    }

    private GtsSellQuotePacket quote() {
        return quoteKey == null ? null : GtsCache.get(quoteKey, GtsSellQuotePacket.class);
    }

    /**
     * Resolves the stored ref against `shown`. An entry hidden by search or hide-locked counts as
     * unselected even though memory.selected still holds its ref.
     */
    private GtsSellSourcePacket.SellEntry selected() {
        if (memory.selected == null) {
            return null;
        }
        for (GtsSellSourcePacket.SellEntry entry : shown) {
            if (entry.ref().equals(memory.selected)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    protected void bindPage(Ui ui) {
        slots = ui.find("grid", CardGrid.class);
        items = ui.find("grid-items", CardGrid.class);
        cosmetics = ui.find("grid-cosmetics", CardGrid.class);
        main = ui.find("main", Button.class);
        Pager pager = ui.find("pager", Pager.class);

        List<Tabs.Tab> tabs = new ArrayList<>();
        for (String tab : TABS) {
            tabs.add(new Tabs.Tab(tab, class_2561.method_43471("gts.sell." + tab)));
        }
        // A tab change drops the selection so request() picks one from the new source. Only the
        // items and cosmetics grids go back to page 0.
        ui.find("tabs", Tabs.class).set(tabs).onChange(tab -> {
            memory.tab = tab;
            memory.selected = null;
            items.page(0);
            cosmetics.page(0);
            again();
        });

        // The page is rebuilt on a tab change and a fresh field starts empty; seed it with
        // the remembered query so it shows what will actually be fetched.
        SearchField search = ui.find("search", SearchField.class);
        if (!search.text().equals(memory.search)) {
            search.text(memory.search);
        }
        // A new query sends the visible grid back to page 0 before filtering again. Without that,
        // the old page number could point past the end of a shorter list.
        search.onChange(text -> {
            memory.search = text;
            cards().page(0);
            request();
            refresh();
        });

        // A null flag counts as unticked, both for the checkbox and for the filter in request().
        ui.find("hide-locked", Checkbox.class).checked(Boolean.TRUE.equals(memory.flag)).onChange(checked -> {
            memory.flag = checked;
            request();
            refresh();
        });

        // The in-footer link retries the request.
        ui.find("retry", Link.class).onClick(btn -> again());

        // On every tab except pc, the pager only moves the visible grid's page and redraws. No new
        // request is sent.
        pager.onChange(page -> {
            if (tab().equals("pc")) {
                // The PC pages by BOX, so the pager becomes the box switcher.
                memory.box = page;
                memory.selected = null;
                again();
                return;
            }
            cards().page(page);
            refresh();
        });

        // A grid that is not on screen must not drive the shared pager.
        for (CardGrid grid : List.of(items, cosmetics)) {
            // grid.visible is read each time the event fires, so only the grid refresh() last
            // showed can update the pager. The slots grid gets no such hook.
            grid.onPage(page -> {
                if (grid.visible) {
                    pager.pages(page, grid.pageCount());
                }
            });
        }
        // One select path for every source.
        for (CardGrid grid : List.of(slots, items, cosmetics)) {
            // request() runs before refresh() so the quote key already points at the new entry.
            // refresh() then sees a changed ref and clears the price.
            grid.onSelect((GtsSellSourcePacket.SellEntry entry) -> {
                memory.selected = entry.ref();
                request();
                refresh();
            });
        }

        // Fills the best request from the current quote.
        ui.find("fill", Button.class).onClick(btn -> {
            // Does nothing without a quote, a selection and a best request id. Otherwise it passes
            // the best request's id, buyer and unit offer, plus the entry's name, species, aspects
            // and ref, to screen.fill.
            GtsSellQuotePacket quote = quote();
            GtsSellSourcePacket.SellEntry entry = selected();
            if (quote == null || entry == null || quote.bestRequestId().isEmpty()) {
                return;
            }
            screen.fill(new FillPage.Target(quote.bestRequestId(), entry.name(),
                    quote.bestBuyerName(), quote.bestUnitOffer(), 1, 0,
                    quote.category(), entry.species(), entry.aspects()), false, entry.ref());
        });

        NumberField priceField = ui.find("price", NumberField.class);
        // The page's kept price is loaded into the field. onChange redraws only the pane, not the
        // grids.
        priceField.value(price);
        priceField.onChange(value -> {
            price = value;
            showPane(ui);
        });

        // Table rows that carry an action (lowest listing, median) set the price when clicked.
        for (int i = 0; i < LINES; i++) {
            final int line = i;
            // The click index reads `rows`, which can be shorter than LINES. A missing row or a
            // null action makes the click a no-op.
            ui.find("line-" + i, ClickArea.class).onClick(btn -> {
                Runnable action = line < rows.size() ? rows.get(line).click() : null;
                if (action != null) {
                    action.run();
                }
            });
        }

        main.label(class_2561.method_43471("gts.button.list"));
        main.onClick(btn -> list());
    }

    /** Sets the price field and mirrors its value back. */
    private void setPrice(Ui ui, long value) {
        // The value is read back from the field, so `price` holds whatever the field ends up with
        // rather than the requested number.
        NumberField field = ui.find("price", NumberField.class);
        field.value(value);
        price = field.value();
        showPane(ui);
    }

    /** One team/box slot with its sparkle and lock icons. */
    private void bindSlot(Card card, GtsSellSourcePacket.SellEntry entry) {
        // A locked entry shows its lock icon and never the sparkle, even when it is shiny by pill
        // or aspect.
        card.state(entry.locked() ? CardState.LOCKED : CardState.IDLE);
        GtsUi.picture(card, entry.icon(), entry.species(), entry.aspects());
        card.find("sparkle", Icon.class)
                .visible(!entry.locked() && (entry.pills().contains("shiny")
                        || entry.aspects().contains("shiny")));
        card.find("lock", Icon.class).visible(entry.locked());

        // The tooltip list is built once here. The supplier hands back that same list each time.
        List<class_2561> tip = new ArrayList<>();
        tip.add(entry.name());
        tip.addAll(entry.lore());
        if (entry.locked()) {
            tip.add(GtsFormat.coloured(entry.lockedReason(), GtsFormat.BAD));
        }
        card.tooltip((Supplier<List<class_2561>>) () -> tip);
    }

    /** One item/cosmetic stack: the standard shape, no picture. */
    private void bindCard(Card card, GtsSellSourcePacket.SellEntry entry) {
        // Only items get an "x"+count line and the "ITEM" naming hint. Cosmetics get no second
        // line.
        boolean items = tab().equals("items");
        class_2561 line = items ? class_2561.method_43470("x" + GtsFormat.full(entry.count())) : null;
        GtsUi.textCard(card, entry.locked() ? CardState.LOCKED : CardState.IDLE, entry.icon(),
                GtsUi.cardName(GtsUi.name(entry.name(), entry.icon(), items ? "ITEM" : "")),
                line);
        GtsUi.badge(card, "lock", entry.locked());
        if (items) {
            class_1799 icon = entry.icon();
            card.tooltipItem(icon, () -> GtsUi.itemLines(icon));
        } else {
            // Same lore tooltip as the slots.
            List<class_2561> tip = new ArrayList<>();
            tip.add(entry.name());
            tip.addAll(entry.lore());
            if (entry.locked()) {
                tip.add(GtsFormat.coloured(entry.lockedReason(), GtsFormat.BAD));
            }
            card.tooltip((Supplier<List<class_2561>>) () -> tip);
        }
    }

    /**
     * The entry's type, title-cased from the part of its ref before the colon.
     */
    private static class_2561 typeName(GtsSellSourcePacket.SellEntry entry) {
        // For example, a ref of "BACK_ITEM:wings" gives "Back Item". No colon, or a colon at index
        // 0, gives empty text. Empty pieces from doubled underscores are skipped.
        int colon = entry.ref().indexOf(':');
        if (colon <= 0) {
            return class_2561.method_43473();
        }
        StringBuilder name = new StringBuilder();
        for (String word : entry.ref().substring(0, colon).toLowerCase(Locale.ROOT).split("_")) {
            if (!word.isEmpty()) {
                if (!name.isEmpty()) {
                    name.append(' ');
                }
                name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return class_2561.method_43470(name.toString());
    }

    @Override
    protected void refresh() {
        // This runs after each request() in the callbacks. It rebinds the visible grid from
        // `shown` and ends with showPane().
        Ui ui = ui();
        GtsSellSourcePacket source = sourceData();
        CardGrid cards = cards();

        ui.find("tabs", Tabs.class).active(tab());
        ui.find("search", SearchField.class).hint(class_2561.method_43471("gts.sell.search." + tab()));
        // The items tab has no hide-locked checkbox.
        ui.find("hide-locked", Checkbox.class).visible(!tab().equals("items"));

        // This visibility also decides which grid's onPage hook may drive the pager.
        for (CardGrid grid : List.of(slots, items, cosmetics)) {
            grid.visible(grid == cards);
        }
        if (pokemonSource()) {
            cards.items(shown, GtsSellSourcePacket.SellEntry::ref, this::bindSlot);
        } else {
            cards.items(shown, GtsSellSourcePacket.SellEntry::ref, this::bindCard);
        }
        // Re-marks the stored selection in the freshly bound grid, keyed by ref.
        cards.select(memory.selected);

        Pager pager = ui.find("pager", Pager.class);
        // On pc, the pager shows boxes. Before data arrives it shows the stored box out of 1.
        // After that it shows the server's box and boxCount, with at least 1 page.
        if (tab().equals("pc")) {
            pager.pages(source == null ? memory.box : source.box(),
                    source == null ? 1 : Math.max(1, source.boxCount()));
        } else {
            pager.pages(cards.page(), cards.pageCount());
        }

        // Precedence is the loading text, then the source's unavailable reason, then the count.
        // The Pokémon count uses a single key for every count.
        class_2561 loading = loadText();
        Label info = ui.find("info-text", Label.class);
        boolean unavailable = source != null && !source.unavailableReason().getString().isEmpty();
        int count = shown.size();
        if (loading != null) {
            info.text(loading);
        } else if (unavailable) {
            info.text(GtsFormat.coloured(source.unavailableReason(), GtsFormat.BAD));
        } else {
            info.text(switch (tab()) {
                case "items" -> class_2561.method_43469(
                        count == 1 ? "gts.sell.count.stacks.one" : "gts.sell.count.stacks", GtsFormat.full(count));
                case "cosmetics" -> class_2561.method_43469(
                        count == 1 ? "gts.sell.count.cosmetics.one" : "gts.sell.count.cosmetics",
                        GtsFormat.full(count));
                default -> class_2561.method_43469("gts.sell.count.pokemon", GtsFormat.full(count));
            });
        }
        // The retry link shows only after a failed load.
        ui.find("retry", Link.class).visible(load() == LoadState.FAILED);
        Label empty = ui.find("empty", Label.class);
        // The empty label shows only when loading is done, the source is available and nothing
        // passed the filter.
        empty.visible(loading == null && !unavailable && shown.isEmpty());
        empty.text(class_2561.method_43471("gts.empty"));

        screen.crumb(class_2561.method_43471("gts.nav.sell"), class_2561.method_43471("gts.sell." + tab()));

        // A new selection starts with an empty price.
        if (!Objects.equals(memory.selected, pricedRef)) {
            // Objects.equals handles null on either side, so a change to or from no selection also
            // resets the price to 0.
            pricedRef = memory.selected;
            price = 0L;
            ui.find("price", NumberField.class).value(0L);
        }
        showPane(ui);
    }

    /**
     * Fills the detail pane for the selected entry: preview or item, pills, best-request
     * callout, price table and the list button.
     */
    private void showPane(Ui ui) {
        // Called from refresh() and on every price change, so the table, the tax figures and the
        // button state follow the typed price.
        GtsSellSourcePacket.SellEntry entry = selected();
        GtsSellQuotePacket quote = quote();
        GtsHelloPacket hello = GtsCache.hello();
        boolean has = entry != null;
        boolean pokemon = has && pokemonSource();
        boolean cosmetic = has && tab().equals("cosmetics");

        PokemonPreview preview = ui.find("preview", PokemonPreview.class);
        if (pokemon) {
            GtsUi.preview(preview, entry.species(), entry.aspects());
        } else {
            preview.visible(false);
        }
        // The item picture is shown only when the preview is hidden, which covers every
        // non-Pokémon entry. With no selection, a constant stack is passed and the picture is not
        // shown.
        GtsUi.paneItem(ui, has ? entry.icon() : class_1799.field_8037, has && !preview.visible);
        class_2561 name = has
                ? GtsUi.cardName(GtsUi.name(entry.name(), entry.icon(), tab().equals("items") ? "ITEM" : ""))
                : class_2561.method_43473();
        ui.find("pane-name", Label.class).text(name).tooltip(name);
        GtsUi.pills(ui, List.of("pill-1", "pill-2", "pill-3", "pill-4", "pill-5"),
                has ? entry.pills() : List.of(), cosmetic);

        // The listing callout: there IS someone to fill, for how much, and what it nets out.
        boolean callout = has && quote != null && !quote.bestRequestId().isEmpty();
        ui.find("callout", Widget.class).visible(callout);
        if (callout) {
            int buyers = quote.matchingRequests();
            ui.find("buyers", Label.class).text(buyers == 1
                    ? class_2561.method_43471("gts.sell.buyers.one")
                    : class_2561.method_43469("gts.sell.buyers", GtsFormat.full(buyers)));
            GtsUi.lines(ui, "call", 2, List.of(
                    GtsUi.Line.of("gts.sell.best_offer",
                            GtsFormat.money(quote.bestUnitOffer(), GtsFormat.GOLD)),
                    GtsUi.Line.of("gts.sell.you_get",
                            GtsFormat.money(quote.bestNet(), GtsFormat.GOOD))));
        }

        ui.find("price-row", Widget.class).visible(has);

        // The rows this pane fills, each optionally a button that does something useful.
        List<Row> table = new ArrayList<>();
        if (has) {
            // The quote's tax rate and duration win; the cached defaults are the fallback.
            double rate = quote != null ? quote.taxRate() : GtsCache.taxRate(slotsCategory());
            long minutes = quote != null
                    ? quote.durationMinutes()
                    : GtsCache.listingMillis(slotsCategory()) / 60_000L;
            // Tax is rounded down. A price of 999 at a rate of 0.05 gives 49.95, so tax is 49 and
            // the seller gets 950.
            double tax = Math.floor(price * rate);
            // Both are 0 without a quote, and the rows below then show blank text instead of "none
            // listed" or "no sales".
            double lowest = quote == null ? 0 : quote.lowestSimilar();
            double median = quote == null ? 0 : quote.median180();

            if (tab().equals("items")) {
                table.add(new Row(GtsUi.Line.of("gts.pane.amount",
                        class_2561.method_43470(GtsFormat.full(entry.count()))), null));
            }
            if (cosmetic) {
                table.add(new Row(GtsUi.Line.of("gts.pane.type", typeName(entry)), null));
            }
            // The cheapest similar listing; clicking it copies the price.
            table.add(new Row(GtsUi.Line.of("gts.sell.lowest", quote == null
                    ? class_2561.method_43473()
                    : lowest <= 0
                    ? class_2561.method_43471("gts.sell.none_listed").method_54663(GtsFormat.DIM)
                    : GtsFormat.money(lowest, GtsFormat.GOLD)),
                    lowest > 0 ? () -> setPrice(ui, Math.round(lowest)) : null));
            // Median sale price over 180 days; clicking it copies the price.
            table.add(new Row(GtsUi.Line.of("gts.pane.median180", quote == null
                    ? class_2561.method_43473()
                    : median <= 0
                    ? class_2561.method_43471("gts.pane.no_sales").method_54663(GtsFormat.DIM)
                    : GtsFormat.money(median, GtsFormat.GOLD)),
                    median > 0 ? () -> setPrice(ui, Math.round(median)) : null));
            // Shown in the tax and net rows while no price is typed.
            class_2561 none = class_2561.method_43470("-").method_54663(GtsFormat.DIM);
            table.add(new Row(new GtsUi.Line(
                    class_2561.method_43469("gts.sell.tax", GtsFormat.percent(rate)),
                    price > 0 ? GtsFormat.minus(tax) : none), null));
            table.add(new Row(GtsUi.Line.of("gts.sell.you_get",
                    price > 0 ? GtsFormat.money(price - tax, GtsFormat.GOOD) : none), null));
            table.add(new Row(GtsUi.Line.of("gts.sell.lasts",
                    GtsFormat.duration(minutes * 60_000L)), null));
        }
        // At most six rows: an item or cosmetic adds one row to the five shared ones, which fits
        // LINES. Click areas past the table's end are disabled.
        rows = table;
        GtsUi.lines(ui, "line", LINES, table.stream().map(Row::line).toList());
        for (int i = 0; i < LINES; i++) {
            ui.find("line-" + i, ClickArea.class)
                    .enabled(i < table.size() && table.get(i).click() != null);
        }

        // Pane height: padding, callout, name row and table rows; a bare pad when nothing is selected.
        int foot = has ? 3 + (callout ? CALLOUT : 0) + 14 + 3 + table.size() * 11 + 3 : 6;
        GtsUi.paneFoot(ui, foot);

        // Listing needs an unlocked entry and a price within the server's maximum.
        boolean valid = has && !entry.locked() && price > 0 && (hello == null || price <= hello.maxPrice());
        main.visible(has);
        main.enabled(valid);
        main.colour(valid ? "green" : "gray");
        // Only a locked entry shows a tooltip, its lock reason. Otherwise the tooltip is cleared.
        main.tooltip(has && entry.locked() ? GtsFormat.coloured(entry.lockedReason(), GtsFormat.BAD) : null);
        footer();
    }

    private void list() {
        GtsSellSourcePacket.SellEntry entry = selected();
        GtsSellQuotePacket quote = quote();
        // Same conditions as the button's enabled state, except the lock and maximum-price checks.
        if (entry == null || price <= 0) {
            return;
        }
        // Uses the same fallbacks and floor rounding as showPane(), so the dialog's figures match
        // the pane.
        double rate = quote != null ? quote.taxRate() : GtsCache.taxRate(slotsCategory());
        long minutes = quote != null ? quote.durationMinutes() : GtsCache.listingMillis(slotsCategory()) / 60_000L;
        double netAfterTax = price - Math.floor(price * rate);

        class_2561 text = GtsDialogs.lines(
                class_2561.method_43469("gts.confirm.list1", GtsDialogs.name(entry.name()),
                        GtsFormat.money(price, GtsFormat.GOLD)),
                class_2561.method_43469("gts.confirm.list2", GtsFormat.money(netAfterTax, GtsFormat.GOOD),
                        GtsFormat.percent(rate)),
                class_2561.method_43469("gts.confirm.list3", GtsFormat.duration(minutes * 60_000L)));
        // Only item stacks list their count; everything else lists one.
        String target = entry.ref();
        // Stack counts below 1 are raised to 1, so the action never carries a quantity of 0.
        int quantity = tab().equals("items") ? Math.max(1, entry.count()) : 1;
        // The price is copied into a local for the lambda. The action sends the price from when
        // the dialog opened, even if the field changes before confirmation.
        long listings = price;
        GtsDialogs.confirm(screen, true, text,
                () -> GtsNet.action(main, GtsActionPacket.of("LIST")
                        .source(source()).ref(target).quantity(quantity).amount(listings)));
    }

    @Override
    protected void onResult(GtsResultPacket packet) {
        // After a successful listing the selection is cleared, so the next request() picks a new
        // entry. A failure keeps the selection.
        if (packet.ok()) {
            memory.selected = null;
        }
    }
}
