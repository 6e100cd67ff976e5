/*
 * Runs the client-side page that lists buy requests and previews whichever one is selected.
 * request() turns the filters held in memory (tab, search, can-fill flag, sort, page) into a rows
 * query and remembers its cache key. When a row is selected that is not the viewer's own, it also
 * fetches that row's candidates. bindPage wires every control so that a change updates memory and
 * asks again. refresh() reads the cached answer back, draws the grid through bindRow, and ends in
 * showPane, which builds the preview table through table(). bindPage must run before refresh,
 * since refresh and showPane use rows and main without null checks.
 */
package net.quarovo.apexintegration.modules.gts.ui.pages;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.gts.GtsCache;
import net.quarovo.apexintegration.modules.gts.GtsFormat;
import net.quarovo.apexintegration.modules.gts.GtsNet;
import net.quarovo.apexintegration.modules.gts.ui.GtsPage;
import net.quarovo.apexintegration.modules.gts.ui.GtsScreen;
import net.quarovo.apexintegration.modules.gts.ui.GtsUi;
import net.quarovo.apexintegration.modules.gts.ui.RequestPopup;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.ListRows;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.Pager;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.packets.gts.GtsCandidatesPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestsPacket;

/**
 * The requests browser: what buyers are asking for, with a preview pane for the selected request
 * and a main button that opens a fill or the viewer's own listing.
 */
@Environment(EnvType.CLIENT)
public final class RequestsPage extends GtsPage {

    /**
     * Values the sort chip cycles through; sort() uses NEWEST while memory holds none.
     */
    private static final List<String> SORTS = List.of(
            "NEWEST", "HIGHEST_OFFER", "ENDING", "MOST_FILLED");
    /**
     * Tab ids shown in order; each is mapped to a query category with GtsUi.category and labelled
     * with GtsUi.categoryName.
     */
    private static final List<String> TABS = List.of("all", "pokemon", "item", "cosmetic");

    /* Criteria rows shown in the pane; past this many, the last row summarises the rest. */
    private static final int REQUIREMENT_ROWS = 4;
    /**
     * Number of line-N widgets that table fills and whose tooltips it clears; it also caps the
     * count used for stripes and footer height.
     */
    private static final int LINES = 7;
    /**
     * Number of money-N rows; extra money lines beyond this are ignored when striping and sizing
     * the footer.
     */
    private static final int MONEY_LINES = 3;

    /**
     * Set in bindPage; pageSize tolerates null here, but refresh and showPane do not.
     */
    private ListRows rows;
    private Button main;
    /**
     * Cache key of the current rows query; selected() and refresh read the answer through it, so
     * both see nothing until request() has run.
     */
    private String rowsKey;
    /**
     * Null when no row is selected or the selected row is the viewer's own, in which case no
     * candidates are looked up.
     */
    private String candidatesKey;

    public RequestsPage(GtsScreen s) {
        super(s, "requests", "gts/requests");
    }

    private String sort() {
        return memory.sort != null ? memory.sort : "NEWEST";
    }

    /* The number of rows the grid actually shows, so the query asks for the page as rendered. */
    private int pageSize() {
        // Falls back to 5 until the grid is bound or while it reports no rows.
        return rows != null && rows.pageSize() > 0 ? rows.pageSize() : 5;
    }

    /** The category to show slots for; the "all" tab falls back to Pokémon. */
    @Override
    public String slotsCategory() {
        String category = GtsUi.category(memory.tab);
        return category.equals("ALL") ? "POKEMON" : category;
    }

    @Override
    protected void request() {
        // The search is trimmed, so " pika " and "pika" ask the same query; flags is 1 only while
        // the can-fill box is ticked.
        rowsKey = ask(GtsRequestPacket.of("requests")
                .category(GtsUi.category(memory.tab))
                .text(memory.search.trim())
                .sort(sort())
                .flags(Boolean.TRUE.equals(memory.flag) ? 1 : 0)
                .page(memory.page, pageSize()));

        GtsRequestsPacket answer = GtsCache.get(rowsKey, GtsRequestsPacket.class);
        // When nothing is selected, or the remembered id is not on this page, the first row of an
        // already-cached answer becomes the selection.
        if (answer != null && !answer.rows().isEmpty() && selected() == null) {
            memory.selected = answer.rows().getFirst().id().toString();
        }

        GtsRequestsPacket.Row row = selected();
        // Own rows (flag 1) get no candidates, because open() sends them to the "my" page instead
        // of a fill.
        if (row == null || row.flag(1)) {
            candidatesKey = null;
        } else {
            // Candidates are keyed per request, for example "request:" plus the row id.
            GtsRequestPacket query = GtsRequestPacket.of("candidates").arg("request:" + row.id());
            GtsCandidatesPacket.Candidate known = best(GtsCache.get(query.key(), GtsCandidatesPacket.class));
            /* Cached candidates that disagree with the row's fill state and are older than the rows
               are fetched again rather than reused. */
            boolean stale = GtsCache.has(query.key())
                    && (known != null && known.qualifies()) != (row.canFill() > 0)
                    && GtsCache.age(query.key()) > GtsCache.age(rowsKey);
            // Example: the cached best candidate qualifies but row.canFill() is 0, and the
            // candidates are older than the rows; then GtsNet.request fetches them directly
            // instead of going through ask.
            candidatesKey = stale ? GtsNet.request(query) : ask(query, 60000L, false);
        }
    }

    /**
     * Linear search of the cached page by id string; returns null when rows are not cached or the
     * selection is on another page.
     */
    private GtsRequestsPacket.Row selected() {
        GtsRequestsPacket answer = GtsCache.get(rowsKey, GtsRequestsPacket.class);
        if (answer == null || memory.selected == null) return null;
        for (GtsRequestsPacket.Row row : answer.rows()) if (row.id().toString().equals(memory.selected)) return row;
        return null;
    }

    @Override
    protected void bindPage(Ui ui) {
        rows = ui.find("grid", ListRows.class);
        main = ui.find("main", Button.class);

        List<Tabs.Tab> tabs = new ArrayList<>();
        for (String tab : TABS) tabs.add(new Tabs.Tab(tab, GtsUi.categoryName(tab)));
        // Each filter handler resets page to 0, so the new query starts from its first page.
        ui.find("tabs", Tabs.class).set(tabs).onChange(t -> {
            memory.tab = t;
            memory.page = 0;
            again();
        });

        SearchField search = ui.find("search", SearchField.class);
        // Restores the remembered search before onChange is attached, so the restore does not
        // reach the handler below.
        if (!search.text().equals(memory.search)) search.text(memory.search);
        search.onChange(t -> {
            memory.search = t;
            memory.page = 0;
            again();
        });

        ui.find("can-fill", Checkbox.class).checked(Boolean.TRUE.equals(memory.flag)).onChange(c -> {
            memory.flag = c;
            memory.page = 0;
            again();
        });

        List<Option> sorts = new ArrayList<>();
        for (String s : SORTS) sorts.add(GtsUi.sortOption(s));
        ui.find("sort", CycleChip.class).values(sorts).value(sort()).onChange(v -> {
            memory.sort = v;
            memory.page = 0;
            again();
        });

        // The retry link only re-runs the query; refresh shows it only while the load state is
        // FAILED.
        ui.find("retry", Link.class).onClick(c -> again());
        // Paging keeps every filter and changes only the page.
        ui.find("pager", Pager.class).onChange(p -> {
            memory.page = p;
            again();
        });

        // Selecting calls request() rather than again(), so the candidates for the newly selected
        // row are asked for before refresh redraws the pane.
        rows.onSelect((GtsRequestsPacket.Row row) -> {
            memory.selected = row.id().toString();
            request();
            refresh();
        });
        // Activating a row and pressing the main button both go through open(); the button uses
        // the current selection.
        rows.onActivate((GtsRequestsPacket.Row row) -> open(row));
        main.onClick(c -> {
            GtsRequestsPacket.Row row = selected();
            if (row != null) open(row);
        });

        // The first square button opens the request details popup for the selected row.
        Button details = ui.find("square", Button.class);
        details.icon(GtsUi.icon(ui, "search")).tooltip(class_2561.method_43471("gts.tip.request_details"));
        details.onClick(c -> {
            GtsRequestsPacket.Row row = selected();
            if (row != null) RequestPopup.open(screen, row);
        });

        // The second square button removes the selected request through RequestPopup, passing
        // itself and an empty callback.
        Button remove = ui.find("square2", Button.class);
        remove.icon(GtsUi.icon(ui, "cross_red")).tooltip(class_2561.method_43471("gts.tip.remove_request"));
        remove.onClick(c -> {
            GtsRequestsPacket.Row row = selected();
            if (row != null) RequestPopup.remove(screen, row, remove, () -> {});
        });
    }

    /**
     * Own rows switch to the "my" page on its requests tab with the same id preselected; any other
     * row opens a fill, passing whether the viewer has nothing to fill it with.
     */
    private void open(GtsRequestsPacket.Row row) {
        if (row.flag(1)) {
            screen.memory("my").tab = "requests";
            screen.memory("my").selected = row.id().toString();
            screen.go("my");
            return;
        }
        screen.fill(FillPage.Target.of(row), row.canFill() <= 0, null);
    }

    /* --- the grid ------------------------------------------------------------------------- */

    private static void bindRow(Card card, GtsRequestsPacket.Row row) {
        boolean mine = row.flag(1);
        boolean items = row.category().equals("ITEM");

        // Own rows show as EQUIPPED, rows the viewer can fill as IDLE, and all others as LOCKED.
        card.state(mine ? CardState.EQUIPPED : row.canFill() > 0 ? CardState.IDLE : CardState.LOCKED);

        card.find("icon", ItemView.class).stack(row.icon());

        // The title is the row name followed by two spaces and the buyer line in a second colour.
        class_2561 name = GtsUi.cardName(GtsUi.rowName(row));
        class_5250 title = class_2561.method_43473().method_10852(name);
        title.method_10852(class_2561.method_43470("  ")
                .method_10852(class_2561.method_43469("gts.requests.by", row.buyerName()))
                .method_54663(0x8FB3D9));
        card.find("name", Label.class).text(title).tooltip(title);

        class_2561 left = class_2561.method_43469("gts.requests.left", GtsFormat.left(row.expiresAt()));
        class_2561 wants = GtsUi.wants(row);
        // Plain when the wants line is empty or reduces to the same text as the title; the wants
        // label then shows the time left.
        boolean plain = wants.getString().isEmpty()
                || GtsUi.cardName(wants).getString().equals(name.getString());
        card.find("wants", Label.class).text(plain ? left : wants).colour(plain ? 0x8FB3D9 : 0xBFE1FF).tooltip(plain ? left : wants);
        /* When the wanted line adds nothing over the title it shows the time left instead, and the
           note line is left empty. */
        card.find("note", Label.class).text(plain ? class_2561.method_43473() : left);

        // The offer is always the unit offer; the "each" suffix only appears on multi-unit item
        // requests.
        class_5250 offer = GtsFormat.moneyShort(row.unitOffer(), 0xFFD84A);
        /* Item requests for several units are priced per unit. */
        if (items && row.quantity() > 1) {
            offer.method_10852(class_2561.method_43470(" ")
                    .method_10852(class_2561.method_43471("gts.requests.each"))
                    .method_54663(0x8FB3D9));
        }
        card.find("offer", Label.class).text(offer);

        Label state = card.find("state", Label.class);
        // The branches are checked in order: flag 2 (unavailable) wins even over own rows. Item
        // rows show "you have N". Other rows show a match count when N is above 1, a single-match
        // text when N is 1, and otherwise a cosmetic- or general no-match text.
        if (row.flag(2)) {
            state.text(class_2561.method_43471("gts.requests.unavailable")).colour(0xFF5555);
        } else if (mine) {
            state.text(class_2561.method_43471("gts.requests.yours")).colour(0x8FB3D9);
        } else if (row.canFill() > 0 && items) {
            state.text(class_2561.method_43469("gts.requests.you_have", row.canFill())).colour(0x55FF55);
        } else if (row.canFill() > 1) {
            state.text(class_2561.method_43469("gts.requests.matches", row.canFill())).colour(0x55FF55);
        } else if (row.canFill() == 1) {
            state.text(class_2561.method_43471("gts.requests.match_one")).colour(0x55FF55);
        } else {
            state.text(class_2561.method_43471(
                    row.category().equals("COSMETIC") ? "gts.requests.not_owned" : "gts.requests.no_match"))
                    .colour(0xFF5555);
        }

        // Uses the same helper that table callers can reach, since progress is package-visible.
        progress(card, row.filled(), row.quantity());
    }

    /**
     * Shows a count and a bar for a request that is partly filled; hides them otherwise.
     */
    static void progress(Card card, int filled, int quantity) {
        // Example: filled 2 of 5 shows "2/5" and a bar at 0.4; filled 0 or 5 of 5 hides it.
        // Requiring filled below quantity with filled above 0 also keeps quantity above 0 for the
        // division.
        boolean partly = filled > 0 && filled < quantity;
        card.find("progress", Widget.class).visible(partly);
        if (!partly) return;
        card.find("count", Label.class).text(class_2561.method_43470(filled + "/" + quantity));
        card.find("bar", Bar.class).frac((float) filled / quantity);
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        GtsRequestsPacket answer = GtsCache.get(rowsKey, GtsRequestsPacket.class);
        // An uncached answer draws as an empty list rather than failing.
        List<GtsRequestsPacket.Row> list = answer == null ? List.of() : answer.rows();
        ui.find("tabs", Tabs.class).active(memory.tab == null ? "all" : memory.tab);

        // Rows are keyed by id string, matching how memory.selected is stored, so select finds the
        // same row after a redraw.
        rows.items(list, r -> r.id().toString(), RequestsPage::bindRow);
        rows.select(memory.selected);

        // With no answer, the pager shows page 0 of 1.
        ui.find("pager", Pager.class).pages(answer == null ? 0 : answer.page(), answer == null ? 1 : answer.pages());

        class_2561 loading = loadText();
        int total = answer == null ? 0 : answer.total();
        // Loading text replaces the count; a total of exactly 1 uses the singular key.
        ui.find("info-text", Label.class).text(loading != null ? loading
                : class_2561.method_43469(total == 1 ? "gts.requests.info.one" : "gts.requests.info", GtsFormat.full(total)));
        ui.find("retry", Link.class).visible(load() == LoadState.FAILED);

        // Any active filter switches the empty message to the filtered wording instead of the "no
        // requests at all" wording.
        boolean filtered = !memory.search.isBlank() || Boolean.TRUE.equals(memory.flag)
                || memory.tab != null && !memory.tab.equals("all");
        Label empty = ui.find("empty", Label.class);
        // The empty label is hidden while loading, so it does not flash before rows arrive.
        empty.visible(loading == null && list.isEmpty());
        empty.text(class_2561.method_43471(filtered ? "gts.empty.requests" : "gts.empty.requests.none"));

        // The crumb adds the category name for every tab except "all".
        screen.crumb(class_2561.method_43471("gts.nav.requests"),
                memory.tab != null && !memory.tab.equals("all") ? GtsUi.categoryName(memory.tab) : null);
        showPane(ui);
    }

    /* --- the preview pane ------------------------------------------------------------------ */

    /** The first qualifying candidate, otherwise the one that passes the most checks. */
    private static GtsCandidatesPacket.Candidate best(GtsCandidatesPacket candidates) {
        if (candidates == null) return null;
        GtsCandidatesPacket.Candidate best = null;
        // Starting at -1 means even a candidate passing zero checks is kept, so null comes back
        // only for a null packet or an empty list.
        int bestChecks = -1;
        for (GtsCandidatesPacket.Candidate c : candidates.candidates()) {
            if (c.qualifies()) return c;
            int checks = Integer.bitCount(c.checks());
            // Strict comparison keeps the earliest on ties. Example: checks 0b101 (2 bits) then
            // 0b011 (2 bits) keeps the first; a later 0b111 (3 bits) replaces it.
            if (checks > bestChecks) {
                bestChecks = checks;
                best = c;
            }
        }
        return best;
    }

    /**
     * Fills the preview table for a request from its criteria, the candidate's values once they
     * arrive, the extra lines and the money lines.
     */
    static void table(Ui ui, List<class_2561> criteria, class_2561 named, GtsCandidatesPacket.Candidate candidate,
                      List<GtsUi.Line> more, boolean quantity, List<GtsUi.Line> money) {
        // Indices of criteria whose card name differs from the title, so a criterion that just
        // repeats the title is not listed twice.
        List<Integer> listed = new ArrayList<>();
        for (int i = 0; i < criteria.size(); i++)
            if (!GtsUi.cardName(criteria.get(i)).getString().equals(named.getString())) listed.add(i);

        List<GtsUi.Line> lines = new ArrayList<>();
        // Example: 6 listed gives 3 shown plus a "3 more" row, 4 rows in all; exactly 4 listed
        // shows all 4.
        int shown = listed.size() > REQUIREMENT_ROWS ? REQUIREMENT_ROWS - 1 : listed.size();
        for (int n = 0; n < shown; n++) {
            int i = listed.get(n);
            // The candidate's value at the criterion's own index is used, and it is empty when
            // there is no candidate or it has fewer values.
            class_2561 had = candidate != null && i < candidate.values().size()
                    ? candidate.values().get(i) : class_2561.method_43473();
            class_5250 value = class_2561.method_43473();
            // The candidate's value is shown only when it differs from the criterion text. The
            // tick or cross gets a leading space only when value text precedes it.
            if (!had.getString().equals(criteria.get(i).getString())) value.method_10852(had);
            if (candidate != null) {
                boolean pass = candidate.passes(i);
                value.method_10852(class_2561.method_43470(value.method_10855().isEmpty() ? (pass ? "\u2714" : "\u2718") : (pass ? " \u2714" : " \u2718"))
                        .method_54663(pass ? 0x55FF55 : 0xFF5555));
            }
            lines.add(new GtsUi.Line(GtsUi.cardName(criteria.get(i)), value));
        }
        /* Criteria beyond the shown rows are summarised as a count. */
        if (listed.size() > shown) {
            lines.add(new GtsUi.Line(
                    class_2561.method_43469("gts.requests.more", listed.size() - shown).method_54663(0x8FB3D9),
                    class_2561.method_43473()));
        }
        // The extra lines follow the criteria and may push the total past LINES; GtsUi.lines
        // receives all of them, but count is capped.
        lines.addAll(more);

        int count = Math.min(LINES, lines.size());
        GtsUi.lines(ui, "line", LINES, lines);
        /* The summary line carries the full list of criteria as its tooltip. */
        for (int i = 0; i < LINES; i++) ui.find("line-" + i, Widget.class).tooltip((class_2561) null);
        // The summary row sits at index shown, and its tooltip lists every criterion from a copy
        // taken here.
        if (listed.size() > shown) {
            List<class_2561> all = new ArrayList<>(criteria);
            ui.find("line-" + shown, Widget.class).tooltip((Supplier<List<class_2561>>) () -> all);
        }
        ui.find("quantity-row", Widget.class).visible(quantity);
        // Stripes alternate by row position: the quantity stripe shows when count is odd.
        ui.find("quantity-stripe", Widget.class).visible(count % 2 == 1);

        GtsUi.lines(ui, "money", MONEY_LINES, money);
        int offset = count + (quantity ? 1 : 0);
        // Money rows continue the alternation after the criteria and the quantity row. Example:
        // count 5 with no quantity row stripes money-0 and leaves money-1 plain.
        for (int i = 0; i < Math.min(MONEY_LINES, money.size()); i++)
            ui.find("money-" + i + "-stripe", Widget.class).visible((offset + i) % 2 == 1);

        // Example: 4 lines, no quantity row and 3 money lines gives (4 + 3) * 11 + 6 = 83.
        int foot = (count + Math.min(MONEY_LINES, money.size())) * 11 + (quantity ? 16 : 0) + 6;
        GtsUi.paneFoot(ui, foot);
    }

    private void showPane(Ui ui) {
        GtsRequestsPacket.Row row = selected();
        GtsCandidatesPacket candidates = candidatesKey == null ? null
                : GtsCache.get(candidatesKey, GtsCandidatesPacket.class);
        GtsCandidatesPacket.Candidate best = best(candidates);
        boolean has = row != null;
        boolean mine = has && row.flag(1);
        boolean pokemon = has && row.category().equals("POKEMON");
        boolean items = has && row.category().equals("ITEM");

        PokemonPreview preview = ui.find("preview", PokemonPreview.class);
        // Only Pokémon requests use the model preview; the pane item is shown whenever there is a
        // selection but no visible preview.
        if (pokemon) GtsUi.preview(preview, row.species(), row.aspects());
        else preview.visible(false);
        GtsUi.paneItem(ui, has ? row.icon() : class_1799.field_8037, has && !preview.visible);

        class_2561 name = has ? GtsUi.cardName(GtsUi.rowName(row)) : class_2561.method_43473();
        ui.find("pane-name", Label.class).text(name).tooltip(name);
        ui.find("pane-by", Label.class).text(has ? class_2561.method_43469("gts.requests.by", row.buyerName()) : class_2561.method_43473());

        List<GtsUi.Line> more = new ArrayList<>();
        List<GtsUi.Line> money = new ArrayList<>();
        if (has) {
            // Example: quantity 10, filled 4, canFill 3 shows 3 against the 6 still needed.
            if (items && !mine) {
                more.add(GtsUi.Line.of("gts.requests.can_fill",
                        class_2561.method_43469("gts.requests.can_fill_value", row.canFill(), row.quantity() - row.filled())));
            } else if (pokemon && !mine) {
                // Shows loading until candidates are cached, "none" when the packet holds no
                // candidates, otherwise the best candidate's location.
                class_2561 where = candidates == null ? class_2561.method_43471("gts.loading").method_54663(0x8FB3D9)
                        : best == null ? class_2561.method_43471("gts.requests.none").method_54663(0x8FB3D9)
                        : best.location();
                /* A candidate that does not qualify is labelled as the closest match, not the best. */
                more.add(GtsUi.Line.of(best != null && !best.qualifies() ? "gts.requests.closest" : "gts.requests.best_match",
                        where));
            }
            if (row.quantity() > 1)
                more.add(GtsUi.Line.of("gts.requests.filled", class_2561.method_43470(row.filled() + " / " + row.quantity())));
            more.add(GtsUi.Line.of("gts.pane.ends", GtsFormat.left(row.expiresAt())));

            double rate = GtsCache.taxRate(row.category());
            // Example: offer 1000 at rate 0.05 gives tax 50 and a payout of 950; floor drops any
            // fraction of the tax.
            double tax = Math.floor(row.unitOffer() * rate);
            money.add(GtsUi.Line.of(items && row.quantity() > 1 ? "gts.requests.offer_each" : "gts.requests.offer",
                    GtsFormat.money(row.unitOffer(), 0xFFD84A)));
            /* Tax and the net payout are shown only to a viewer who could fill the request. */
            if (!mine) {
                money.add(new GtsUi.Line(class_2561.method_43469("gts.requests.tax", GtsFormat.percent(rate)),
                        GtsFormat.minus(tax)));
                money.add(GtsUi.Line.of("gts.requests.you_get", GtsFormat.money(row.unitOffer() - tax, 0x55FF55)));
            }
        }
        // With no selection the table gets no criteria; this page never shows the quantity row.
        table(ui, has ? GtsUi.criteria(row) : List.of(), name, best, more, false, money);

        main.visible(has);
        ui.find("square", Button.class).visible(has);
        /* The remove button shows only for rows flagged as removable. */
        ui.find("square2", Button.class).visible(has && row.flag(4));
        if (has) {
            /* The label names what the button does: manage your own, fill when possible, else view. */
            main.label(class_2561.method_43471(mine ? "gts.button.manage"
                    : row.canFill() > 0 ? "gts.button.fill" : "gts.button.view"));
            // Green only when the viewer can fill someone else's request; the colour is left as it
            // was when nothing is selected.
            main.colour(!mine && row.canFill() > 0 ? "green" : "gray");
        }
        // Called last so the footer follows the pane as just laid out.
        footer();
    }
}
