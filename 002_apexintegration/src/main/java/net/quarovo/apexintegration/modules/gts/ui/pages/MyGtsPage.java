/*
 * Builds the page listing the player's own GTS trades. request() sends one of four queries chosen
 * by the active tab and remembers the cache key it returns. refresh() reads the cached answer
 * under that key, turns each listing, request, history entry or delivery into a Row, and binds
 * those rows to the grid cards, pager, info line and detail pane. Paging lives in memory.page: the
 * three list tabs ask the server for that page, while the collect tab pages its rows locally. The
 * selected row is kept only as a key in memory.selected, and showPane and mainAction both look it
 * up again through listed(), so buttons act on the row chosen by the latest refresh.
 */
package net.quarovo.apexintegration.modules.gts.ui.pages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.gts.GtsCache;
import net.quarovo.apexintegration.modules.gts.GtsFormat;
import net.quarovo.apexintegration.modules.gts.GtsNet;
import net.quarovo.apexintegration.modules.gts.ui.GtsDialogs;
import net.quarovo.apexintegration.modules.gts.ui.GtsPage;
import net.quarovo.apexintegration.modules.gts.ui.GtsScreen;
import net.quarovo.apexintegration.modules.gts.ui.GtsUi;
import net.quarovo.apexintegration.modules.gts.ui.RequestPopup;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.ListRows;
import net.quarovo.apexintegration.modules.menukit.widgets.Pager;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.packets.gts.GtsActionPacket;
import net.quarovo.apexintegration.packets.gts.GtsCollectPacket;
import net.quarovo.apexintegration.packets.gts.GtsHistoryPacket;
import net.quarovo.apexintegration.packets.gts.GtsListingsPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestsPacket;
import net.quarovo.apexintegration.packets.gts.GtsWalletPacket;

/**
 * The {@code my} page: the player's own trades on the GTS.
 *
 * <p>Four tabs:
 *
 * <ul>
 *   <li>{@code listings} — their posted listings (Active / Sold / Expired /
 *       Cancelled);</li>
 *   <li>{@code requests} — their buy requests, each with a filled / quantity
 *       progress bar;</li>
 *   <li>{@code history} — sales, purchases, fills and returns, with
 *       counterparty and amount; and</li>
 *   <li>{@code collect} — pending deliveries, plus a row for items stored in
 *       the PC.</li>
 * </ul>
 *
 * <p>Actions: Cancel Listing and Cancel Request (both behind a confirmation
 * dialog), Repost of a request, Equip for a filled cosmetic request, and
 * Collect All.
 */
@Environment(EnvType.CLIENT)
public final class MyGtsPage extends GtsPage {

    /**
     * Tab ids in display order; tab() treats any stored value outside this list as "listings".
     */
    private static final List<String> TABS = List.of("listings", "requests", "history", "collect");

    /** Detail-pane line budget. */
    private static final int LINES = 7;
    /** Most fill lines shown in the detail pane. */
    private static final int FILL_LINES = 3;

    /**
     * Colour for the sold, filled-for-others and filled states, shared by listing, request and
     * history rows.
     */
    private static final int AQUA = 0x55FFFF;
    /**
     * Set in bindPage; pageSize() checks rows for null because request() can run before the grid
     * has been found.
     */
    private ListRows rows;
    private Button main, details, repost;
    /**
     * Cache key returned by the latest ask(); listed() and refresh() read GtsCache under it, so
     * while it is null the page shows no rows and no paging.
     */
    private String key;

    /** Whether the collect-waiting status was already shown. */
    private boolean collectTold;

    public MyGtsPage(GtsScreen screen) {
        super(screen, "my", "gts/my");
    }

    /**
     * Falls back to "listings" when memory.tab is null or unknown, which matches the default
     * branch of request().
     */
    private String tab() {
        return memory.tab != null && TABS.contains(memory.tab) ? memory.tab : "listings";
    }

    /**
     * Uses 5 rows when the grid is missing or reports a page size of zero, so the first server
     * page request still has a size.
     */
    private int pageSize() {
        return rows != null && rows.pageSize() > 0 ? rows.pageSize() : 5;
    }

    /**
     * Each call replaces key, so answers to earlier requests stop being read. Collect sends no
     * page because the whole box comes back and is paged on the client; the other tabs send
     * memory.page with the grid's page size.
     */
    @Override protected void request() {
        key = switch (tab()) {
            case "requests" -> ask(GtsRequestPacket.of("mine_requests").page(memory.page, pageSize()));
            case "history" -> ask(GtsRequestPacket.of("mine_history").page(memory.page, pageSize()));
            case "collect" -> ask(GtsRequestPacket.of("mine_collect"));
            default -> ask(GtsRequestPacket.of("mine_listings").page(memory.page, pageSize()));
        };
    }

    /**
     * Wires the page's widgets once; every handler writes to memory and then either refetches with
     * again() or redraws with refresh().
     */
    @Override protected void bindPage(Ui ui) {
        rows = ui.find("grid", ListRows.class);
        main = ui.find("main", Button.class);
        details = ui.find("square", Button.class);
        repost = ui.find("square2", Button.class);

        // This page neither searches nor sorts, so both controls from the shared layout are
        // hidden.
        ui.find("search", SearchField.class).visible(false);
        ui.find("sort", CycleChip.class).visible(false);

        // Switching tabs clears the page, the selection and the grid's own page before refetching,
        // so the new tab starts on page 0 and refresh() picks its first row.
        ui.find("tabs", Tabs.class).onChange(tab -> {
            memory.tab = tab;
            memory.page = 0;
            memory.selected = null;
            rows.page(0);
            again();
        });
        ui.find("retry", Link.class).onClick(click -> again());

        // Client-paged for COLLECT only; server-paged for the three list tabs.
        Pager pager = ui.find("pager", Pager.class);
        // On collect only the grid page moves and the cached box is redrawn without a request; on
        // the list tabs the new page must be fetched from the server.
        pager.onChange(page -> {
            memory.page = page;
            if (tab().equals("collect")) {
                rows.page(page);
                refresh();
            } else {
                again();
            }
        });
        // Keeps the pager in step with the grid's local paging on collect; on the list tabs
        // refresh() sets the pager from the packet instead.
        rows.onPage(page -> {
            if (tab().equals("collect")) pager.pages(rows.page(), rows.pageCount());
        });
        // Selection is stored as the row key, so it survives the row list being rebuilt on the
        // next refresh.
        rows.onSelect((Row row) -> { memory.selected = row.key; refresh(); });

        main.onClick(click -> mainAction());
        repost.icon(TextureRef.parse("$plus", ui.theme())).tooltip(class_2561.method_43471("gts.my.repost_tip"));
        // Only request rows carry a request, so Repost does nothing for listing, history, delivery
        // or stored rows.
        repost.onClick(click -> {
            Row row = selected();
            if (row != null && row.request != null) repost(row.request);
        });
        details.icon(GtsUi.icon(ui, "search")).tooltip(class_2561.method_43471("gts.tip.request_details"));
        // Opens the request popup for the selected request; showPane hides this button when no
        // request is selected.
        details.onClick(click -> {
            Row row = selected();
            if (row != null && row.request != null) RequestPopup.open(screen, row.request);
        });
    }

    // ---- rows ----------------------------------------------------------------

    private record Row(String key, class_2561 name, class_1799 icon, String species, List<String> aspects,
                       class_2561 status, class_2561 note, class_2561 amount, class_2561 sub, class_2561 state,
                       List<GtsUi.Line> lines, boolean closed, GtsListingsPacket.Card listing,
                       GtsRequestsPacket.Row request) {}

    /**
     * Rebuilds the rows from the cached answer on every call, choosing the builder by the packet
     * type rather than by the tab. A missing key or an answer of another type yields an empty
     * list.
     */
    private List<Row> listed() {
        List<Row> list = new ArrayList<>();
        Object answer = key == null ? null : GtsCache.get(key, Object.class);
        if (answer instanceof GtsListingsPacket l) for (var card : l.cards()) list.add(listingRow(card));
        else if (answer instanceof GtsRequestsPacket r) for (var row : r.rows()) list.add(requestRow(row));
        else if (answer instanceof GtsHistoryPacket h) for (var row : h.rows()) list.add(historyRow(row));
        else if (answer instanceof GtsCollectPacket c) {
            for (var delivery : c.deliveries()) list.add(deliveryRow(delivery));
            // The stored-items row is appended after all deliveries, and only when at least one
            // stack is stored.
            if (c.storedItems() > 0) list.add(storedRow(c.storedItems()));
        }
        return list;
    }

    /**
     * Builds a row for one of the player's listings, with status, amount, sub-label and pane lines
     * depending on the upper-cased status.
     */
    private Row listingRow(GtsListingsPacket.Card card) {
        String status = card.status().toUpperCase(Locale.ROOT);
        // Tax is the price times the category's rate, rounded down: a price of 1050 at a rate of
        // 0.05 gives 52.5, floored to 52, so a sale keeps 998.
        double rate = GtsCache.taxRate(card.category());
        double tax = Math.floor(card.price() * rate);

        List<GtsUi.Line> lines = new ArrayList<>();
        lines.add(GtsUi.Line.of("gts.pane.price", GtsFormat.money(card.price(), 0xFFD84A)));

        class_2561 amount = GtsFormat.moneyShort(card.price(), 0xFFD84A);
        class_2561 sub = class_2561.method_43471("gts.my.listed");
        class_2561 state, line;

        // Any status other than SOLD, CANCELLED or EXPIRED is shown as active with its time left.
        switch (status) {
            case "SOLD" -> {
                state = class_2561.method_43471("gts.my.sold").method_54663(AQUA);
                line = state;
                // The card's amount becomes the after-tax figure in green; the pane shows the
                // price, the tax line and what the player got.
                double kept = card.price() - tax;
                amount = GtsFormat.moneyShort(kept, 0x55FF55);
                sub = class_2561.method_43471("gts.my.after_tax");
                lines.add(new GtsUi.Line(
                        class_2561.method_43469("gts.requests.tax", GtsFormat.percent(rate)), GtsFormat.minus(tax)));
                lines.add(GtsUi.Line.of("gts.my.line.you_got", GtsFormat.money(kept, 0x55FF55)));
            }
            case "CANCELLED" -> {
                state = class_2561.method_43471("gts.my.cancelled").method_54663(0x8FB3D9);
                line = state;
            }
            case "EXPIRED" -> {
                state = class_2561.method_43471("gts.my.expired_returned").method_54663(0x8FB3D9);
                line = state;
            }
            default -> {
                state = class_2561.method_43471("gts.my.active").method_54663(0x55FF55);
                line = class_2561.method_43469("gts.my.active_ends", GtsFormat.left(card.expiresAt())).method_54663(0x55FF55);
                lines.add(GtsUi.Line.of("gts.pane.ends", GtsFormat.left(card.expiresAt())));
            }
        }
        // Pokémon listings add level and IV lines; a negative ivPct means no IV line.
        if (card.category().equals("POKEMON")) {
            lines.add(GtsUi.Line.of("gts.pane.level", class_2561.method_43470(String.valueOf(card.level()))));
            if (card.ivPct() >= 0) lines.add(GtsUi.Line.of("gts.pane.ivs", GtsUi.ivLine(card.ivPct())));
        }
        lines.add(GtsUi.Line.of("gts.my.line.listed", GtsFormat.ago(card.listedAt())));

        // The note reads as "level · listed ago" for Pokémon and just the listed time for anything
        // else.
        class_5250 note = class_2561.method_43473();
        if (card.category().equals("POKEMON")) {
            note.method_10852(class_2561.method_43469("gts.details.level", card.level()))
                    .method_27693(" " + "\u00b7" + " ");
        }
        note.method_10852(GtsFormat.ago(card.listedAt()));

        // The key is the listing id, and every status other than ACTIVE marks the row closed,
        // which bindRow turns into a locked card.
        return new Row(String.valueOf(card.id()), GtsUi.name(card.name(), card.icon(), card.category()),
                card.icon(), card.species(), card.aspects(), line, note, amount, GtsFormat.coloured(sub, 0x8FB3D9),
                state, lines, !status.equals("ACTIVE"), card, null);
    }

    /**
     * Builds a row for one buy request; requests for more than one unit show the per-unit offer
     * and a filled / quantity line.
     */
    private Row requestRow(GtsRequestsPacket.Row row) {
        String status = row.status().toUpperCase(Locale.ROOT);
        boolean multi = row.quantity() > 1;

        List<GtsUi.Line> lines = new ArrayList<>();
        lines.add(GtsUi.Line.of(multi ? "gts.requests.offer_each" : "gts.requests.offer",
                GtsFormat.money(row.unitOffer(), 0xFFD84A)));
        if (multi) lines.add(GtsUi.Line.of("gts.requests.filled",
                class_2561.method_43470(row.filled() + " / " + row.quantity())));

        class_2561 state, amount, sub;
        switch (status) {
            case "FILLED" -> {
                // A filled request paid for every unit: 250 each for 4 units gives 1000.
                double paid = row.unitOffer() * row.quantity();
                state = class_2561.method_43471("gts.my.filled").method_54663(AQUA);
                amount = GtsFormat.moneyShort(paid, 0xFFFFFF);
                sub = class_2561.method_43471("gts.my.paid");
                lines.add(GtsUi.Line.of("gts.my.line.paid", GtsFormat.money(paid, 0xFFFFFF)));
            }
            case "CANCELLED", "EXPIRED", "REMOVED" -> {
                // Only unfilled units are refunded: 250 each with 1 of 4 filled gives 250 × 3 =
                // 750.
                double refunded = row.unitOffer() * (row.quantity() - row.filled());
                state = switch (status) {
                    case "CANCELLED" -> class_2561.method_43471("gts.my.cancelled").method_54663(0x8FB3D9);
                    case "EXPIRED" -> class_2561.method_43471("gts.my.expired").method_54663(0x8FB3D9);
                    default -> class_2561.method_43471("gts.my.removed").method_54663(0xFF5555);
                };
                amount = GtsFormat.moneyShort(refunded, 0x55FF55);
                sub = class_2561.method_43471("gts.my.refunded");
                lines.add(GtsUi.Line.of("gts.my.line.refunded", GtsFormat.money(refunded, 0x55FF55)));
            }
            // Active requests show the escrow still held; any fill so far switches the label to
            // partly filled.
            default -> {
                boolean partly = row.filled() > 0;
                state = partly ? class_2561.method_43471("gts.my.partly").method_54663(0xFFD84A)
                        : class_2561.method_43471("gts.my.active").method_54663(0x55FF55);
                amount = GtsFormat.moneyShort(row.escrow(), 0xFFD84A);
                sub = class_2561.method_43471(partly ? "gts.my.left_in_escrow" : "gts.my.in_escrow");
                lines.add(GtsUi.Line.of("gts.my.line.escrow", GtsFormat.money(row.escrow(), 0xFFD84A)));
                lines.add(GtsUi.Line.of("gts.pane.ends", GtsFormat.left(row.expiresAt())));
            }
        }

        class_2561 wants = GtsUi.wants(row);
        class_5250 note = class_2561.method_43473();
        // The wanted-item text and its separator are added only when that text is non-empty.
        if (!wants.getString().isEmpty()) note.method_10852(wants).method_27693(" " + "\u00b7" + " ");
        // The age is the client's current time minus createdAt, so it depends on the local clock.
        note.method_10852(class_2561.method_43469("gts.time.ago",
                GtsFormat.duration(System.currentTimeMillis() - row.createdAt())));

        // The state text fills both the card's status line and the detail pane's state line.
        return new Row(row.id().toString(), GtsUi.rowName(row), row.icon(), row.species(), row.aspects(),
                state, note, amount, GtsFormat.coloured(sub, 0x8FB3D9), state, lines,
                !status.equals("ACTIVE"), null, row);
    }

    /**
     * Sales and fills made for others count as seller entries and show after-tax takings;
     * purchases and fills of the player's own requests count as buyer entries; anything else shows
     * the listed price.
     */
    private Row historyRow(GtsHistoryPacket.HistoryRow row) {
        String kind = row.kind();
        boolean seller = kind.equals("SOLD") || kind.equals("YOU_FILLED");
        boolean buyer = kind.equals("BOUGHT") || kind.equals("FILLED_YOURS");

        // Kinds other than the five named ones use the cancelled label.
        class_5250 label = switch (kind) {
            case "SOLD" -> class_2561.method_43469("gts.my.sold_to", row.counterparty()).method_54663(AQUA);
            case "BOUGHT" -> class_2561.method_43469("gts.my.bought_from", row.counterparty()).method_54663(0xFFFFFF);
            case "YOU_FILLED" -> class_2561.method_43469("gts.my.filled_for", row.counterparty()).method_54663(AQUA);
            case "FILLED_YOURS" -> class_2561.method_43469("gts.my.filled_by", row.counterparty()).method_54663(0xFFFFFF);
            case "EXPIRED" -> class_2561.method_43471("gts.my.expired_returned").method_54663(0x8FB3D9);
            default -> class_2561.method_43471("gts.my.cancelled").method_54663(0x8FB3D9);
        };

        List<GtsUi.Line> lines = new ArrayList<>();
        class_2561 amount, sub;
        if (seller) {
            // Takings are the amount minus tax: 1000 with 50 tax shows 950.
            amount = GtsFormat.moneyShort(row.amount() - row.tax(), 0x55FF55);
            sub = class_2561.method_43471("gts.my.after_tax");
            lines.add(GtsUi.Line.of("gts.pane.price", GtsFormat.money(row.amount(), 0xFFD84A)));
            lines.add(GtsUi.Line.of("gts.my.line.tax", GtsFormat.minus(row.tax())));
            lines.add(GtsUi.Line.of("gts.my.line.you_got", GtsFormat.money(row.amount() - row.tax(), 0x55FF55)));
        } else if (buyer) {
            amount = GtsFormat.moneyShort(row.amount(), 0xFFFFFF);
            sub = class_2561.method_43471("gts.my.paid");
            lines.add(GtsUi.Line.of("gts.my.line.paid", GtsFormat.money(row.amount(), 0xFFFFFF)));
        } else {
            amount = GtsFormat.moneyShort(row.amount(), 0xFFD84A);
            sub = class_2561.method_43471("gts.my.listed");
            lines.add(GtsUi.Line.of("gts.pane.price", GtsFormat.money(row.amount(), 0xFFD84A)));
        }
        lines.add(GtsUi.Line.of("gts.my.line.date", class_2561.method_43470(WardrobeText.date(row.at()))));

        // History keys combine kind and timestamp. Every history row is closed, and none carry a
        // listing or request, so no action buttons appear for them.
        return new Row(kind + ":" + row.at(), row.name(), row.icon(), "", List.of(), label, GtsFormat.ago(row.at()),
                amount, GtsFormat.coloured(sub, 0x8FB3D9), label, lines, true, null, null);
    }

    /**
     * A REQUEST source gets a translated label; any other source string is shown as it arrives.
     */
    private Row deliveryRow(GtsCollectPacket.Delivery d) {
        String date = WardrobeText.date(d.createdAt());
        class_2561 source = d.source().equals("REQUEST")
                ? class_2561.method_43471("gts.my.source.request") : class_2561.method_43470(d.source());

        List<GtsUi.Line> lines = List.of(
                GtsUi.Line.of("gts.my.line.date", class_2561.method_43470(date)),
                GtsUi.Line.of("gts.my.line.from", source));

        // Delivery rows leave the note, amount and sub-label empty and are never closed.
        return new Row(String.valueOf(d.id()), d.name(), d.icon(), d.species(), d.aspects(),
                class_2561.method_43469("gts.my.pc_full_on", date).method_54663(0xBFE1FF),
                class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473(),
                class_2561.method_43471("gts.my.pc_full").method_54663(0xBFE1FF),
                lines, false, null, null);
    }

    /**
     * Uses the singular key for exactly one stack. The fixed key "stored" keeps the selection
     * stable across refreshes.
     */
    private Row storedRow(int stacks) {
        class_2561 state = class_2561.method_43469(
                stacks == 1 ? "gts.my.stored_count.one" : "gts.my.stored_count", stacks).method_54663(0xBFE1FF);
        List<GtsUi.Line> lines = List.of(GtsUi.Line.of("gts.my.line.stacks", class_2561.method_43470(String.valueOf(stacks))));
        return new Row("stored", class_2561.method_43471("gts.my.stored_items"), new class_1799(class_1802.field_8106),
                "", List.of(), state, class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473(),
                class_2561.method_43471("gts.my.stored_where").method_54663(0xBFE1FF), lines, false, null, null);
    }

    /**
     * Closed rows bind as locked cards and open rows as idle ones.
     */
    private void bindRow(Card card, Row row) {
        card.state(row.closed ? CardState.LOCKED : CardState.IDLE);
        card.find("icon", ItemView.class).stack(row.icon);
        class_2561 cardName = GtsUi.cardName(row.name);
        card.find("name", Label.class).text(cardName).tooltip(cardName);
        card.find("wants", Label.class).text(row.status).tooltip(row.status);
        card.find("note", Label.class).text(row.note).tooltip(row.note);
        card.find("offer", Label.class).text(row.amount);
        card.find("state", Label.class).text(row.sub);

        // Only request rows get the progress bar, drawn by RequestsPage.progress from filled and
        // quantity.
        if (row.request != null) RequestsPage.progress(card, row.request.filled(), row.request.quantity());
        else card.find("progress", Widget.class).visible(false);

        // Listings show their lore as the tooltip; non-empty items use the item tooltip.
        if (row.listing != null) {
            // The tooltip is attached only to listing rows; item listings go through
            // GtsUi.listingLines with the lore, and other listings show the lore as it is.
            List<class_2561> tip = row.listing.lore();
            class_1799 stack = row.listing.icon();
            if (row.listing.category().equals("ITEM") && !stack.method_7960())
                card.tooltipItem(stack, () -> GtsUi.listingLines(stack, tip));
            else card.tooltip((Supplier<List<class_2561>>) () -> tip);
        }
    }

    /**
     * Scans a freshly rebuilt row list for the stored key and returns null when nothing is
     * selected or the key is gone.
     */
    private Row selected() {
        if (memory.selected == null) return null;
        for (Row row : listed()) if (row.key.equals(memory.selected)) return row;
        return null;
    }

    // ---- apply -----------------------------------------------------------------

    @Override protected void refresh() {
        // Redraws the whole page from the cache: tabs, rows, selection, pager, info text, empty
        // state, crumb and detail pane.
        Ui ui = ui();
        List<Row> all = listed();
        GtsWalletPacket wallet = GtsCache.wallet();
        Object answer = key == null ? null : GtsCache.get(key, Object.class);
        boolean collect = tab().equals("collect");

        List<Tabs.Tab> tabs = new ArrayList<>();
        tabs.add(new Tabs.Tab("listings", class_2561.method_43471("gts.my.listings")));
        tabs.add(new Tabs.Tab("requests", class_2561.method_43471("gts.my.requests")));
        tabs.add(new Tabs.Tab("history", class_2561.method_43471("gts.my.history")));
        // The waiting count from the cached badge is added to the collect tab label when it is
        // positive, so the tab list is rebuilt on each refresh.
        int waiting = GtsCache.badge().collect();
        tabs.add(new Tabs.Tab("collect", waiting > 0
                ? class_2561.method_43469("gts.my.collect_count", waiting) : class_2561.method_43471("gts.my.collect")));
        ui.find("tabs", Tabs.class).set(tabs).active(tab());

        // When the stored selection is not among the current rows, the first row is selected; with
        // no rows the old key is left as it is.
        if (!all.isEmpty() && all.stream().noneMatch(r -> r.key.equals(memory.selected)))
            memory.selected = all.getFirst().key;

        rows.items(all, r -> r.key, this::bindRow);
        rows.select(memory.selected);

        // Page state: list tabs take the server's paging, the client-paged
        // collect box takes the rows'.
        int page = 0, pages = 1;
        // The page and page count come from whichever list packet is cached; on collect they come
        // from the grid; otherwise the pager shows page 0 of 1.
        if (answer instanceof GtsListingsPacket l) { page = l.page(); pages = l.pages(); }
        else if (answer instanceof GtsRequestsPacket r) { page = r.page(); pages = r.pages(); }
        else if (answer instanceof GtsHistoryPacket h) { page = h.page(); pages = h.pages(); }
        else if (collect) { page = rows.page(); pages = rows.pageCount(); }
        ui.find("pager", Pager.class).pages(page, pages);

        // Any loading or failure text from loadText() replaces the tab's normal info line.
        class_2561 load = loadText();
        class_2561 info;
        if (load != null) info = load;
        else info = switch (tab()) {
            case "listings" -> {
                // A total of exactly one uses the singular listings key.
                int total = answer instanceof GtsListingsPacket l ? l.total() : 0;
                yield class_2561.method_43469(total == 1
                        ? "gts.my.info.listings.one" : "gts.my.info.listings", GtsFormat.full(total));
            }
            case "requests" -> class_2561.method_43469("gts.my.info.requests",
                    wallet == null ? 0 : wallet.requestsUsed(), wallet == null ? 0 : wallet.requestsMax());
            case "history" -> class_2561.method_43471("gts.my.info.history");
            default -> {
                GtsCollectPacket box = answer instanceof GtsCollectPacket c ? c : null;
                // Counts deliveries plus stored stacks: 2 deliveries and 3 stored stacks give 5.
                int count = box == null ? 0 : box.deliveries().size() + box.storedItems();
                yield class_2561.method_43469("gts.my.info.collect", count);
            }
        };
        ui.find("info-text", Label.class).text(info);
        // The retry link appears only after a failed load.
        ui.find("retry", Link.class).visible(load() == LoadState.FAILED);
        Label empty = ui.find("empty", Label.class);
        // The empty message shows only when nothing is loading and there are no rows, using a key
        // per tab.
        empty.visible(load == null && all.isEmpty());
        empty.text(class_2561.method_43471("gts.empty.my." + tab()));

        screen.crumb(class_2561.method_43471("gts.nav.my"), class_2561.method_43471("gts.my." + tab()));
        showPane(ui);

        // Nudge once about waiting collect items, unless already on the collect tab.
        if (waiting > 0 && !collectTold) {
            // The nudge appears at most once for this page object; collectTold is also set while
            // on the collect tab, so no nudge follows when the player leaves it.
            if (!collect) status(class_2561.method_43469("gts.my.collect_waiting", waiting).method_54663(0xFFAA00), true);
            collectTold = true;
        }
    }

    /**
     * Fills the detail pane and picks which buttons to show from the selected row's tab, listing
     * or request.
     */
    private void showPane(Ui ui) {
        Row sel = selected();
        boolean has = sel != null;
        GtsRequestsPacket.Row R = has ? sel.request : null;
        GtsListingsPacket.Card L = has ? sel.listing : null;

        PokemonPreview avatar = ui.find("preview", PokemonPreview.class);
        // Rows with a species show the Pokémon preview; otherwise the preview is hidden and the
        // pane falls back to the row's item icon.
        if (has && !sel.species.isEmpty()) GtsUi.preview(avatar, sel.species, sel.aspects);
        else avatar.visible(false);
        // The item view is shown only when the preview is hidden and the row's stack is not empty.
        GtsUi.paneItem(ui, has ? sel.icon : class_1799.field_8037, has && !avatar.visible && !sel.icon.method_7960());

        class_2561 paneName = has ? GtsUi.cardName(sel.name) : class_2561.method_43473();
        ui.find("pane-name", Label.class).text(paneName).tooltip(paneName);
        ui.find("pane-state", Label.class).text(has ? sel.state : class_2561.method_43473());

        // The row's lines are copied because fill lines are appended below.
        List<GtsUi.Line> lines = new ArrayList<>(has ? sel.lines : List.of());
        List<class_2561> fills = R == null ? List.of() : R.fills();
        // Fills use whatever room is left under LINES, at most FILL_LINES. With 4 row lines and 5
        // fills: room 3, shown 3, then 2 after the decrement below; 6 lines leaves index 6 for a
        // "3 more" line.
        int room = Math.max(0, LINES - lines.size());
        int shown = Math.min(fills.size(), Math.min(FILL_LINES, room));
        // Keep the overflow line within LINES — it stands in for the fill it cuts off.
        if (shown < fills.size() && shown > 0) shown--;
        for (int i = 0; i < shown; i++) lines.add(new GtsUi.Line(fills.get(i), class_2561.method_43473()));
        // Marks the index of the overflow line, or -1 when every fill fits or the pane is already
        // full.
        int extra = shown < fills.size() && lines.size() < LINES ? lines.size() : -1;
        if (extra >= 0) lines.add(new GtsUi.Line(
                class_2561.method_43469("gts.requests.more", fills.size() - shown).method_54663(0x8FB3D9),
                class_2561.method_43473()));

        // Renders up to LINES lines into the line-0 to line-6 widgets.
        GtsUi.lines(ui, "line", LINES, lines);
        // Clears every line's tooltip first so a previous overflow tooltip does not stay on a
        // reused line.
        for (int i = 0; i < LINES; i++) ui.find("line-" + i, Widget.class).tooltip((class_2561) null);
        // The overflow line's tooltip lists every fill.
        if (extra >= 0) {
            List<class_2561> allFills = new ArrayList<>(fills);
            // The tooltip reads a copy of the full fill list taken when the pane was drawn.
            ui.find("line-" + extra, Widget.class).tooltip((Supplier<List<class_2561>>) () -> allFills);
        }

        // Content foot sits right under the last rendered line.
        GtsUi.paneFoot(ui, Math.min(LINES, lines.size()) * 11 + 6);

        // Kind-based action surface.
        main.visible(false);
        // Re-enables the main button on every redraw before the branches below choose its label
        // and colour.
        main.enabled(true);
        // The details button appears only for request rows.
        details.visible(R != null);
        repost.visible(false);

        // On collect, Collect All appears once any row is selected, which the fallback selection
        // in refresh() ensures whenever the box has rows.
        if (tab().equals("collect")) {
            main.visible(has);
            main.label(class_2561.method_43471("gts.button.collect_all"));
            main.colour("green");
        } else if (L != null && L.status().equalsIgnoreCase("ACTIVE")) {
            main.visible(true);
            main.label(class_2561.method_43471("gts.button.cancel_listing"));
            main.colour("red");
        } else if (R != null) {
            String status = R.status().toUpperCase(Locale.ROOT);
            if (status.equals("ACTIVE")) {
                main.visible(true);
                // A partly filled active request offers to cancel the rest rather than the whole
                // request.
                main.label(class_2561.method_43471(R.filled() > 0 ? "gts.button.cancel_rest" : "gts.button.cancel_request"));
                main.colour("red");
                repost.visible(true);
            } else if (status.equals("FILLED") && R.category().equals("COSMETIC")) {
                main.visible(true);
                main.label(class_2561.method_43471("gts.button.equip"));
                main.colour("gray");
                repost.visible(true);
            } else if (!status.equals("REMOVED")) {
                main.visible(true);
                main.label(class_2561.method_43471("gts.button.repost"));
                main.colour("green");
            }
        }

        // Called after the buttons are set up.
        footer();
    }

    // ---- actions -----------------------------------------------------------------

    private void mainAction() {
        // Collect All sends one COLLECT action with an empty target, whatever row is selected.
        if (tab().equals("collect")) {
            GtsNet.action(main, GtsActionPacket.of("COLLECT").target("").flag(true));
            return;
        }
        Row sel = selected();
        if (sel == null) return;

        if (sel.listing != null) {
            GtsListingsPacket.Card c = sel.listing;
            // Repeats showPane's ACTIVE check so a listing that closed since the last draw is not
            // cancelled.
            if (!c.status().equalsIgnoreCase("ACTIVE")) return;
            class_2561 text = GtsDialogs.lines(
                    class_2561.method_43469("gts.confirm.cancel_listing1",
                            GtsDialogs.name(c.name())),
                    class_2561.method_43471("gts.confirm.cancel_listing2"), null);
            // The cancel is sent only after the player confirms the dialog.
            GtsDialogs.confirm(screen, false, text,
                    () -> GtsNet.action(main, GtsActionPacket.of("CANCEL_LISTING").target(String.valueOf(c.id()))));
            return;
        }

        GtsRequestsPacket.Row R = sel.request;
        if (R == null) return;
        // These branches mirror showPane, so the action taken matches the button label shown.
        String status = R.status().toUpperCase(Locale.ROOT);
        if (status.equals("ACTIVE")) {
            class_2561 text = GtsDialogs.lines(
                    class_2561.method_43469("gts.confirm.cancel_request1",
                            GtsDialogs.name(R.name())),
                    class_2561.method_43469("gts.confirm.cancel_request2", GtsFormat.money(R.escrow(), 0xFFD84A)), null);
            // The confirmation text names the escrow shown for the request before cancelling.
            GtsDialogs.confirm(screen, false, text,
                    () -> GtsNet.action(main, GtsActionPacket.of("CANCEL_REQUEST").target(R.id().toString())));
        } else if (status.equals("FILLED") && R.category().equals("COSMETIC")) {
            // Equip closes this screen and sends "cosmetics open" followed by the request's
            // species as the set name, trimmed so an empty set leaves no trailing space; nothing
            // is sent when client.field_1724 is null.
            class_310 client = class_310.method_1551();
            String set = R.species().isEmpty() ? "" : R.species();
            screen.method_25419();
            if (client.field_1724 != null)
                client.field_1724.field_3944.method_45730(("cosmetics open " + set).trim());
        } else if (!status.equals("REMOVED")) {
            // Closed requests other than REMOVED reopen as a new request.
            repost(R);
        }
    }

    /** Opens Post a Request pre-filled from the given request. */
    private void repost(GtsRequestsPacket.Row R) {
        // Hands the category, a new list of the attributes, the unit offer, quantity, name and
        // icon to the screen's new-request form.
        screen.newRequest(R.category(), new ArrayList<>(R.attributes()), R.unitOffer(), R.quantity(), R.name(), R.icon());
    }

}
