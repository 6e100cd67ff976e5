/*
 * Client-side form for posting a buy request: the user picks a category tab, fills criteria
 * through the CriteriaEditor (which calls back into this page through the Host methods), and a
 * side pane shows a preview, market figures, the offer, the run length and the money it would
 * hold. Each criteria edit goes through changed(), which pushes back the checkDue deadline and
 * recomputes cache keys in request(); onTick sends the "check" query once the deadline passes, and
 * the pane later reads the answer from GtsCache by checkKey. Posting re-runs blocked(), asks for
 * confirmation, then sends a POST_REQUEST action with the criteria that hold values. A successful
 * result resets the form and drops cached request lists. memory.tab and memory.criteria hold the
 * form state that every method reads.
 */
package net.quarovo.apexintegration.modules.gts.ui.pages;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.gts.GtsCache;
import net.quarovo.apexintegration.modules.gts.GtsFormat;
import net.quarovo.apexintegration.modules.gts.GtsNet;
import net.quarovo.apexintegration.modules.gts.ui.CriteriaEditor;
import net.quarovo.apexintegration.modules.gts.ui.GtsDialogs;
import net.quarovo.apexintegration.modules.gts.ui.GtsPage;
import net.quarovo.apexintegration.modules.gts.ui.GtsScreen;
import net.quarovo.apexintegration.modules.gts.ui.GtsUi;
import net.quarovo.apexintegration.modules.menukit.core.Column;
import net.quarovo.apexintegration.modules.menukit.core.Grid;
import net.quarovo.apexintegration.modules.menukit.core.Row;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.popup.ConfirmDialog;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.NumberField;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Pager;
import net.quarovo.apexintegration.modules.menukit.widgets.ScrollBox;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Stepper;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.packets.gts.Criterion;
import net.quarovo.apexintegration.packets.gts.GtsActionPacket;
import net.quarovo.apexintegration.packets.gts.GtsCheckPacket;
import net.quarovo.apexintegration.packets.gts.GtsHelloPacket;
import net.quarovo.apexintegration.packets.gts.GtsOptionsPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestPacket;
import net.quarovo.apexintegration.packets.gts.GtsResultPacket;
import net.quarovo.apexintegration.packets.gts.GtsWalletPacket;

/**
 * Page for posting a buy request: a criteria editor plus a pane with a
 * preview, market stats, the offer and how many days the request runs.
 */
@Environment(EnvType.CLIENT)
public final class NewRequestPage extends GtsPage implements CriteriaEditor.Host {

    /**
     * The order here is the order of the tabs; a stored tab outside this list makes tab() fall
     * back to "pokemon".
     */
    private static final List<String> TABS = List.of("pokemon", "item", "cosmetic");
    /**
     * changed() adds this to the current clock reading, so a check goes out only after edits pause
     * this long; each new edit moves the deadline later.
     */
    private static final long CHECK_DELAY = 400L;
    /**
     * Number of "mk" line slots handed to GtsUi.lines; showPane builds exactly this many market
     * lines when ready and none otherwise.
     */
    private static final int MARKET_LINES = 4;
    /** Pane footer height while the form is shown. */
    private static final int FOOT = 98;

    private final CriteriaEditor editor = new CriteriaEditor(this, false);

    /** The post button. */
    private Button main;
    /**
     * Whole-number offer per unit; prefill rounds into it, and zero or less makes blocked() refuse
     * the post.
     */
    private long offer;
    private int quantity = 1;
    /**
     * Zero means not chosen yet; showPane replaces it with the default whenever it is zero or not
     * among the offered choices.
     */
    private int days;

    /** `true` while the `+ Add` panel is open. */
    private boolean addOpen;

    /**
     * Cache keys for the species options and the market check; null means no lookup applies, and
     * options() and check() then return null.
     */
    private String optionsKey, checkKey;
    /**
     * -1 means no check is pending; otherwise the clock reading at or after which onTick sends the
     * check query.
     */
    private long checkDue = -1;

    public NewRequestPage(GtsScreen gts) {
        super(gts, "new_request", "gts/new_request");
    }

    private String tab() { return memory.tab != null && TABS.contains(memory.tab) ? memory.tab : "pokemon"; }

    /**
     * Upper-case form of the tab used in packets and slotsCategory, e.g. "item" becomes "ITEM".
     */
    private String category() { return tab().toUpperCase(Locale.ROOT); }

    /**
     * Name of the criterion that must hold a value before the form counts as ready: "species" on
     * the pokemon tab, otherwise the tab name itself, e.g. "cosmetic".
     */
    private String required() { return tab().equals("pokemon") ? "species" : tab(); }

    @Override public String slotsCategory() { return category(); }
    @Override protected boolean autoRefresh() { return false; }

    /**
     * Fills the form from a ready set of criteria, an offer per unit and a
     * quantity.
     */
    public void prefill(String category, List<Criterion> criteria, double unitPrice,
                        int suggestedQuantity, class_2561 title, class_1799 display) {
        // A category outside TABS is stored as given, but tab() then treats it as "pokemon"; the
        // criteria list is replaced, not merged.
        memory.tab = category.toLowerCase(Locale.ROOT);
        memory.criteria.clear();
        memory.criteria.addAll(criteria);
        String key = CriteriaEditor.value(criteria, required(), null);
        // Only non-pokemon tabs register a display name and item for the required value, since
        // species names are looked up through GtsUi.species instead.
        if (key != null && !required().equals("species")) editor.name(key, GtsUi.cardName(title), display);
        // Math.round takes 12.5 to 13; a suggested quantity of 0 or below becomes 1.
        offer = Math.round(unitPrice);
        quantity = Math.max(1, suggestedQuantity);
        // Check right away rather than after the usual delay.
        checkDue = class_156.method_658();
    }

    @Override public GtsScreen screen() { return screen; }
    @Override public Ui editorUi() { return ui(); }
    @Override public List<Criterion> criteria() { return memory.criteria; }
    @Override public GtsOptionsPacket options() { return optionsKey == null ? null : GtsCache.get(optionsKey, GtsOptionsPacket.class); }
    /**
     * Moves the check deadline, recomputes the cache keys, and rebuilds only when a Ui is bound,
     * so the editor may call this before binding.
     */
    @Override public void changed() { checkDue = class_156.method_658() + CHECK_DELAY; request(); if (ui() != null) refresh(); }

    /**
     * When the check answer is not cached yet and no deadline is set, it is scheduled for now; an
     * existing deadline, such as one just set by changed(), is kept so the debounce still holds.
     */
    @Override protected void request() {
        optionsKey = null;
        String species = editor.speciesId();
        if (tab().equals("pokemon") && species != null) optionsKey = ask(GtsRequestPacket.of("options").arg(species), Long.MAX_VALUE, false);
        if (ready()) {
            GtsRequestPacket query = checkQuery();
            checkKey = query.key();
            if (!GtsCache.has(checkKey) && checkDue < 0) checkDue = class_156.method_658();
        } else checkKey = null;
    }

    /**
     * The criteria are put into a fresh list so later edits to memory.criteria do not change the
     * list inside this query.
     */
    private GtsRequestPacket checkQuery() {
        return GtsRequestPacket.of("check").category(category()).criteria(new ArrayList<>(memory.criteria));
    }

    private GtsCheckPacket check() { return checkKey == null ? null : GtsCache.get(checkKey, GtsCheckPacket.class); }

    /**
     * The form counts as ready only when CriteriaEditor.value gives a non-null value for the
     * required criterion.
     */
    private boolean ready() { return CriteriaEditor.value(memory.criteria, required(), null) != null; }

    /**
     * The deadline is cleared before sending so the next tick does not send again; if the form is
     * no longer ready by then, the pending check is dropped unsent.
     */
    @Override protected void onTick() {
        if (checkDue < 0 || class_156.method_658() < checkDue) return;
        checkDue = -1;
        if (ready()) { GtsRequestPacket query = checkQuery(); checkKey = query.key(); GtsNet.request(query); }
    }

    @Override
    protected void bindPage(Ui ui) {
        // Hides the shared page widgets (search, pager, square buttons) that this form does not
        // use.
        main = ui.find("main", Button.class);
        ui.find("search", SearchField.class).visible(false);
        ui.find("pager", Pager.class).visible(false);
        ui.find("square", Button.class).visible(false);
        ui.find("square2", Button.class).visible(false);

        List<Tabs.Tab> cats = new ArrayList<>();
        for (String key : TABS) cats.add(new Tabs.Tab(key, GtsUi.categoryName(key)));
        // When any criterion holds a value, the tab strip is set straight back to the current tab,
        // so the selection only really changes once the dialog's confirm runs switchTo.
        ui.find("tabs", Tabs.class).set(cats).onChange(key -> {
            if (key.equals(tab())) return;
            boolean dirty = false;
            for (Criterion criterion : memory.criteria) dirty |= !criterion.values().isEmpty();
            if (!dirty) { switchTo(key); return; }
            ConfirmDialog.open(ui, class_2561.method_43471("gts.new.switch_confirm"), class_2561.method_43471("gts.button.confirm"), () -> switchTo(key));
            ui.find("tabs", Tabs.class).active(tab());
        });

        // After refresh shows the panel, the scroll box is asked to bring it into view; closing
        // does no scrolling.
        ui.find("add", CycleChip.class).onPress(() -> {
            addOpen = !addOpen;
            refresh();
            if (addOpen) ui.find("rows-scroll", ScrollBox.class).scrollToLater(ui.find("add-panel", Column.class));
        }).tooltip((class_2561) null);
        ui.find("retry", Link.class).onClick(click -> again());

        // Offer edits update only the money lines and post button, not the whole page.
        ui.find("offer", NumberField.class).onChange(value -> { offer = value; showMoney(ui); });
        // The option values are the day numbers written as strings in showPane, so parseInt takes
        // "7" to 7.
        ui.find("days", OptionGroup.class).onChange(value -> days = Integer.parseInt(value));
        // The tooltip is built each time it shows, so it reflects the tax rate cached at that
        // moment for the current category.
        ui.find("money-0", Widget.class).tooltip(() -> List.of(
                class_2561.method_43471("gts.new.refund"),
                class_2561.method_43469("gts.new.tax_tip", GtsFormat.percent(GtsCache.taxRate(category())))));

        main.label(class_2561.method_43471("gts.button.post"));
        main.onClick(click -> post());
    }

    /**
     * Clears criteria, quantity, the add panel and the check key; offer and days are left as they
     * were.
     */
    private void switchTo(String key) {
        memory.tab = key;
        memory.criteria.clear();
        quantity = 1;
        addOpen = false;
        checkKey = null;
        again();
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        GtsHelloPacket hello = GtsCache.hello();
        boolean pokemon = tab().equals("pokemon");
        ui.find("tabs", Tabs.class).active(tab());
        ui.find("retry", Link.class).visible(false);

        ui.find("empty", Label.class).visible(false);
        // Required field is implicit: add its row if missing.
        if (CriteriaEditor.find(memory.criteria, required()) == null) memory.criteria.add(0, new Criterion(required(), List.of()));
        // The editor fills the rows from memory.criteria; the item tab then gets an extra quantity
        // row appended below them.
        Column rows = ui.find("rows", Column.class);
        editor.show(rows);
        if (tab().equals("item")) rows.add(quantityRow(ui, hello));

        // Counts criteria that hold at least one value; exactly 1 picks the singular text key, any
        // other count (0 included) the plural one.
        int selected = 0;
        for (Criterion criterion : memory.criteria) if (!criterion.values().isEmpty()) selected++;
        ui.find("info-text", Label.class).text(class_2561.method_43469(selected == 1 ? "gts.new.count.one" : "gts.new.count", selected));

        // `+ Add` shows only when there are fields left to add.
        boolean canAdd = (pokemon || tab().equals("item")) && ready() && !editor.addable().isEmpty();
        // Resetting addOpen here keeps the panel from reopening by itself once adding becomes
        // possible again.
        if (!canAdd) addOpen = false;
        ui.find("add", CycleChip.class).visible(canAdd);
        ui.find("add-panel", Column.class).visible(addOpen);
        if (addOpen) {
            editor.addPanel(ui.find("add-grid", Grid.class), () -> { addOpen = false; refresh(); });
        }

        screen.crumb(class_2561.method_43471("gts.nav.new_request"), GtsUi.categoryName(tab()));
        showPane(ui, hello);
    }

    /** Items only: quantity row with a stepper. */
    private Widget quantityRow(Ui ui, GtsHelloPacket hello) {
        // Builds a criterion row from the "gts-criterion-row" template with its remove button
        // hidden, so quantity can never be dropped.
        Widget row = ui.expand("gts-criterion-row", Map.of());
        Ui.findIn(row, "icon", Icon.class).src(GtsUi.criterionIcon(ui, "quantity"));
        Ui.findIn(row, "label", Label.class).text(class_2561.method_43471("gts.criterion.quantity"));
        Ui.findIn(row, "remove", IconButton.class).visible(false);
        // Upper bound comes from the server's hello, 64 when unknown.
        int most = hello == null ? 64 : Math.max(1, hello.maxItemQuantity());
        Stepper stepper = (Stepper) ui.expand("gts-ctl-stepper", Map.of("min", "1", "max", String.valueOf(most)));
        // Clamps the stored quantity to the current bound, e.g. a quantity of 20 with a bound of
        // 16 becomes 16; a reported bound of 0 still allows 1.
        quantity = Math.max(1, Math.min(most, quantity));
        // Each stepper change re-clamps, then goes through changed(), which reschedules the check
        // and rebuilds the page.
        stepper.value(quantity).onChange(value -> { quantity = Math.max(1, Math.min(most, value)); changed(); });
        Ui.findIn(row, "control", Row.class).add(stepper);
        return row;
    }

    private void showPane(Ui ui, GtsHelloPacket hello) {
        boolean ready = ready();
        boolean item = tab().equals("item");
        GtsCheckPacket check = ready ? check() : null;
        Criterion wanted = CriteriaEditor.find(memory.criteria, required());
        List<String> values = wanted == null ? List.<String>of() : wanted.values();
        Species found = tab().equals("pokemon") ? GtsUi.species(editor.speciesId()) : null;

        PokemonPreview preview = ui.find("preview", PokemonPreview.class);
        if (found != null) GtsUi.preview(preview, editor.speciesId(), editor.aspects());
        else preview.visible(false);
        // Not ready uses class_1799.field_8037, a pokemon uses its species icon with the current
        // aspects, and other tabs use the editor's icon for the required values.
        class_1799 icon = !ready ? class_1799.field_8037 : found != null
                ? GtsUi.speciesIcon(found, Set.copyOf(editor.aspects())) : editor.fieldIcon(required(), values);
        // The pane item shows only when the preview is hidden and the icon fails method_7960().
        GtsUi.paneItem(ui, icon, !preview.visible && !icon.method_7960());
        ui.find("pane-empty", Widget.class).visible(!ready);
        ui.find("pane-empty-icon", Icon.class).src(GtsUi.criterionIcon(ui, required()));
        ui.find("pane-empty-text", Label.class).text(class_2561.method_43471("gts.new.empty." + tab()));

        class_5250 name = GtsFormat.coloured(found != null ? class_2561.method_43470(found.getName()) : editor.fieldText(required(), values), 0xFFFF55);
        // Items asking for more than one unit get a suffix on the name, e.g. " ×5".
        if (item && quantity > 1) name.method_10852(class_2561.method_43470(" ×" + quantity).method_54663(0xBFE1FF));
        Label paneName = ui.find("pane-name", Label.class);
        paneName.visible(ready);
        paneName.text(ready ? name : class_2561.method_43473());
        class_2561 summary = editor.preview();
        Label paneSummary = ui.find("pane-summary", Label.class);
        // The summary label is hidden when the editor's preview text is empty, even when the form
        // is ready.
        paneSummary.visible(ready && !summary.getString().isEmpty());
        paneSummary.text(summary);

        // Market block: matching listings / sold 90d / median180 / last sale.
        List<GtsUi.Line> market = new ArrayList<>();
        if (ready) {
            // Until the check answer is cached, each line shows an empty value; a median of zero
            // or below shows the no-sales text, and a last-sale time of zero or below shows the
            // never text.
            market.add(GtsUi.Line.of("gts.new.matching", check == null ? class_2561.method_43473() : class_2561.method_43470(GtsFormat.full(check.matchingListings()))));
            market.add(GtsUi.Line.of("gts.picker.sales90", check == null ? class_2561.method_43473() : class_2561.method_43470(GtsFormat.full(check.sales90()))));
            market.add(GtsUi.Line.of("gts.pane.median180", check == null ? class_2561.method_43473()
                    : check.median180() <= 0 ? class_2561.method_43471("gts.pane.no_sales").method_54663(0x8FB3D9) : GtsFormat.money(check.median180(), 0xFFD84A)));
            market.add(GtsUi.Line.of("gts.picker.last_sale", check == null ? class_2561.method_43473()
                    : check.lastSaleAt() > 0 ? GtsFormat.ago(check.lastSaleAt()) : class_2561.method_43471("gts.picker.never").method_54663(0x8FB3D9)));
        }
        GtsUi.lines(ui, "mk", MARKET_LINES, market);

        // Offer + days.
        ui.find("offer-line", Widget.class).visible(ready);
        ui.find("days-line", Widget.class).visible(ready);
        ui.find("offer-label", Label.class).text(class_2561.method_43471(item ? "gts.new.offer_each" : "gts.new.offer"));
        NumberField field = ui.find("offer", NumberField.class);
        // The field is written only when it differs from offer, which is how prefill and onResult
        // values reach it.
        if (field.value() != offer) field.value(offer);
        List<Option> options = new ArrayList<>();
        // Without a hello packet the choices are 3, 7 and 14 days with 7 as the default.
        List<Integer> choices = hello == null ? List.of(3, 7, 14) : hello.requestDays();
        for (int day : choices) options.add(new Option(String.valueOf(day), class_2561.method_43469("gts.new.days", day)));
        if (days == 0 || !choices.contains(days)) days = hello == null ? 7 : hello.defaultRequestDays();
        ui.find("days", OptionGroup.class).options(options).value(String.valueOf(days));

        // The footer is FOOT plus 6 while the form shows and just 6 otherwise.
        GtsUi.paneFoot(ui, (ready ? FOOT : 0) + 6);
        showMoney(ui);
    }

    private void showMoney(Ui ui) {
        boolean ready = ready();
        double held = held();
        GtsWalletPacket wallet = GtsCache.wallet();
        // A missing wallet counts as a zero balance, so any positive hold shows a negative balance
        // afterwards.
        double after = (wallet == null ? 0 : wallet.balance()) - held;
        List<GtsUi.Line> money = new ArrayList<>();
        if (ready) {
            money.add(GtsUi.Line.of("gts.new.held_now", GtsFormat.money(held, 0xFFD84A)));
            int colour = after < 0 ? 0xFF5555 : 0xFFFFFF;
            money.add(GtsUi.Line.of("gts.new.balance_after",
                    Math.abs(after) >= 1e6 ? GtsFormat.moneyShort(after, colour) : GtsFormat.money(after, colour)));
        }
        GtsUi.lines(ui, "money", 2, money);
        class_2561 blocked = blocked();
        // The post button shows only when ready; it turns gray and carries the blocking reason as
        // its tooltip whenever blocked() returns one.
        main.visible(ready);
        main.colour(blocked == null ? "green" : "gray");
        main.tooltip(blocked);
        footer();
    }

    /** Money locked up now, quantity-aware for item requests. */
    private double held() { return offer * (tab().equals("item") ? quantity : 1); }

    /**
     * Checks run in order and the first hit wins: no positive offer, then an offer below the
     * check's minimum if the check is cached, then a balance below the held amount; null means the
     * post may go ahead.
     */
    private class_2561 blocked() {
        GtsWalletPacket wallet = GtsCache.wallet();
        GtsCheckPacket check = check();
        if (offer <= 0) return class_2561.method_43471("gts.new.blocked.offer");
        if (check != null && offer < check.minOffer()) return class_2561.method_43469("gts.new.min_offer", GtsFormat.money(check.minOffer(), 0xFFD84A));
        if ((wallet == null ? 0 : wallet.balance()) < held()) return class_2561.method_43471("gts.new.blocked.balance");
        return null;
    }

    private void post() {
        // blocked() is run again here because the offer or wallet may have changed since the
        // button was last coloured.
        if (!ready()) return;
        class_2561 blocked = blocked();
        if (blocked != null) { status(blocked, false); return; }
        boolean item = tab().equals("item");
        double held = held();
        // Confirmation text; the first two lines show the held amount.
        class_2561 text = GtsDialogs.lines(
                class_2561.method_43469("gts.confirm.post1", GtsFormat.money(held, 0xFFD84A)),
                class_2561.method_43469("gts.confirm.post2", GtsFormat.money(held, 0xFFD84A)),
                class_2561.method_43471("gts.confirm.post3"));
        // Send only criteria that hold a value.
        List<Criterion> sent = new ArrayList<>();
        // Rows added but left empty are left out, so the server gets only criteria with values.
        for (Criterion criterion : memory.criteria) if (!criterion.values().isEmpty()) sent.add(criterion);
        // Quantity is sent only for items; every other category sends 1 whatever the stored
        // quantity is.
        GtsDialogs.confirm(screen, true, text, () -> GtsNet.action(main,
                GtsActionPacket.of("POST_REQUEST").category(category()).criteria(sent)
                        .amount(offer).quantity(item ? quantity : 1).days(days)));
    }

    @Override
    protected void onResult(GtsResultPacket result) {
        // Failed results leave the form untouched so the user can adjust and retry.
        if (!result.ok()) return;
        memory.criteria.clear();
        offer = 0;
        quantity = 1;
        checkKey = null;
        // Drops the cached request-list entries under these keys so those lists do not keep
        // showing pre-post data.
        GtsCache.forget("requests|");
        GtsCache.forget("mine_requests|");
        // The offer field is zeroed here as well, because showPane syncs it only when the page
        // rebuilds.
        if (ui() != null) ui().find("offer", NumberField.class).value(0L);
    }
}
