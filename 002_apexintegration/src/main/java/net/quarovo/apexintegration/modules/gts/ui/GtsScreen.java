package net.quarovo.apexintegration.modules.gts.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.gts.GtsCache;
import net.quarovo.apexintegration.modules.gts.GtsFormat;
import net.quarovo.apexintegration.modules.gts.GtsNet;
import net.quarovo.apexintegration.modules.gts.ui.pages.FillPage;
import net.quarovo.apexintegration.modules.gts.ui.pages.MarketPage;
import net.quarovo.apexintegration.modules.gts.ui.pages.MyGtsPage;
import net.quarovo.apexintegration.modules.gts.ui.pages.NewRequestPage;
import net.quarovo.apexintegration.modules.gts.ui.pages.PickerPage;
import net.quarovo.apexintegration.modules.gts.ui.pages.RequestsPage;
import net.quarovo.apexintegration.modules.gts.ui.pages.SellPage;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.popup.OptionsPopover;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Nav;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.categories.ClientMenuOptions;
import net.quarovo.apexintegration.packets.gts.Criterion;
import net.quarovo.apexintegration.packets.gts.GtsActionPacket;
import net.quarovo.apexintegration.packets.gts.GtsHelloPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestPacket;
import net.quarovo.apexintegration.packets.gts.GtsResultPacket;
import net.quarovo.apexintegration.packets.gts.GtsWalletPacket;

/**
 * The GTS menu. A shell of header, left rail and footer around a body that
 * the shell swaps to one of seven pages: market, requests, sell, new_request,
 * my, fill and picker. Each page's view state is kept between visits in the
 * session cache (see {@link Memory}). The constructor routes an optional
 * page/tab/arg request to the page to open first.
 */
@Environment(EnvType.CLIENT)
public final class GtsScreen extends MenuScreen {

    /**
     * Session-cache holder for one page's view across visits: current sub-tab,
     * sort/search and applied filters. Cleared by {@link #forget}.
     */
    public static final class Memory {
        /** The page's sub-view. */
        public String tab;
        /** The search-box text. */
        public String search = "";
        /** The sort option id. Null = that page's default. */
        public String sort;
        /** Sort reversed. */
        public boolean reversed;
        /** Active filter chip ids. */
        public final List<String> filters = new ArrayList<>();
        /** The request board's selected tile (request {@code ref}). */
        public String selected;
        /** The board's grid page (0-based). */
        public int page;
        /** The my page's collection box. */
        public int box;
        /** A page-specific tri-state filter; null = unset. */
        public Boolean flag;
        /** Segment-criteria filter. */
        public final List<Criterion> criteria = new ArrayList<>();
        /** The seller the market page should show; empty = none. */
        public String seller = "";
    }

    /**
     * Static, so each page's view outlives this screen and is shared by every later instance until
     * forget() clears it. Keys are page ids as used in go().
     */
    private static final Map<String, Memory> MEMORY = new HashMap<>();
    /**
     * Holds a nav id, not necessarily a page id. A reopen without a named screen lands here.
     */
    private static String lastPage = "market";

    private final Map<String, GtsPage> pages = new LinkedHashMap<>();
    /** The shown page's id. */
    private String current;
    private String previous;

    public GtsScreen(String screen, String tab, String arg) {
        super(class_2561.method_43471("gts.title"), "gts/main");

        pages.put("market", new MarketPage(this));
        pages.put("requests", new RequestsPage(this));
        pages.put("sell", new SellPage(this));
        pages.put("new_request", new NewRequestPage(this));
        pages.put("my", new MyGtsPage(this));
        pages.put("fill", new FillPage(this));
        pages.put("picker", new PickerPage(this));

        watch(GtsCache::version);
        net(GtsNet.net());
        GtsNet.net().onMessage(this::status);

        String page;
        // A null screen is treated as empty and falls to the default. Locale.ROOT keeps the
        // upper-casing independent of the player's locale.
        switch ((screen == null ? "" : screen.toUpperCase(Locale.ROOT))) {
            case "MARKET": page = "market"; break;
            case "REQUESTS": page = "requests"; break;
            case "SELL": page = "sell"; break;
            case "NEW_REQUEST": page = "new_request"; break;
            case "MY": page = "my"; break;
            default: page = lastPage; break; // no screen named: the last one visited
        }
        // The requested sub-view is set before the page opens.
        if (tab != null && !tab.isEmpty()) {
            // The tab is stored under the page chosen from screen. This happens before any arg
            // prefix below switches the page to market or requests.
            memory(page).tab = tab.toLowerCase(Locale.ROOT);
        }
        // Prefixes are tested in this order, and an arg matching none leaves the page unchanged.
        // For example, "listing:abc" focuses listing "abc".
        if (arg != null && arg.startsWith("listing:")) {
            // A listing ref opens the market focused on that listing.
            page = "market";
            ((MarketPage) pages.get("market")).focus(arg.substring("listing:".length()));
        } else if (arg != null && arg.startsWith("seller:")) {
            // A seller ref opens the market on that seller.
            page = "market";
            // "seller:" with nothing after it stores an empty seller, which means none.
            memory("market").seller = arg.substring("seller:".length());
        } else if (arg != null && arg.startsWith("request:")) {
            // A request ref opens the requests page with that request selected.
            page = "requests";
            memory("requests").selected = arg.substring("request:".length());
        }
        // This runs after all routing so the first page opens with its memory and focus already
        // set.
        go(page);
    }

    /** Drop all page memory. */
    public static void forget() {
        // Resetting lastPage as well makes the next open without a named screen start on the
        // market.
        MEMORY.clear();
        CriteriaEditor.forget();
        lastPage = "market";
    }

    /** The session cache for a page (created on first visit). */
    public Memory memory(String page) {
        // computeIfAbsent returns the same instance on later calls, so writes through the returned
        // Memory persist.
        return MEMORY.computeIfAbsent(page, id -> new Memory());
    }

    public GtsPage page(String id) { return pages.get(id); }

    public String currentId() { return current; }

    /** The page shown before the current one. */
    public String previousId() { return previous; }

    /**
     * Show a page in the body (unknown ids fall back to the market) and
     * refresh the left-rail highlight.
     */
    public void go(String page) {
        // On the constructor's first go() current is still null, so previous starts as null.
        // Calling go() with the shown page makes previous equal current.
        previous = current;
        current = pages.containsKey(page) ? page : "market";
        // lastPage takes the nav id rather than the page id. Reopening with no named screen
        // therefore shows the host page, never fill or picker.
        lastPage = pages.get(current).nav(); // fill/pick roll up to their host page's nav
        showPage(pages.get(current));
        // During the constructor there is no ui yet. bind() sets the rail highlight from the shown
        // page instead.
        if (ui() != null) ui().find("nav", Nav.class).current(lastPage);
    }

    public void fill(FillPage.Target target, boolean direct, String request) {
        ((FillPage) pages.get("fill")).open(target, direct, request);
        go("fill");
    }

    public void pick(PickerPage.Source source, String accept, Consumer<PickerPage.Choice> onChosen) {
        ((PickerPage) pages.get("picker")).open(source, accept, onChosen, current);
        go("picker");
    }

    /** Prefill the new-request form and show it. */
    public void newRequest(String category, List<Criterion> criteria, double unit,
                           int quantity, class_2561 what, class_1799 display) {
        ((NewRequestPage) pages.get("new_request")).prefill(category, criteria, unit, quantity, what, display);
        go("new_request");
    }

    /** Message routing: tell the shown page. */
    public void status(class_2561 message, boolean ok) {
        pages.get(current).status(message, ok);
    }

    /**
     * Set the crumb under the title: page only, or page and detail. A null
     * detail shows the page only.
     */
    public void crumb(class_2561 page, class_2561 detail) {
        if (ui() == null) return;
        // crumb() does nothing before the ui exists.
        ui().find("crumb", Label.class).text(detail == null
                ? class_2561.method_43469("gts.crumb", page)
                : class_2561.method_43469("gts.crumb2", page, detail));
    }

    /** Ask the server for the hello and the wallet when they are not cached yet. */
    private void request() {
        // This runs on every show and every data change. A missing hello or wallet is asked for
        // again each time until it is cached.
        if (GtsCache.hello() == null) GtsNet.request(GtsRequestPacket
                .of("hello").arg("screen").page(1, 0));
        if (GtsCache.wallet() == null) GtsNet.request(GtsRequestPacket.of("wallet"));
    }

    public void clientTick() {
        if (current != null) pages.get(current).tick();
    }

    /**
     * Server reply: silent replies update data without speaking in the status
     * line; every other reply speaks.
     */
    public void onResult(GtsResultPacket result, boolean silent) {
        // The status line is updated before the page handles the data.
        if (!silent) status(result.message(), result.ok());
        // The page is taken before onResult runs. again() reaches the page that got the result
        // even if onResult changes current.
        GtsPage page = pages.get(current);
        page.onResult(result);
        // Successes and STALE/GONE replies make the shown page ask again.
        if (result.ok() || result.code().equals("STALE") || result.code().equals("GONE")) page.again();
    }

    @Override
    protected void onShown() {
        request();
    }

    @Override
    protected void bind(Ui ui) {
        ui.find("title", Label.class).text(class_2561.method_43471("gts.title"));
        ui.find("info", IconButton.class).tooltip((Supplier<List<class_2561>>) () -> infoLines(true));
        Nav nav = ui.find("nav", Nav.class);
        nav.current(pages.get(current).nav());
        nav.onSelect(this::go);
        // Slot pips open the my page on its listings.
        ui.find("slots", ClickArea.class).onClick(c -> { memory("my").tab = "listings"; go("my"); });
        ui.find("wallet-escrow-line", Widget.class).tooltip(class_2561.method_43471("gts.wallet.escrow_tip"));
        ui.find("wallet-tax-line", Widget.class).tooltip(class_2561.method_43471("gts.wallet.tax_tip"));
        showShell(ui);
    }

    /** One slot line's readout: {@code used/max}, highlighted when full, blank
     *  while unknown, plus its {@code -bar} fill. */
    private static void slotLine(Ui ui, String id, int used, int max, boolean known) {
        // The readout is highlighted only when max is positive and used has reached it. For
        // example, 3/3 is highlighted and 0/0 is not.
        ui.find(id, Label.class).text(known
                ? class_2561.method_43470(used + "/" + max).method_54663(max > 0 && used >= max ? 0xFFD84A : 0xFFFFFF)
                : class_2561.method_43473());
        // A max of zero or less gives an empty bar instead of dividing by it. Overfill is capped,
        // so 5/4 gives 1.0 rather than 1.25.
        ui.find(id + "-bar", Bar.class).frac(max <= 0 ? 0f : Math.min(1f, (float) used / max));
    }

    /**
     * Repaint the shell: nav row states and badges, wallet amounts and slot
     * readouts on the left rail.
     */
    private void showShell(Ui ui) {
        GtsHelloPacket hello = GtsCache.hello();
        // With no hello cached yet, the request rows stay enabled until the server says otherwise.
        boolean online = hello == null || hello.requestsEnabled();
        Nav nav = ui.find("nav", Nav.class);
        nav.rowEnabled("requests", online, class_2561.method_43471("gts.nav.requests_off"));
        nav.rowEnabled("new_request", online, class_2561.method_43471("gts.nav.requests_off"));
        nav.count("requests", GtsCache.badge().fillable());
        nav.count("my", GtsCache.badge().collect());

        GtsWalletPacket w = GtsCache.wallet();
        // Amounts are abbreviated from a threshold on, with the exact value as tooltip.
        walletLine(ui, "wallet-balance", w == null ? -1 : w.balance(), 100_000_000, 0xFFFFFF);
        walletLine(ui, "wallet-escrow", w == null ? -1 : w.escrow(), 100_000, 0xFFD84A);
        walletLine(ui, "wallet-sold", w == null ? -1 : w.soldWeek(), 100_000, 0x55FF55);
        walletLine(ui, "wallet-tax", w == null ? -1 : w.taxWeek(), 100_000, 0xFFFFFF);
        for (String category : List.of("POKEMON", "ITEM", "COSMETIC")) {
            // A category with no slot data shows 0/0 once the wallet is known, not blank.
            GtsWalletPacket.Slots s = w == null ? null : w.slots(category);
            slotLine(ui, "slots-" + category.toLowerCase(Locale.ROOT), s == null ? 0 : s.used(),
                    s == null ? 0 : s.max(), w != null);
        }
        slotLine(ui, "slots-requests", w == null ? 0 : w.requestsUsed(),
                w == null ? 0 : w.requestsMax(), w != null);
    }

    /** One wallet line's readout, abbreviated from {@code abbreviateAt} on. A negative
     *  value is "not known yet" and shows blank. */
    private static void walletLine(Ui ui, String id, double value, double abbreviateAt, int color) {
        Label line = ui.find(id, Label.class);
        line.text(value < 0 ? class_2561.method_43473()
                : value >= abbreviateAt ? GtsFormat.moneyShort(value, color) : GtsFormat.money(value, color));
        // Below the threshold the tooltip is set to null, clearing any exact-value tooltip left
        // from a larger earlier value.
        line.tooltip(value >= abbreviateAt ? GtsFormat.money(value, color) : null);
    }

    @Override
    protected void onDataChanged() {
        request();
        showShell(ui());
    }

    /** Ask the server for the info sheet. */
    @Override
    protected void onInfo() {
        GtsNet.action(null, GtsActionPacket.of("INFO"));
    }

    /**
     * Open the options popup for the client-side menu preference (classic menus).
     */
    @Override
    protected void onSettings() {
        ClientMenuOptions clientMenus = UserOptions.getClientMenus();
        OptionsPopover.open(this, class_2561.method_43471("gts.options.title"), List.of(
                new OptionsPopover.Row(class_2561.method_43471("menukit.options.classic"),
                        class_2561.method_43471("text.autoconfig.apexintegration.option.gtsUseClassicMenus.@Tooltip"),
                        clientMenus::gtsUseClassicMenus,
                        on -> {
                            clientMenus.setGtsUseClassicMenus(on);
                            // The option is saved right after it changes. The hint is shown only
                            // when classic menus are switched on.
                            UserOptions.save(true);
                            if (on) classicHint();
                        })));
    }

}
