/*
 * Drives a client-side store and crates menu. The constructor registers every page under a string
 * key, and all navigation ends in show, which swaps the displayed page and redraws the shell
 * around it: title, corner icon, nav bars, switch row and bits block. Pages whose crates() is true
 * form the crate half and the rest form the store half; the current page's half decides which nav
 * bar is visible and what the title says. Per-page view state is kept in the static MEMORY map and
 * lastStorePage, so it outlives one screen instance until forget() runs. Store data is read from
 * StoreCache and requested through StoreNet in onShown, and onDataChanged retries a deferred
 * crate, redraws the shell and refreshes any open purchase dialog.
 */
package net.quarovo.apexintegration.modules.store.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_407;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.popup.OptionsPopover;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Nav;
import net.quarovo.apexintegration.modules.menukit.widgets.NavRow;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.categories.ClientMenuOptions;
import net.quarovo.apexintegration.modules.store.StoreCache;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.modules.store.StoreNet;
import net.quarovo.apexintegration.packets.store.StoreBitsPacket;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;
import net.quarovo.apexintegration.packets.store.StoreCratePacket;
import net.quarovo.apexintegration.packets.store.StoreCratesPacket;
import net.quarovo.apexintegration.packets.store.StoreWalletPacket;

@Environment(EnvType.CLIENT)
public final class StoreScreen extends MenuScreen {

    /**
     * View state for one page that must survive closing and reopening the screen; go and store
     * write selected and tab before showing the page.
     */
    public static final class Memory {
        public String tab;
        public String selected;
        public String search = "";
        public String sort;
        public boolean reversed;
        public boolean flag;
        public boolean reveal;
    }

    /**
     * Static, so it is shared by all StoreScreen instances; keyed by page id, with entries created
     * lazily by memory().
     */
    private static final Map<String, Memory> MEMORY = new HashMap<>();
    /**
     * Holds page.nav() of the last store-half page shown, not necessarily a page key; go checks it
     * against pages and falls back to home if it is not one.
     */
    private static String lastStorePage = "home";
    private static final TextureRef STORE_ICON = TextureRef.parse("menus:textures/font/icons_6/store_icon.png", null);
    private static final TextureRef CRATES_ICON = TextureRef.parse(
            "menus:textures/font/icons_6/golden_key_icon.png", null);

    /**
     * Insertion-ordered map of page key to page; the constructor fills it once and show only
     * accepts keys present here.
     */
    private final Map<String, StorePage> pages = new LinkedHashMap<>();
    /**
     * Always a registered key, because storeHalf and showShell call pages.get(current) without a
     * null check; show only assigns ids it has found.
     */
    private String current = "home";
    /**
     * Selected crate id, where an empty string means the all-crates overview; crate() stores the
     * packet's own spelling of the id.
     */
    private String crate = "";
    private String group = "";
    /**
     * Crate id asked for before the crate list was cached; onDataChanged retries it once
     * StoreCache.crates() is available.
     */
    private String pendingCrate;
    /**
     * Crate name for the title, used only on the crate half; null makes title() fall back to a
     * fixed key.
     */
    private class_2561 crateTitle;
    /**
     * Open purchase dialog, or null; its close callback resets this field so onDataChanged stops
     * refreshing a closed dialog.
     */
    private PurchaseDialog purchase;

    public StoreScreen(String entryTab, String entrySub, String entryArg) {
        super(class_2561.method_43471("store.title"), "store/main");
        pages.put("home", new HomePage(this));
        pages.put("bits", new BitsPage(this));
        pages.put("ranks", new RanksPage(this));
        pages.put("perks", new PerksPage(this));
        pages.put("keys", new KeysPage(this, "keys", "store/cards#keys", "KEYS"));
        pages.put("eggs", new KeysPage(this, "eggs", "store/cards#eggs", "EXOTICS"));
        pages.put("boosters", new BoostersPage(this));
        pages.put("bundles", new BundlesPage(this));
        pages.put("misc", new MiscPage(this));
        pages.put("crates", new AllCratesPage(this));
        // Crate pages are keyed "crate-" plus a kind so that crate() can show "crate-" +
        // entry.kind(); a kind outside these five finds no page and show does nothing.
        for (String type : List.of("spinner", "rewards", "pokemon", "legend", "egg")) {
            pages.put("crate-" + type, new CratePage(this, type));
        }
        // Keys here are the plural layout names; items() maps the singular layout strings from
        // callers onto them.
        for (String layout : List.of("tiles", "rows", "exotic", "titles", "messages", "emotes", "emojis")) {
            pages.put("items-" + layout, new ItemsPage(this, "items-" + layout, "store/crate#" + layout));
        }

        // The second supplier only varies on the home page: method_658 values 8000 and 11999 both
        // give 2 and 12000 gives 3, so the value changes every 4000 units, while on any other page
        // it stays 0.
        watch(StoreCache::version);
        watch(() -> current.equals("home") ? (int) (class_156.method_658() / 4000L) : 0);
        net(StoreNet.net());
        // Status messages from the network layer go to whichever page is current when they arrive.
        StoreNet.net().onMessage(this::status);
        // Called last so every page is registered before the entry arguments are routed.
        go(entryTab, entrySub, entryArg);
    }

    /**
     * Resets all static state, including the bits cart, so the next screen starts on home with no
     * remembered selections.
     */
    public static void forget() {
        MEMORY.clear();
        BitsPage.CART.clear();
        lastStorePage = "home";
    }

    /**
     * Never returns null; the first request for a key creates and stores an empty Memory.
     */
    public Memory memory(String key) {
        return MEMORY.computeIfAbsent(key, k -> new Memory());
    }

    // ---- Navigation

    public void go(String tab, String sub, String arg) {
        // Any casing of "CRATES" routes to the crate half, with a null arg treated as the
        // overview.
        if ("CRATES".equalsIgnoreCase(tab)) {
            crate(arg == null ? "" : arg);
            return;
        }
        // For example, sub "Ranks" becomes "ranks"; a null or empty sub reuses lastStorePage.
        String id = sub != null && !sub.isEmpty() ? sub.toLowerCase(Locale.ROOT) : lastStorePage;
        // Unknown ids and crate-half ids fall back to home, so go can only open a crate page
        // through the CRATES tab.
        if (!pages.containsKey(id) || pages.get(id).crates()) {
            id = "home";
        }
        if (arg != null && !arg.isEmpty()) {
            memory(id.equals("perks") ? "perks" : id).selected = arg;
        }
        // For bundles the arg also names the tab, on top of the selected value set just above.
        if (id.equals("bundles") && arg != null && !arg.isEmpty()) {
            memory("bundles").tab = arg;
        }
        show(id);
    }

    /**
     * selected must not be null since isEmpty is called on it; an empty value leaves the
     * remembered selection untouched.
     */
    public void store(String page, String selected) {
        if (!selected.isEmpty()) {
            // Bundles treats the value as a tab and clears the old selection inside it; other
            // pages take it as the selected entry.
            if (page.equals("bundles")) {
                memory("bundles").tab = selected;
                memory("bundles").selected = null;
            } else {
                memory(page).selected = selected;
            }
        }
        show(page);
    }

    /**
     * Crate ids are matched without regard to case, and the stored crate id takes the packet's
     * spelling.
     */
    public void crate(String id) {
        StoreCratesPacket crates = StoreCache.crates();
        if (id.isEmpty()) {
            this.crate = "";
            show("crates");
            return;
        }
        StoreCratesPacket.Crate entry = crateEntry(id);
        if (entry == null) {
            // With no crate list cached yet, the id is kept for a retry; if the list exists and
            // lacks it, the request is dropped and the overview is shown.
            pendingCrate = crates == null ? id : null;
            this.crate = "";
            show("crates");
            return;
        }
        this.crate = entry.id();
        pendingCrate = null;
        show("crate-" + entry.kind());
    }

    /**
     * crate and group are set before show so the items page can read them through crateId() and
     * group(); layout must not be null, because a switch on a null string throws.
     */
    public void items(String crateId, String app, String layout) {
        this.crate = crateId;
        this.group = app;
        String id;
        switch (layout) {
            case "tile" -> id = "items-tiles";
            case "exotic" -> id = "items-exotic";
            // Two layouts share one page, so "gradient" shows items-titles; any layout not listed
            // shows items-rows.
            case "title", "gradient" -> id = "items-titles";
            case "message" -> id = "items-messages";
            case "emote" -> id = "items-emotes";
            case "emoji" -> id = "items-emojis";
            default -> id = "items-rows";
        }
        show(id);
    }

    public void show(String id) {
        StorePage page = pages.get(id);
        // Unregistered ids are ignored, leaving the current page and current untouched.
        if (page == null) {
            return;
        }
        // Re-showing the page already on screen first clears it with showPage(null) before showing
        // it again.
        if (id.equals(current) && ui() != null) {
            showPage(null);
        }
        current = id;
        // Only store-half pages update lastStorePage, so visiting crates keeps the last store page
        // for go.
        if (!page.crates()) {
            lastStorePage = page.nav();
        }
        showPage(page);
        if (ui() != null) {
            showShell(ui());
        }
    }

    public String crateId() {
        return crate;
    }

    public String group() {
        return group;
    }

    public StorePage page(String id) {
        return pages.get(id);
    }

    // ---- Cached store data

    public StoreCratesPacket.Crate crateEntry(String id) {
        StoreCratesPacket packet = StoreCache.crates();
        if (packet == null || id == null) {
            return null;
        }
        for (StoreCratesPacket.Crate crate : packet.crates()) {
            if (crate.id().equalsIgnoreCase(id)) {
                return crate;
            }
        }
        return null;
    }

    /**
     * Same lookup as crateEntry, over the cached catalog's options.
     */
    public StoreCatalogPacket.Option option(String id) {
        StoreCatalogPacket catalog = StoreCache.catalog();
        if (catalog == null || id == null) {
            return null;
        }
        for (StoreCatalogPacket.Option option : catalog.options()) {
            if (option.id().equalsIgnoreCase(id)) {
                return option;
            }
        }
        return null;
    }

    /**
     * Only KEYS and EXOTICS options count, so a same-id option in another category is never
     * returned as a crate's key; a null crateId matches nothing.
     */
    public StoreCatalogPacket.Option keyOption(String crateId) {
        StoreCatalogPacket catalog = StoreCache.catalog();
        if (catalog == null) {
            return null;
        }
        for (StoreCatalogPacket.Option option : catalog.options()) {
            if (!(option.category().equals("KEYS") || option.category().equals("EXOTICS"))) {
                continue;
            }
            if (option.id().equalsIgnoreCase(crateId)) {
                return option;
            }
        }
        return null;
    }

    /**
     * A crate appears in the crate nav if it is for sale or the wallet holds more than zero of it.
     */
    public boolean listed(StoreCratesPacket.Crate crate) {
        return crate.forSale() || held(crate.id()) > 0;
    }

    /**
     * Reports 0 when no wallet is cached, the same as holding none.
     */
    public int held(String crateId) {
        StoreWalletPacket wallet = StoreCache.wallet();
        return wallet == null ? 0 : wallet.held(crateId);
    }

    public double bits() {
        StoreWalletPacket wallet = StoreCache.wallet();
        return wallet == null ? 0 : wallet.bits();
    }

    // ---- Actions

    /**
     * Open the purchase dialog for a catalogue entry.
     */
    public void purchase(StoreCatalogPacket.Option option) {
        if (option == null) {
            return;
        }
        purchase = PurchaseDialog.open(this, option, () -> purchase = null);
    }

    /**
     * Open a crate. {@code NOKEY} opens the purchase dialog for the crate's key.
     */
    public void open(String crateId, Button button) {
        // On failure with code NOKEY, the key's purchase dialog opens only if the catalog has a
        // matching key option; in every outcome the crate list and that crate's detail are
        // requested again.
        StoreNet.action(button, "OPEN", crateId, "", 0, 0, result -> {
            if (!result.ok() && result.code().equals("NOKEY")) {
                StoreCatalogPacket.Option keyOption = keyOption(crateId);
                if (keyOption != null) {
                    purchase(keyOption);
                }
            }
            StoreNet.request("crates", "", true);
            StoreNet.request("crate", crateId, true);
        });
    }

    /**
     * Ask the server for the webstore link and offer to open it; closes the menu if none is given.
     */
    public void webstore() {
        // The reply's option field carries the link; an empty link counts the same as a failure.
        StoreNet.action(null, "BITS", "", "LINK", 0, 0, result -> {
            if (result.ok() && !result.option().isEmpty()) {
                checkout(result.option());
            } else {
                method_25419();
            }
        });
    }

    public void checkout(String url) {
        class_407.method_49623(this, url);
    }

    public void status(class_2561 message, boolean ok) {
        // Goes to the current page only; if it is not found, the message is dropped.
        StorePage page = pages.get(current);
        if (page != null) {
            page.status(message, ok);
        }
    }

    /**
     * Clearing crateTitle makes the title fall back to its key; without a built UI only that field
     * changes.
     */
    public void crumb(class_2561 page, class_2561 sub) {
        crateTitle = null;
        if (ui() == null) {
            return;
        }
        title(ui());
        crumbText(page, sub);
    }

    public void crateCrumb(class_2561 name, class_2561 type) {
        // The short category text is only built when a type is given, and it replaces the page
        // part of the crumb.
        String sub = type == null ? null : StoreFormat.categoryShort(name, type);
        // Rebuilt from the name's string; an empty name leaves crateTitle null so title() uses its
        // key.
        crateTitle = name.getString().isEmpty() ? null : class_2561.method_43470(name.getString());
        if (ui() == null) {
            return;
        }
        title(ui());
        crumbText(sub == null ? null : class_2561.method_43470(sub), null);
    }

    private void crumbText(class_2561 page, class_2561 sub) {
        if (page == null) {
            // A null page empties the crumb label.
            ui().find("crumb", Label.class).text(class_2561.method_43473());
            return;
        }
        class_2561 name = class_2561.method_43470(page.getString());
        // One part uses store.crumb, two parts use store.crumb2, each part rebuilt from its
        // string.
        ui().find("crumb", Label.class).text(sub == null
                ? class_2561.method_43469("store.crumb", name)
                : class_2561.method_43469("store.crumb2", name, class_2561.method_43470(sub.getString())));
    }

    private void title(Ui ui) {
        // The store half always shows store.title; the crate half shows the crate name when one is
        // set, otherwise store.crates.title.
        ui.find("title", Label.class).text(crateTitle != null && !storeHalf()
                ? crateTitle
                : class_2561.method_43471(storeHalf() ? "store.title" : "store.crates.title"));
    }

    // ---- Lifecycle

    @Override
    protected void onShown() {
        // Refreshes all four cached data sets each time the screen is shown.
        StoreNet.request("store", "", true);
        StoreNet.request("wallet", "", true);
        StoreNet.request("crates", "", true);
        StoreNet.request("bits", "", true);
    }

    @Override
    protected void bind(Ui ui) {
        ui.find("info", IconButton.class).tooltip((Supplier<List<class_2561>>) this::infoTooltip);
        // The store nav is only marked when the current page is on the store half.
        ui.find("store-nav", Nav.class).current(storeHalf() ? pages.get(current).nav() : null).onSelect(this::show);
        // Crate rows carry ids of the form "c-" plus the crate id, so the prefix is stripped
        // before navigating.
        ui.find("crate-nav", Nav.class).onSelect(id -> {
            if (id.equals("all")) {
                crate("");
            } else {
                crate(id.substring("c-".length()));
            }
        }).onReselect(id -> {
            if (!id.equals("all")) {
                crate(id.substring("c-".length()));
            }
        });
        // The switch row clears its own selection so it acts like a button, then flips halves:
        // store to the crate overview, crates to store home.
        ui.find("switch", Nav.class).onSelect(id -> {
            ui.find("switch", Nav.class).current(null);
            if (storeHalf()) {
                crate("");
            } else {
                store("home", "");
            }
        });
        ui.find("bits-block", ClickArea.class).onClick(click -> show("bits")).tooltip(class_2561.method_43471("store.bits.tip"));
        showShell(ui);
    }

    @Override
    protected void onDataChanged() {
        // crate() clears pendingCrate whether or not the id is found now that a list exists, so
        // the retry runs only once.
        if (pendingCrate != null && StoreCache.crates() != null) {
            crate(pendingCrate);
        }
        if (ui() != null) {
            showShell(ui());
        }
        if (purchase != null) {
            purchase.refresh();
        }
    }

    // ---- Shell

    private boolean storeHalf() {
        // Decided only by the current page's crates() flag.
        return !pages.get(current).crates();
    }

    private void showShell(Ui ui) {
        boolean store = storeHalf();
        title(ui);
        ui.find("corner", Icon.class).src(store ? STORE_ICON : CRATES_ICON);
        Nav storeNav = ui.find("store-nav", Nav.class);
        Nav crateNav = ui.find("crate-nav", Nav.class);
        storeNav.visible(store);
        crateNav.visible(!store);
        ui.find("bits-block", Widget.class).visible(true);

        StoreCatalogPacket catalog = StoreCache.catalog();
        // the first catalog option of each category supplies its nav row's icon
        if (catalog != null) {
            // Each pair maps a nav row id to a catalog category; only the first option in that
            // category sets the icon, even when the row is absent.
            for (String[] pair : new String[][]{{"eggs", "EXOTICS"}, {"boosters", "SERVER_BOOSTERS"}}) {
                for (StoreCatalogPacket.Option option : catalog.options()) {
                    if (option.category().equals(pair[1])) {
                        NavRow entry = Ui.findIn(storeNav, pair[0], NavRow.class);
                        if (entry != null) {
                            entry.item(option.icon());
                        }
                        break;
                    }
                }
            }
        }
        StoreBitsPacket bitsList = StoreCache.bits();
        if (bitsList == null) {
            // Asks for the bits packs when they are missing, so the sale tag can appear on a later
            // redraw.
            StoreNet.request("bits", "", false);
        }
        String discount = MenuGlyphs.get("pill:sale");
        // The bits row gets the sale pill only when some pack has a web sale above zero and the
        // glyph is not empty; otherwise the tag is cleared.
        storeNav.tag("bits", bitsList != null && BitsPage.webSale(bitsList.packs()) > 0
                && !discount.isEmpty() ? MenuGlyphs.styled(discount) : null);

        if (store) {
            storeNav.current(pages.get(current).nav());
        } else {
            crateRows(ui, crateNav);
            // Marks "all" for the overview or the selected crate's "c-" row.
            crateNav.current(crate.isEmpty() ? "all" : "c-" + crate);
        }

        // The switch row's label and icon name the other half, not the current one.
        NavRow other = Ui.findIn(ui.find("switch", Nav.class), "other", NavRow.class);
        other.label(class_2561.method_43471(store ? "store.nav.crates" : "store.nav.store"));
        other.icon(store ? CRATES_ICON : STORE_ICON);

        bitsBlock(ui, catalog);
    }

    private void crateRows(Ui ui, Nav nav) {
        // Old crate rows and separators are removed first, so repeated redraws do not duplicate
        // them.
        nav.removeRows(id -> id.startsWith("c-") || id.startsWith("sep-"));
        StoreCratesPacket packet = StoreCache.crates();
        if (packet == null) {
            return;
        }
        String groupName = null;
        for (StoreCratesPacket.Crate entry : packet.crates()) {
            if (!listed(entry)) {
                continue;
            }
            // A separator is added whenever the group differs from the previous listed crate;
            // groups A, A, B give sep-A, two rows, sep-B, one row, so a group split in the packet
            // order gets a second separator with the same id.
            if (!entry.group().equals(groupName)) {
                groupName = entry.group();
                nav.add(ui.expand("store-separator", Map.of("id", "sep-" + groupName)));
            }
            NavRow row = (NavRow) ui.expand("store-crate-row", Map.of("id", "c-" + entry.id()));
            // Drops a trailing " crate" or " egg" in any case, so "Legend Crate" is labelled
            // "Legend".
            String name = entry.name().getString().replaceAll("(?i) (crate|egg)$", "");
            row.label(StoreFormat.crateColours(entry.name(), name));
            row.item(entry.key());
            nav.add(row);
        }
        nav.markDirty();
    }

    private void bitsBlock(Ui ui, StoreCatalogPacket catalog) {
        StoreWalletPacket wallet = StoreCache.wallet();
        ui.find("bits-balance", Label.class).text(wallet == null ? class_2561.method_43473() : StoreFormat.bits(wallet.bits(), 0xFFFFFF));
        // A sale shows only while its end time is still in the future and at least one category is
        // discounted.
        boolean sale = catalog != null && catalog.saleEnds() > System.currentTimeMillis() && !catalog.saleCategories().isEmpty();
        ui.find("bits-sale-line", Widget.class).visible(sale);
        ui.find("bits-ends-line", Widget.class).visible(sale);
        if (!sale) {
            return;
        }
        // The largest category discount is shown; discounts 0.1 and 0.25 give 0.25, formatted by
        // StoreFormat.off.
        double off = catalog.saleCategories().stream().mapToDouble(StoreCatalogPacket.Discount::discount).max().orElse(0);
        ui.find("bits-sale-label", Label.class).text(StoreFormat.coloured(catalog.saleName(), 0xFFD84A));
        ui.find("bits-sale", Label.class).text(class_2561.method_43470("-" + StoreFormat.off(off)).method_54663(0x55FF55));
        // Remaining time in whole seconds, for example 90500 ms left gives 90.
        ui.find("bits-ends", Label.class).text(class_2561.method_43470(StoreFormat.span((catalog.saleEnds() - System.currentTimeMillis()) / 1000)));
    }

    // ---- Info popup

    private List<class_2561> infoTooltip() {
        // On the crate half with a crate selected whose cached detail has info lines, the tooltip
        // is a header, a blank line, those lines, another blank line and the wiki line; otherwise
        // it uses the generic bits and ranks lines.
        if (!storeHalf() && !crate.isEmpty()) {
            StoreCratePacket detail = StoreCache.crate(crate);
            if (detail != null && !detail.info().isEmpty()) {
                List<class_2561> lines = new ArrayList<>();
                lines.add(class_2561.method_43471("menukit.info.title")
                        .method_27695(class_124.field_1075, class_124.field_1067));
                lines.add(class_2561.method_43473());
                lines.addAll(detail.info());
                lines.add(class_2561.method_43473());
                lines.add(wikiLine());
                return lines;
            }
        }
        return infoLines(true,
                class_2561.method_43471("store.info.bits"),
                class_2561.method_43471("store.info.ranks"));
    }

    @Override
    protected void onInfo() {
        // Only notifies the server; no reply callback is given.
        StoreNet.action(null, "INFO", "", "", 0, 0, null);
    }

    @Override
    protected void onSettings() {
        // Each toggle saves the options at once and shows the classic hint only when turned on.
        ClientMenuOptions o = UserOptions.getClientMenus();
        OptionsPopover.open(this, class_2561.method_43471("store.options.title"), List.of(
            new OptionsPopover.Row(
                class_2561.method_43471("store.options.classic_store"),
                class_2561.method_43471("text.autoconfig.apexintegration.option.storeUseClassicMenus.@Tooltip"),
                o::storeUseClassicMenus,
                on -> {
                    o.setStoreUseClassicMenus(on);
                    UserOptions.save(true);
                    if (on) {
                        classicHint();
                    }
                }
            ),
            new OptionsPopover.Row(
                class_2561.method_43471("store.options.classic_crates"),
                class_2561.method_43471("text.autoconfig.apexintegration.option.cratesUseClassicMenus.@Tooltip"),
                o::cratesUseClassicMenus,
                on -> {
                    o.setCratesUseClassicMenus(on);
                    UserOptions.save(true);
                    if (on) {
                        classicHint();
                    }
                }
            )
        ));
    }
}
