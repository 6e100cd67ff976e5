package net.quarovo.apexintegration.modules.gts.ui.pages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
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
import net.quarovo.apexintegration.modules.menukit.widgets.Stepper;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.packets.gts.GtsActionPacket;
import net.quarovo.apexintegration.packets.gts.GtsCandidatesPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestsPacket;
import net.quarovo.apexintegration.packets.gts.GtsResultPacket;

/**
 * Fills a buyer's request: lists the candidates you hold for it, qualifying or not,
 * and sells the selected one after confirmation.
 */
@Environment(EnvType.CLIENT)
public final class FillPage extends GtsPage {

    /** Everything that may open this page, already flattened to what is drawn. */
    public record Target(String id, class_2561 name, String buyerName,
                         double unitOffer, int quantity, int filled,
                         String category, String species, List<String> aspects) {

        public static Target of(GtsRequestsPacket.Row row) {
            return new Target(row.id().toString(), GtsUi.rowName(row), row.buyerName(),
                    row.unitOffer(), row.quantity(), row.filled(), row.category(),
                    row.species(), row.aspects());
        }
    }

    /** The sorts offered here. */
    private static final List<String> SORTS = List.of("BEST_IVS", "LEVEL", "LOCATION");

    private CardGrid grid;
    private Button main;
    private Target target;
    private boolean readOnly;

    private String candidatesKey;

    /**
     * Ref of the lot being looked at; null means nothing is chosen.
     *
     * Keyed on the ref and not the species so two lots of the same Pokémon stay distinct.
     */
    private String selectedRef;
    /** The ref chat has already told you about; the nudge fires only when it changes. */
    private String toldRef;
    /** How many to drop in; kept here so a redraw doesn't snap it back to 1. */
    private int quantity = 1;
    private boolean nearMisses = true;
    private String sort = SORTS.get(0);

    public FillPage(GtsScreen screen) {
        super(screen, "fill", "gts/fill");
    }

    /**
     * preselect may be null, in which case refresh picks the first listed lot once candidates
     * arrive.
     */
    public void open(Target target, boolean readOnly, String preselect) {
        this.target = target;
        this.readOnly = readOnly;
        this.selectedRef = preselect;
        // Clearing toldRef means reopening the page announces a non-qualifier's reason again, even
        // for the same lot.
        this.toldRef = null;
        this.quantity = 1;
    }

    @Override public String nav() { return "requests"; }
    @Override public String parent() { return "requests"; }
    /**
     * With no target yet, slots default to the POKEMON category.
     */
    @Override public String slotsCategory() { return target == null ? "POKEMON" : target.category(); }

    @Override
    protected void request() {
        if (target == null) return;
        //Asks for every candidate for this request, qualifying or not.
        candidatesKey = ask(GtsRequestPacket.of("candidates").arg("request:" + target.id()).sort(sort));
    }

    private GtsCandidatesPacket candidates() {
        // This is null until request() has run with a target.
        return candidatesKey == null ? null : GtsCache.get(candidatesKey, GtsCandidatesPacket.class);
    }

    /**
     * The looked-at lot, whether or not the server will take it (not qualifying is exactly when
     * you look).
     */
    private GtsCandidatesPacket.Candidate selected() {
        GtsCandidatesPacket packet = candidates();
        if (packet == null || selectedRef == null) return null;
        for (GtsCandidatesPacket.Candidate c : packet.candidates()) {
            if (c.ref().equals(selectedRef)) return c;
        }
        return null;
    }

    private boolean items() {
        return target != null && target.category().equals("ITEM");
    }

    /** The most of this lot you could drop in at once, never below 1. */
    private int most() {
        GtsCandidatesPacket packet = candidates();
        // A missing packet or a maxQuantity of zero or less still allows one.
        return Math.max(1, packet == null ? 1 : packet.maxQuantity());
    }

    @Override
    protected void bindPage(Ui ui) {
        grid = ui.find("grid", CardGrid.class);
        main = ui.find("main", Button.class);

        //Candidates aren't searchable here.
        ui.find("search", SearchField.class).visible(false);

        ui.find("near-misses", Checkbox.class).checked(nearMisses).onChange(value -> {
            nearMisses = value;
            // Filtering changes how many pages exist, so paging restarts at the first page rather
            // than pointing past the end.
            grid.page(0);
            refresh();
        });

        List<Option> options = new ArrayList<>();
        for (String s : SORTS) options.add(GtsUi.sortOption(s));
        ui.find("sort", CycleChip.class).values(options).value(sort).onChange(value -> {
            sort = value;
            // A new order makes the old page meaningless, so it restarts at the first page.
            grid.page(0);
            again();
        });

        ui.find("retry", Link.class).onClick(c -> again());

        Pager pager = ui.find("pager", Pager.class);
        pager.onChange(page -> {
            grid.page(page);
            refresh();
        });
        grid.onPage(page -> pager.pages(grid.page(), grid.pageCount()));

        grid.onSelect((GtsCandidatesPacket.Candidate c) -> {
            selectedRef = c.ref();
            refresh();
        });

        ui.find("quantity", Stepper.class).onChange(value -> {
            // The stepper is written back so it shows the clamped value rather than what was typed
            // past the limit.
            quantity = Math.max(1, Math.min(most(), value));
            ui.find("quantity", Stepper.class).value(quantity);
            //Membership didn't change, so repainting the pane beats rebuilding the grid out from under the step.
            showPane(ui);
        });

        main.label(class_2561.method_43471("gts.button.sell"));
        main.onClick(c -> sell());
    }

    private void bindCard(Card card, GtsCandidatesPacket.Candidate candidate) {
        class_2561 name = GtsUi.cardName(GtsUi.name(candidate.name(), candidate.icon(),
                target == null ? "" : target.category()));
        //A non-qualifier renders as what it is: a lot you can look at, but not drop in.
        GtsUi.textCard(card, candidate.qualifies() ? CardState.IDLE : CardState.LOCKED,
                candidate.icon(), name, candidate.location());
        GtsUi.picture(card, candidate.icon(), candidate.species(), candidate.aspects());
        GtsUi.badge(card, "sparkle", candidate.qualifies()
                && candidate.aspects().contains("shiny"));
        GtsUi.badge(card, "cross", !candidate.qualifies());

        //Only failures with a reason get a tooltip.
        if (!candidate.qualifies() && !candidate.reason().getString().isEmpty()) {
            List<class_2561> hover = List.of(candidate.name(),
                    GtsFormat.coloured(candidate.reason(), GtsFormat.BAD));
            card.tooltip(() -> hover);
        }
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        GtsCandidatesPacket packet = candidates();

        List<GtsCandidatesPacket.Candidate> items = new ArrayList<>();
        // shown counts qualifiers whether or not near misses are hidden, so the info line reports
        // the same number under either filter.
        int shown = 0;
        if (packet != null) {
            for (GtsCandidatesPacket.Candidate c : packet.candidates()) {
                if (c.qualifies()) shown++;
                if (!nearMisses && !c.qualifies()) continue;
                items.add(c);
            }
        }

        // Qualifying lots always come first. Only LOCATION adds a second key. BEST_IVS and LEVEL
        // keep the order the server sent for that sort within each group, because List.sort is stable.
        Comparator<GtsCandidatesPacket.Candidate> by = Comparator.comparing(c -> c.qualifies() ? 0 : 1);
        if (sort.equals("LOCATION")) by = by.thenComparing(c -> c.location().getString());
        items.sort(by);

        //A selection that is no longer listed falls back to the first listed lot.
        if (packet != null && items.stream().noneMatch(c -> c.ref().equals(selectedRef))) {
            selectedRef = items.isEmpty() ? null : items.get(0).ref();
        }

        class_2561 targetName = target == null ? class_2561.method_43473() : GtsUi.cardName(target.name());
        List<Tabs.Tab> tabs = List.of(new Tabs.Tab("one", targetName));
        ui.find("tabs", Tabs.class).set(tabs).active("one");

        grid.items(items, GtsCandidatesPacket.Candidate::ref, this::bindCard);
        grid.select(selectedRef);
        ui.find("pager", Pager.class).pages(grid.page(), grid.pageCount());

        class_2561 load = loadText();
        int total = packet == null ? 0 : packet.candidates().size();
        Label info = ui.find("info-text", Label.class);
        info.text(load != null ? load : class_2561.method_43469(total == 1
                ? "gts.fill.info.one" : "gts.fill.info", shown, total));
        info.tooltip(packet == null ? null
                : class_2561.method_43469("gts.fill.info_tip", packet.scannedBoxes()));
        ui.find("retry", Link.class).visible(load() == LoadState.FAILED);

        Label empty = ui.find("empty", Label.class);
        empty.visible(load == null && items.isEmpty());
        // With candidates present but nothing listed, every lot was hidden by the near-miss
        // filter, so the hint names that instead of "nothing found".
        empty.text(class_2561.method_43471(total > 0 ? "gts.empty.fill.hidden" : "gts.empty.fill"));

        screen.crumb(class_2561.method_43471("gts.nav.requests"),
                target == null ? null : targetName);

        showPane(ui);

        //Chat is the slowest thing on screen, so it only speaks on a change.
        GtsCandidatesPacket.Candidate selected = selected();
        if (selected != null && !selected.ref().equals(toldRef)) {
            // Only non-qualifiers with a reason post to chat. The ref is recorded either way so
            // each lot speaks at most once in a row.
            if (!selected.qualifies() && !selected.reason().getString().isEmpty()) {
                status(class_2561.method_43469("gts.fill.not_qualify", selected.reason()), false);
            }
            toldRef = selected.ref();
        }
    }

    /**
     * Paints the right pane for whichever lot is being looked at.
     */
    private void showPane(Ui ui) {
        GtsCandidatesPacket packet = candidates();
        GtsCandidatesPacket.Candidate selected = selected();
        boolean has = selected != null && target != null;
        boolean items = items();

        PokemonPreview preview = ui.find("preview", PokemonPreview.class);
        if (has && target.category().equals("POKEMON")) {
            GtsUi.preview(preview, selected.species(), selected.aspects());
        } else {
            preview.visible(false);
        }
        // This reads preview.visible after the branch above has set it. The item icon is drawn
        // only when no Pokémon preview took its place, so this line has to stay after that branch.
        GtsUi.paneItem(ui, has ? selected.icon() : class_1799.field_8037, has && !preview.visible);

        class_2561 name = has
                ? GtsUi.cardName(GtsUi.name(selected.name(), selected.icon(), target.category()))
                : class_2561.method_43473();
        ui.find("pane-name", Label.class).text(name).tooltip(name);

        Label by = ui.find("pane-by", Label.class);
        if (!has) by.text(class_2561.method_43473());
        else if (items) by.text(class_2561.method_43469("gts.fill.in_inventory", selected.owned()));
        else if (target.category().equals("COSMETIC")) by.text(selected.location());
        else by.text(class_2561.method_43469("gts.fill.where_held", selected.location(),
                selected.heldItem().method_7960()
                        ? class_2561.method_43471("gts.fill.no_held") : selected.heldItem().method_7964()));

        List<GtsUi.Line> destination = new ArrayList<>();
        List<GtsUi.Line> sells = new ArrayList<>();
        if (has) {
            if (!items) destination.add(GtsUi.Line.of("gts.fill.selling_to",
                    class_2561.method_43470(target.buyerName())));

            // Items clamp the quantity between 1 and most(). Everything else always sells exactly
            // one, whatever the stepper last held.
            quantity = items ? Math.max(1, Math.min(most(), quantity)) : 1;
            ui.find("quantity", Stepper.class).value(quantity);

            //Gross off the requester's offer, shave the tax, and net off what arrives.
            double rate = GtsCache.taxRate(target.category());
            double gross = target.unitOffer() * quantity;
            // Tax is floored to a whole amount before it is taken off, so the seller keeps any
            // fraction. For example, an offer of 12.5 for 3 at a rate of 0.1 gives a gross of
            // 37.5, a tax of floor(3.75) = 3, and 34.5 received.
            double tax = Math.floor(gross * rate);
            sells.add(GtsUi.Line.of("gts.requests.offer", GtsFormat.money(gross, GtsFormat.GOLD)));
            sells.add(new GtsUi.Line(class_2561.method_43469("gts.requests.tax",
                    GtsFormat.percent(rate)), GtsFormat.minus(tax)));
            sells.add(GtsUi.Line.of("gts.requests.you_get",
                    GtsFormat.money(gross - tax, GtsFormat.GOOD)));
        }

        RequestsPage.table(ui, has && packet != null ? packet.criteria() : List.of(),
                name, selected, destination, has && items, sells);

        // A non-qualifier still shows the button, but disabled and gray. Read-only mode disables
        // it even for a qualifying lot.
        boolean can = has && selected.qualifies() && !readOnly;
        main.visible(has);
        main.enabled(can);
        main.colour(can ? "green" : "gray");

        footer();
    }

    private void sell() {
        GtsCandidatesPacket.Candidate selected = selected();
        // This repeats the button's guard because the click can land after the list or selection
        // has changed.
        if (selected == null || target == null || !selected.qualifies() || readOnly) return;

        int count = items() ? quantity : 1;

        double rate = GtsCache.taxRate(target.category());
        // This must match the pane's figure in showPane. The confirmation quotes the same net,
        // with the tax floored on the full gross rather than per unit.
        double net = target.unitOffer() * count
                - Math.floor(target.unitOffer() * count * rate);
        class_2561 message = GtsDialogs.lines(
                class_2561.method_43469("gts.confirm.fill1",
                        GtsDialogs.name(selected.name()), target.buyerName()),
                class_2561.method_43469("gts.confirm.fill2",
                        GtsFormat.money(net, GtsFormat.GOOD), GtsFormat.percent(rate)),
                target.category().equals("POKEMON") ? class_2561.method_43471("gts.confirm.fill3") : null);

        // The offer shown here is sent as the amount alongside the quantity, so the server sees
        // the price the dialog quoted.
        GtsDialogs.confirm(screen, true, message, () -> GtsNet.action(main,
                GtsActionPacket.of("FILL").target(target.id()).ref(selected.ref())
                        .quantity(count).amount(target.unitOffer())));
    }

    @Override
    protected void onResult(GtsResultPacket packet) {
        // A failed fill leaves the caches and this page untouched, so the list stays as it was.
        if (!packet.ok()) return;

        //The fill changes both the request list and the candidates, so drop both.
        GtsCache.forget("requests|");
        // Both key prefixes are dropped so the next visit refetches instead of showing the lot as
        // still available.
        GtsCache.forget("candidates|");

        screen.go("requests");
    }
}
