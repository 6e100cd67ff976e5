package net.quarovo.apexintegration.modules.store.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_746;
import net.quarovo.apexintegration.modules.menukit.core.MenuPage;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Stack;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemList;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Pager;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.store.StoreCache;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.modules.store.StoreNet;
import net.quarovo.apexintegration.packets.store.StoreBitsPacket;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;

import org.jetbrains.annotations.Nullable;

/**
 * A store page: a menukit page plus the store's shared chrome. Concrete pages bind their layout
 * and issue their {@link StoreNet} queries in {@code request}; {@link #loadText} gives the line to
 * show while those queries are not yet cached.
 */
@Environment(EnvType.CLIENT)
public abstract class StorePage extends MenuPage {

    protected final StoreScreen screen;
    /** Also the navigation target. */
    public final String id;
    protected final StoreScreen.Memory memory;

    protected StorePage(StoreScreen screen, String id, String layout) {
        super(layout);
        this.screen = screen;
        this.id = id;
        this.memory = screen.memory(id);
    }

    /** The page's entry in the nav rail. */
    public String nav() {
        return id;
    }

    public boolean crates() {
        return false;
    }

    /** The page that back returns to; `null` for top-level pages. */
    public String parent() {
        return null;
    }

    @Override
    protected final void bind(Ui ui) {
        Pager pager = ui.lookup("pager", Pager.class);
        if (pager != null) {
            // Every item list on the page pages through the same pager.
            for (ItemList list : Ui.all(ui.root(), ItemList.class))
                list.pager(pager);
            // Only a visible pager can collapse; when it does, the foot and side gaps swap again.
            if (pager.visible) pager.collapse(() -> footGaps(ui, pager));
            footGaps(ui, pager);
        }
        bindPage(ui);
        Widget gap = ui.lookup("tabs-gap", Widget.class);
        // The tabs-gap stands in for the tab row while the tabs are hidden.
        if (gap != null) gap.visible(!ui.find("tabs", Tabs.class).visible);
        // The top-gap stands in for the top row while that row is hidden.
        Widget top = ui.lookup("top-row", Widget.class);
        if (top != null) ui.find("top-gap", Widget.class).visible(!top.visible);
        // Runs after bindPage so the first refresh sees the page's bound widgets.
        refresh();
    }

    private static void footGaps(Ui ui, Pager pager) {
        ui.find("foot-gap", Widget.class).visible(!pager.visible);
        ui.find("side-gap", Widget.class).visible(pager.visible);
    }

    protected abstract void bindPage(Ui ui);

    /** Called when the page is shown or its data changes: issue whatever it needs. */
    protected abstract void request();

    /** Apply the current cache snapshot to the page. */
    protected abstract void refresh();

    /** The header line, or the active sale and coupon offers with their hover cards when there
     *  are any. */
    protected static void header(Ui ui, @Nullable class_2561 loading, @Nullable String category,
                                 class_2561 count) {
        StoreCatalogPacket catalog = StoreCache.catalog();
        StoreBitsPacket bits = StoreCache.bits();
        // A value of 0 means no sale; the category sale is only checked when a category is given.
        double cat = category == null ? 0 : PurchaseDialog.sale(catalog, category);
        double web = bits == null ? 0 : BitsPage.webSale(bits.packs());
        List<StoreBitsPacket.Coupon> coupons = BitsPage.coupons();
        // Offers are only shown once loading is done.
        List<Offer> offers = new ArrayList<>();
        // No offers are built while a loading line is shown, so info-text then shows that line.
        if (loading == null && cat > 0) offers.add(new Offer(
                class_2561.method_43469("store.sale_active", StoreFormat.off(cat)),
                offerCard(ui, List.of(class_2561.method_43469("store.sale.tip",
                        gold(StoreFormat.off(cat)), gold(span(catalog.saleEnds())))
                        .method_27692(class_124.field_1080)), false), null));
        if (loading == null && web > 0) {
            class_2561 tip = bits.saleEnds() > 0
                    ? class_2561.method_43469("store.bits.sale.tip", bitsWord(), gold(StoreFormat.off(web)),
                    gold(span(bits.saleEnds())))
                    : class_2561.method_43469("store.bits.sale.tip.open", bitsWord(), gold(StoreFormat.off(web)));
            offers.add(new Offer(class_2561.method_43469("store.bits.sale", StoreFormat.off(web)),
                    offerCard(ui, List.of(tip.method_27661().method_27692(class_124.field_1080)), false), null));
        }
        if (loading == null && !coupons.isEmpty()) {
            List<class_2561> lines = new ArrayList<>();
            for (StoreBitsPacket.Coupon c : coupons) {
                if (!lines.isEmpty()) lines.add(class_2561.method_43470(" "));
                lines.add(class_2561.method_43469("store.coupon.tip.use", gold(c.code()), gold(c.percent() + "%"))
                        .method_27692(class_124.field_1080));
                lines.add(class_2561.method_43469("store.coupon.tip.discount", bitsWord(),
                        class_2561.method_43469("store.coupon.tip.expires", span(c.expires()))
                                .method_27692(class_124.field_1056)).method_27692(class_124.field_1080));
            }
            // The offer line names only the first coupon's percent; the hover card lists every
            // coupon.
            offers.add(new Offer(class_2561.method_43469("store.coupon.available", coupons.getFirst().percent() + "%"),
                    offerCard(ui, lines, true), () -> {
                        class_746 player = class_310.method_1551().field_1724;
                        if (player != null) player.field_3944.method_45730("coupons");
                    }));
        }
        // The info line and the offers row take turns: info shows only when there are no offers.
        Label info = ui.find("info-text", Label.class);
        info.visible(offers.isEmpty());
        info.text(loading != null ? loading : count);
        ui.find("offers", Widget.class).visible(!offers.isEmpty());
        // There are three offer slots, one each for the category sale, the bits sale and coupons.
        // Separator i shows only when offer i does, so none leads the row.
        for (int i = 0; i < 3; i++) {
            Label piece = ui.find("offer-" + i, Label.class);
            boolean has = i < offers.size();
            piece.visible(has);
            if (i > 0)
                ui.find("offer-sep-" + i, Label.class).text(class_2561.method_43470(" · ").method_54663(0x2818E8)).visible(has);
            if (has) {
                Offer offer = offers.get(i);
                // The last offer takes the rest of the row.
                piece.width = (i == offers.size() - 1) ? Size.GROW : Size.FIT;
                piece.text(offer.text().method_27661().method_54663(0x2818E8));
                piece.tooltipCardAtMouse(offer.card());
                Runnable click = offer.click();
                piece.onClick(click == null ? null : button -> click.run());
            }
        }
    }

    /** One offer line: its text, its hover card, and an optional click action. */
    private record Offer(class_2561 text, Widget card, @Nullable Runnable click) {
        @Nullable
        public Runnable click() {
            return click;
        }
    }

    /**
     * The hover card for an offer line, built from the `store-offer-tip` template with one
     * `store-offer-line` per line; the click footer shows only for coupons, and the card's width
     * is fitted to its widest line.
     */
    private static Widget offerCard(Ui ui, List<class_2561> lines, boolean coupons) {
        Widget card = ui.expand("store-offer-tip", Map.of());
        var column = Ui.findIn(card, "lines", WidgetGroup.class);
        for (class_2561 line : lines) {
            Label label = (Label) ui.expand("store-offer-line", Map.of());
            label.text(line);
            column.add(label);
        }
        Ui.findIn(card, "rule", Widget.class).visible(coupons);
        Label click = Ui.findIn(card, "click", Label.class);
        click.visible(coupons);
        class_2561 action = MenuScreen.clickLine(class_2561.method_43471("store.coupon.tip.click"));
        if (coupons) click.text(action);
        class_327 font = class_310.method_1551().field_1772;
        int widest = lines.stream().mapToInt(font::method_27525).max().orElse(0);
        if (coupons) widest = Math.max(widest, font.method_27525(action));
        // Width is the widest line plus the card's horizontal padding; the click line counts only
        // for coupons. With no lines the width is the padding alone.
        card.width = Size.fixed(widest + card.padding.horizontal());
        return card;
    }

    private static class_2561 gold(String text) {
        return class_2561.method_43470(text).method_27692(class_124.field_1065);
    }

    private static class_2561 bitsWord() {
        class_2561 word = class_2561.method_43470("Bits")
                .method_27694(s -> s.method_36139(0xFF5555).method_10982(true));
        // Prefixed with the bits glyph when there is one.
        String glyph = MenuGlyphs.get("bits");
        return glyph.isEmpty() ? word
                : class_2561.method_43473().method_10852(MenuGlyphs.styled(glyph)).method_10852(word);
    }

    private static String span(long endsAt) {
        // Milliseconds left until endsAt, turned into seconds; once the time has passed this is
        // negative.
        return StoreFormat.span((endsAt - System.currentTimeMillis()) / 1000);
    }

    /** Ask a query only when it isn't already fresh (force via {@link #retry}). */
    protected final void ask(String type, String subject) {
        if (!StoreCache.fresh(StoreNet.key(type, subject)))
            StoreNet.request(type, subject, false);
    }

    /** The line to show while any of the given `type, subject` query pairs isn't cached yet;
     *  `null` once all are. */
    protected final class_2561 loadText(String... queries) {
        LoadState worst = LoadState.READY;
        // Queries come as type, subject pairs; a trailing unpaired element is ignored.
        for (int i = 0; i + 1 < queries.length; i += 2) {
            // A cached pair counts as ready whatever its request state.
            if (StoreCache.has(StoreNet.key(queries[i], queries[i + 1]))) continue;
            // A failure on any uncached pair wins over pairs that are still loading.
            if (StoreNet.state(queries[i], queries[i + 1]) == LoadState.FAILED)
                return class_2561.method_43471("menukit.load_failed");
            worst = LoadState.LOADING;
        }
        return worst == LoadState.READY
                ? null : class_2561.method_43471("menukit.loading");
    }

    /** A manual retry: re-request the pairs regardless of state. */
    protected final void retry(String... queries) {
        for (int i = 0; i + 1 < queries.length; i += 2)
            StoreNet.request(queries[i], queries[i + 1], true);
    }

    @Override
    protected void onShown() {
        request();
        // Before the layout is bound there are no widgets to refresh; bind refreshes once they
        // exist.
        if (ui() != null) refresh();
    }

    @Override
    protected void onDataChanged() {
        request();
        refresh();
    }

    /** Goes to the parent page, if the page has one. */
    @Override
    protected boolean onBack() {
        // Returning false leaves the back action to the caller.
        if (parent() == null) return false;
        screen.show(parent());
        return true;
    }

    /** Shows a line in the page's status bar, if it has one. */
    public final void status(class_2561 line, boolean sold) {
        if (ui() == null) return;
        var bar = ui().lookup("status", Status.class);
        if (bar != null) bar.show(line, sold);
    }

    /** Fits the main button's width and the footer's paint to which square buttons are visible. */
    protected final void footer() {
        Ui ui = ui();
        Stack footer = ui.find("footer", Stack.class);
        Button main = ui.find("main", Button.class);
        Button square2Button = ui.find("square2", Button.class);
        boolean square = ui.find("square", Button.class).visible, square2 = square2Button.visible;
        int squares = (square ? 1 : 0) + (square2 ? 1 : 0);
        // Each visible square button narrows the main button: 128 with none, 104 with one, 84 with
        // two.
        int width = squares == 2 ? 84 : squares == 1 ? 104 : 128;
        String paint = squares == 2 ? "footer(6,84,94,19,114,19)"
                : squares == 1 ? "footer(6,104,114,19)" : "footer(6,128)";
        // With main hidden, its segment leaves the footer paint; with no buttons at all the footer
        // has no paint.
        if (!main.visible) paint = squares == 2 ? "footer(94,19,114,19)"
                : squares == 1 ? "footer(114,19)" : null;
        footer.paint = paint == null ? null : Painters.parse(paint, ui.theme());
        // square2 moves into the first square's spot when that square is hidden.
        int square2At = square ? 95 : 115;
        // Unchanged sizes skip markDirty, so calling this on every refresh does not trigger a
        // fresh layout pass.
        if (main.width.equals(Size.fixed(width)) && square2Button.posX == square2At) return;
        main.width = Size.fixed(width);
        square2Button.posX = square2At;
        ui.markDirty();
    }
}
