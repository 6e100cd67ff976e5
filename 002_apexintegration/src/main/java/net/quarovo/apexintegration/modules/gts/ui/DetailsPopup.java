package net.quarovo.apexintegration.modules.gts.ui;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_6880;
import net.minecraft.class_8053;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.quarovo.apexintegration.modules.gts.GtsCache;
import net.quarovo.apexintegration.modules.gts.GtsFormat;
import net.quarovo.apexintegration.modules.gts.GtsNet;
import net.quarovo.apexintegration.modules.gts.ui.pages.MarketPage;
import net.quarovo.apexintegration.modules.menukit.core.Column;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.popup.Popup;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Chart;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiStyle;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.packets.gts.Criterion;
import net.quarovo.apexintegration.packets.gts.GtsListingPacket;
import net.quarovo.apexintegration.packets.gts.GtsListingsPacket;
import net.quarovo.apexintegration.packets.gts.GtsPricesPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestPacket;

/**
 * The listing details window. open() builds the UI, then requests the listing and its market prices;
 * a loading state is shown until the listing packet arrives, and the market block fills in once the
 * prices packet does.
 */
@Environment(EnvType.CLIENT)
public final class DetailsPopup {
    private static final int CHART_POINTS = 60, SALES_PER_PAGE = 7;
    private static final List<String> STAT_NAMES = List.of("HP", "Atk", "Def", "SpA", "SpD", "Spe");
    private static final List<String> PILLS = List.of("d-pill-1", "d-pill-2", "d-pill-3", "d-pill-4", "d-pill-5");
    private static final List<String> BUTTONS = List.of("d-close", "d-remove", "d-request", "d-main");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.US);

    private final GtsScreen screen;
    private final MarketPage page;
    private final String listingId;
    private final Runnable onClosed;

    private Ui ui;
    private int days = 90;
    /** Whether a range has been settled yet — until then, the range follows the age of the newest sale. */
    private boolean picked;
    private int salesPage;
    private String listingKey, pricesKey;

    /** chart point → index into the sales list (-1 for a daily point), for cross-highlighting the table. */
    private final List<Integer> pointToSale = new ArrayList<>();
    private int litRow = -1;
    /**
     * Where the median label belongs: its share (0 = low end, 1 = high end) up the chart. Kept so a window
     * resize can put the label back where it was rather than wherever the last frame happened to leave it.
     */
    private double medianShare = -1;
    private boolean medianOne;
    private int placedFor = -1;

    private DetailsPopup(GtsScreen screen, MarketPage page, String listingId, Runnable onClosed) {
        this.screen = screen;
        this.page = page;
        this.listingId = listingId;
        this.onClosed = onClosed;
    }

    public static DetailsPopup open(GtsScreen screen, MarketPage page, String listingId, Runnable onClosed) {
        DetailsPopup p = new DetailsPopup(screen, page, listingId, onClosed);
        p.show();
        return p;
    }

    private void show() {
        Popup popup = screen.popups().openCentred("gts/dialogs#details", u -> {
            ui = u;
            ui.find("d-close", Button.class).onClick(c -> screen.popups().close());
            // A range picked here sets `picked`, so the automatic choice in `refresh` never
            // overrides it. The table also goes back to its first page.
            ui.find("d-range", OptionGroup.class).value(String.valueOf(days)).onChange(v -> {
                days = Integer.parseInt(v);
                picked = true;
                salesPage = 0;
                request();
                refresh();
            });
            ui.find("d-newer", IconButton.class).onClick(c -> {
                if (salesPage > 0) salesPage--;
                refresh();
            });
            ui.find("d-older", IconButton.class).onClick(c -> {
                salesPage++;
                refresh();
            });
            ui.find("d-chart", Chart.class).onHover(p -> lightRow(saleOf(p)));
            ui.find("d-main", Button.class).onClick(c -> {
                GtsListingsPacket.Card card = card();
                if (card == null) return; // cards are only acted on once they've arrived
                if (card.flag(1)) page.cancel(card, ui.find("d-main", Button.class));
                else page.buy(card, ui.find("d-main", Button.class));
            });
            ui.find("d-request", Button.class).onClick(c -> requestOne());
            ui.find("d-remove", Button.class).onClick(c -> {
                GtsListingsPacket.Card card = card();
                if (card != null) page.remove(card, null, () -> screen.popups().close());
            });
        });
        popup.onClose(onClosed);
        // Sent only after the builder has set `ui`, so the `refresh` that follows can draw the
        // loading state or cached data.
        request();
        refresh();
    }

    private GtsListingsPacket.Card card() {
        // `listingKey` stays null until the first `request()`.
        GtsListingPacket l = listingKey == null ? null : GtsCache.get(listingKey, GtsListingPacket.class);
        return l == null ? null : l.card();
    }

    /** Asks for the listing and, once it is known, its market prices over the chosen range. */
    public void request() {
        GtsRequestPacket look = GtsRequestPacket.of("listing").arg(listingId);
        // The key is stored before the cache check because `card()` and `refresh` read the listing
        // through it.
        listingKey = look.key();
        if (!GtsCache.has(listingKey)) GtsNet.request(look);
        GtsListingPacket listing = GtsCache.get(listingKey, GtsListingPacket.class);
        // Cleared so that a listing with no price key, or one not yet received, leaves `refresh`
        // with no prices.
        pricesKey = null;
        if (listing != null && !listing.priceKey().isEmpty()) {
            GtsRequestPacket msg = MarketPage.pricesQuery(listing.priceKey(), listing.band(), days);
            pricesKey = msg.key();
            // Prices older than five minutes are asked for again.
            if (!GtsCache.has(pricesKey) || GtsCache.age(pricesKey) > 300000L)
                GtsNet.request(msg);
        }
    }

    public void refresh() {
        if (ui == null) return;
        GtsListingPacket l = GtsCache.get(listingKey, GtsListingPacket.class);
        GtsPricesPacket prices = pricesKey == null ? null : GtsCache.get(pricesKey, GtsPricesPacket.class);
        // Runs once per popup, on the first prices packet, unless the range buttons already set
        // `picked`. It moves the range to the shortest of 7, 30 or 90 days that still holds the
        // newest sale. A sale 3 days old gives 7, one 20 days old gives 30, and no sales (age
        // `Long.MAX_VALUE`) gives 90.
        if (!picked && prices != null) {
            picked = true;
            long newest = prices.sales().isEmpty() ? Long.MAX_VALUE
                    : System.currentTimeMillis() - prices.sales().getFirst().soldAt();
            // 7 * 24 * 3,600,000 = 604,800,000 ms, which is one week. The 30-day bound is
            // 2,592,000,000 ms. The product is taken in long arithmetic because of the `L` suffix.
            int best = newest <= 7 * 24 * 3_600_000L ? 7 : newest <= 30 * 24 * 3_600_000L ? 30 : 90;
            if (best != days) {
                days = best;
                ui.find("d-range", OptionGroup.class).value(String.valueOf(days));
                // Changing `days` changes the prices query, so `request()` swaps `pricesKey` for
                // the new range. `prices` is then read again, and it may be null until that packet
                // arrives.
                request();
                prices = GtsCache.get(pricesKey, GtsPricesPacket.class);
            }
        }

        GtsListingsPacket.Card c = l == null ? null : l.card();
        boolean isPokemon = c != null && c.category().equals("POKEMON");
        boolean isCosmetic = c != null && c.category().equals("COSMETIC");
        boolean mine = c != null && c.flag(1);

        Button act = ui.find("d-main", Button.class);
        act.visible(c != null);
        act.label(class_2561.method_43471(mine ? "gts.button.cancel_listing" : "gts.button.buy"));
        act.colour(mine ? "red" : "green");
        act.tooltip(c == null ? null : mine ? class_2561.method_43471("gts.tip.cancel_listing")
                : class_2561.method_43469("gts.tip.buy", GtsFormat.money(c.price(), 0xFFD84A)));
        ui.find("d-remove", Button.class).visible(c != null && c.flag(64));
        ui.find("d-remove", Button.class).tooltip(class_2561.method_43471("gts.tip.remove_listing"));
        ui.find("d-request", Button.class).visible(c != null && !isCosmetic);
        ui.find("d-request", Button.class).tooltip(class_2561.method_43471("gts.tip.request_one"));
        StringBuilder foot = new StringBuilder();
        // The footer painter gets one "x,width" pair per visible button, in `BUTTONS` order. Two
        // visible buttons at x = 4 (width 60) and x = 70 (width 80) give "footer(4,60,70,80)".
        for (String id : BUTTONS) {
            Button b = ui.find(id, Button.class);
            if (!b.visible) continue;
            if (!foot.isEmpty()) foot.append(',');
            foot.append(b.posX).append(',').append(b.width.amount());
        }
        ui.find("d-footer", WidgetGroup.class).paint
                = Painters.parse("footer(" + foot + ")", ui.theme());

        // The body stays hidden until the listing arrives.
        ui.find("d-body", Widget.class).visible(c != null);
        ui.find("d-price", Amount.class).visible(c != null);

        Label med = ui.find("d-median", Label.class);
        if (c == null) {
            // Loading state: placeholders until the listing packet lands.
            ui.find("d-icon", ItemView.class).stack(class_1799.field_8037);
            // The footer is rebuilt before this early return, so it still matches the buttons
            // while loading.
            ui.find("d-name", Label.class).text(class_2561.method_43471("gts.loading"));
            GtsUi.pills(ui, PILLS, List.of(), false);
            ui.find("d-seller", Label.class).text(class_2561.method_43473());
            med.visible(false);
            ui.markDirty();
            return;
        }

        ui.find("d-icon", ItemView.class).stack(c.icon());
        class_5250 nameLine = class_2561.method_43473()
                .method_10852(GtsUi.cardName(GtsUi.name(c.name(), c.icon(), c.category())));
        // A level of 0 or below is left out of the name line.
        if (isPokemon && c.level() > 0) nameLine.method_27693(" ")
                .method_10852(class_2561.method_43469("gts.details.level", c.level()).method_54663(0xBFE1FF));
        ui.find("d-name", Label.class).text(nameLine);
        GtsUi.pills(ui, PILLS, c.pills(), isCosmetic);

        // The seller line: "You" or the seller's name, then the seller's sales count, then the time left.
        class_2561 who = mine ? class_2561.method_43471("gts.pane.you")
                : class_2561.method_43470(c.sellerName());
        Label you = ui.find("d-seller", Label.class);
        // Sits higher when there are no pills.
        you.posY = c.pills().isEmpty() ? 15 : 28;
        you.text(class_2561.method_43469("gts.details.seller_line",
                GtsFormat.coloured(who, 0xBFE1FF), salesCount(l.sellerSales()), GtsFormat.left(c.expiresAt())));
        ui.find("d-price", Amount.class).value(Math.round(c.price()));
        class_2561 vsMedian = GtsFormat.againstMedian(c.price(), l.median180());
        med.visible(vsMedian != null);
        med.text(vsMedian == null ? class_2561.method_43473() : vsMedian);
        med.tooltip(class_2561.method_43469("gts.details.median_tip", GtsFormat.money(l.median180(), 0xFFD84A)));

        // Pokémon get the stats and moves panels; everything else gets the text panel.
        ui.find("d-poke-top", Widget.class).visible(isPokemon);
        ui.find("d-moves-panel", Widget.class).visible(isPokemon);
        ui.find("d-text-panel", Widget.class).visible(!isPokemon);

        GtsListingPacket.PokemonView pv = l.pokemon();
        if (isPokemon && pv != null) {
            showStats(pv);
            showInfo(pv);
            showMoves(pv);
        }
        if (!isPokemon) {
            ui.find("d-text-title", Label.class).text(class_2561.method_43471(
                    isCosmetic ? "gts.details.tab.cosmetic" : "gts.details.tab.item"));
            List<class_2561> text = isCosmetic ? GtsUi.withoutHints(c.lore()) : GtsUi.itemLines(c.icon());
            ui.find("d-text-name", Label.class).text(text.isEmpty() ? class_2561.method_43473() : text.getFirst());
            // The first line becomes the panel's name and the rest its body. An empty list leaves
            // both blank.
            ui.find("d-text", Label.class).text(join(text.isEmpty() ? text : text.subList(1, text.size())));
        }
        showMarket(l, prices);
        ui.markDirty();
    }

    // ---- description columns ---------------------------------------------------------------

    /** Joins the lines with newlines, collapsing runs of blank lines into one. */
    private static class_2561 join(List<class_2561> lines) {
        class_5250 out = class_2561.method_43473();
        boolean last = false;
        for (int i = 0; i < lines.size(); i++) {
            boolean blank = lines.get(i).getString().isBlank();
            // A blank line right after another blank line is dropped. ["a", "", "", "b"] gives
            // "a", one blank line, then "b".
            if (blank && last) continue;
            last = blank;
            if (i > 0) out.method_27693("\n");
            out.method_10852(lines.get(i));
        }
        return out;
    }

    /** The sales count, with its own wording for a single sale. */
    private static class_2561 salesCount(int n) {
        return n == 1 ? class_2561.method_43471("gts.details.sales_count.one")
                : class_2561.method_43469("gts.details.sales_count", GtsFormat.full(n));
    }

    /** True for a token like {@code "+Spe"} / {@code "-Spe"}: sign, then the stat. The effect string is space-separated. */
    private static boolean changes(String effect, String stat, char sign) {
        for (String token : effect.split("\\s+"))
            if (token.length() > 1 && token.charAt(0) == sign && token.substring(1).equalsIgnoreCase(stat))
                return true;
        return false;
    }

    private void showStats(GtsListingPacket.PokemonView pv) {
        int ivSum = 0, evSum = 0;
        for (int i = 0; i < 6; i++) {
            // Missing IV or EV entries count as 0. Bars scale against 31 per IV and 252 per EV.
            int iv = i < pv.ivs().size() ? pv.ivs().get(i) : 0;
            int ev = i < pv.evs().size() ? pv.evs().get(i) : 0;
            ivSum += iv;
            evSum += ev;
            String stat = STAT_NAMES.get(i);
            boolean up = changes(pv.natureEffect(), stat, '+');
            boolean down = changes(pv.natureEffect(), stat, '-');
            ui.find("stat-" + i + "-mark", Label.class).text(up ? class_2561.method_43470("+").method_54663(0x55FF55)
                    : down ? class_2561.method_43470("-").method_54663(0xFF5555) : class_2561.method_43473());
            // The nature's effect on this stat, as the row's tooltip.
            ui.find("stat-" + i, Widget.class).tooltip(up
                    ? class_2561.method_43469("gts.details.raised", GtsFormat.text(pv.nature()))
                    : down ? class_2561.method_43469("gts.details.lowered", GtsFormat.text(pv.nature())) : null);
            ui.find("iv-bar-" + i, Bar.class).frac(iv / 31f);
            ui.find("iv-" + i, Label.class).text(String.valueOf(iv));
            ui.find("ev-bar-" + i, Bar.class).frac(ev / 252f);
            ui.find("ev-" + i, Label.class).text(String.valueOf(ev));
        }
        // Totals: IVs as a percentage of the maximum, EVs out of 510.
        Label ivTotal = ui.find("d-iv-total", Label.class);
        // 186 is six stats times 31. An IV sum of 93 shows "50%" with "93/186" as its tooltip.
        ivTotal.text(Math.round(ivSum * 100f / 186f) + "%");
        ivTotal.tooltip(class_2561.method_43470(ivSum + "/186"));
        ui.find("d-ev-total", Label.class).text(evSum + "/510");
    }

    /** Adds one striped label/value row to an information column. */
    private void addInfo(Column col, String labelKey, class_2561 value,
                         class_2561 labelTip) {
        Widget row = ui.expand("gts-info-row", Map.of());
        // The row count is taken before this row is added, so the second, fourth and later rows
        // are striped.
        Ui.findIn(row, "stripe", Widget.class).visible(col.children().size() % 2 == 1);
        Ui.findIn(row, "label", Label.class).text(class_2561.method_43471(labelKey)).tooltip(labelTip);
        Ui.findIn(row, "value", Label.class).text(value).tooltip(value);
        col.add(row);
    }

    private void showInfo(GtsListingPacket.PokemonView pv) {
        Column col = ui.find("d-info", Column.class);
        col.clear();
        // The nature followed by its coloured +/- effects.
        class_5250 nature = GtsFormat.text(pv.nature());
        for (String token : pv.natureEffect().split("\\s+"))
            if (token.startsWith("+")) nature.method_27693(" ").method_10852(class_2561.method_43470(token)
                    .method_54663(0x55FF55));
            else if (token.startsWith("-")) nature.method_27693(" ").method_10852(class_2561.method_43470(token)
                    .method_54663(0xFF5555));
        addInfo(col, "gts.details.nature", nature, null);
        // A hidden ability is marked as such.
        addInfo(col, "gts.details.ability", pv.hiddenAbility()
                ? class_2561.method_43469("gts.details.hidden", GtsFormat.text(pv.ability()))
                : GtsFormat.text(pv.ability()), null);
        addInfo(col, "gts.details.ball", pv.ball().method_7960() ? class_2561.method_43473() : pv.ball().method_7964(), null);
        addInfo(col, "gts.details.held", pv.heldItem().method_7960() ? class_2561.method_43471("gts.details.held_none")
                : pv.heldItem().method_7964(), null);
        addInfo(col, "gts.details.size", class_2561.method_43470(pv.size()), null);
        // The texture row is added only when the listing names a non-empty texture.
        if (pv.texture() != null && !pv.texture().getString().isEmpty())
            addInfo(col, "gts.details.texture", pv.texture(), null);
        addInfo(col, "gts.details.trainer", class_2561.method_43470(pv.ot()),
                class_2561.method_43471("gts.details.trainer_tip"));
        addInfo(col, "gts.details.friendship", class_2561.method_43470(String.valueOf(pv.friendship())), null);
    }

    /** A move by the name the listing carries, resolved against the registry; null when it is not registered. */
    private static MoveTemplate move(String name) {
        // The name is first tried lower-cased with everything but letters and digits removed:
        // "Thunder Punch" becomes "thunderpunch". Failing that, every registered move is scanned
        // for a matching display name, ignoring case.
        MoveTemplate m = Moves.INSTANCE
                .getByName(name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""));
        if (m != null) return m;
        for (MoveTemplate t : Moves.INSTANCE.all())
            if (t.getDisplayName().getString().equalsIgnoreCase(name)) return t;
        return null;
    }

    private void showMoves(GtsListingPacket.PokemonView pv) {
        Column col = ui.find("d-moves", Column.class);
        col.clear();
        for (String name : pv.moves()) {
            // Each shown move gets its own row; empty names get none.
            if (name.isEmpty()) continue; // an empty slot is blank, not a name to show
            Widget row = ui.expand("gts-move-row", Map.of());
            Ui.findIn(row, "stripe", Widget.class).visible(col.children().size() % 2 == 1);
            MoveTemplate m = move(name);
            Icon type = Ui.findIn(row, "type", Icon.class), cat = Ui.findIn(row, "cat", Icon.class);
            Label nm = Ui.findIn(row, "name", Label.class), pwr = Ui.findIn(row, "pow", Label.class);
            Label acc = Ui.findIn(row, "acc", Label.class);
            if (m == null) {
                type.src(TextureRef.NONE);
                cat.src(TextureRef.NONE);
                nm.text(name);
            } else {
                type.src(PwikiStyle.typeIcon(m.getElementalType())).tooltip(m.getElementalType().getDisplayName());
                cat.src(PwikiStyle.category(m.getDamageCategory())).tooltip(m.getDamageCategory().getDisplayName());
                nm.text(m.getDisplayName());
                // A power or accuracy of 0 or below is shown as "-".
                pwr.text(m.getPower() <= 0 ? "-" : PwikiStyle.number(m.getPower(), 0));
                acc.text(m.getAccuracy() <= 0 ? "-" : PwikiStyle.number(m.getAccuracy(), 0) + "%");
                row.tooltip(m.getDescription());
            }
            col.add(row);
        }
    }

    private void showMarket(GtsListingPacket l, GtsPricesPacket prices) {
        Label key = ui.find("d-key", Label.class);
        key.text(GtsUi.cardName(l.priceLabel()));
        key.tooltip(GtsUi.cardName(l.priceLabel()));
        ui.find("d-count", Label.class).text(prices == null ? class_2561.method_43473() : salesCount(prices.count()));
        boolean has = prices != null && !prices.sales().isEmpty();
        ui.find("d-no-sales", Label.class).visible(prices != null && !has);
        long now = System.currentTimeMillis();
        ui.find("d-from", Label.class).text(WardrobeText.date(now - (long) days * 86_400_000L));
        ui.find("d-to", Label.class).text(WardrobeText.date(now));

        Chart chart = ui.find("d-chart", Chart.class);
        pointToSale.clear();
        // The map is replaced on every refresh, so hover lookups always match the points now
        // drawn.
        pointToSale.addAll(chart(chart, prices, days));
        // The tooltip captures this refresh's `prices`, keeping it in step with the map built
        // beside it.
        chart.tooltip((IntFunction<List<class_2561>>) p -> saleTooltip(prices, p));

        // Axis labels: high, median and low.
        Label hi = ui.find("d-high", Label.class), md = ui.find("d-mid", Label.class), lo = ui.find("d-low", Label.class);
        hi.visible(false);
        md.visible(false);
        lo.visible(false);
        ui.find("d-axis", Widget.class).visible(has);
        ui.find("d-dates-gap", Widget.class).visible(has);
        // Without sales the chart row collapses to its minimum height.
        ui.find("d-chart-row", Widget.class).maxHeight = has ? Integer.MAX_VALUE : ui.find("d-chart-row",
                Widget.class).minHeight;
        // Reset to -1 so that `tick` leaves the median label alone while there are no sales.
        medianShare = -1;
        if (has) {
            // Top and low are taken from whatever the chart plots: daily medians when it draws
            // days, unit prices when it draws single sales.
            boolean pointed = prices.sales().size() > CHART_POINTS && !prices.points().isEmpty();
            // Both ends start at the overall median, so the median always lies within [low, top]
            // and its share stays in 0..1.
            double top = prices.median(), low = prices.median();
            if (pointed)
                for (GtsPricesPacket.Point p : prices.points()) {
                    top = Math.max(top, p.median());
                    low = Math.min(low, p.median());
                }
            else
                for (GtsPricesPacket.Sale s : prices.sales()) {
                    top = Math.max(top, s.unitPrice());
                    low = Math.min(low, s.unitPrice());
                }
            // Compare the shortened texts: two values merge only when they display the same.
            String topStr = GtsFormat.shortNumber(top), lowStr = GtsFormat.shortNumber(low);
            String medStr = GtsFormat.shortNumber(prices.median());
            // When high and low read the same, one figure is shown in the middle instead of two at the ends.
            medianOne = topStr.equals(lowStr);
            // Example: low 100, top 300 and median 150 give a share of 0.25. A flat range would
            // divide by zero, so it uses 0.5.
            medianShare = top == low ? 0.5 : (prices.median() - low) / (top - low);
            hi.text(topStr);
            lo.text(lowStr);
            md.text(medStr);
            hi.visible(!medianOne);
            lo.visible(!medianOne);
            // The median figure shows only when it differs from both end labels, or when it stands
            // alone in place of them.
            md.visible(medianOne || (!medStr.equals(topStr) && !medStr.equals(lowStr)));
            placeMedian();
        }

        // The recent-sales table: seven per page, with the arrows below when there is more than one page.
        Column sales = ui.find("d-sales", Column.class);
        sales.clear();
        List<GtsPricesPacket.Sale> sold = prices == null ? List.of() : prices.sales();
        // Ceiling division with a floor of one page: 15 sales give 3 pages, and 0 sales give 1.
        int pages = Math.max(1, (sold.size() + SALES_PER_PAGE - 1) / SALES_PER_PAGE);
        // This clamp keeps the page in range. `d-older` increments without a bound, and a range
        // change can shrink the list.
        salesPage = Math.max(0, Math.min(pages - 1, salesPage));
        int first = salesPage * SALES_PER_PAGE;
        for (int i = first; i < Math.min(sold.size(), first + SALES_PER_PAGE); i++) {
            GtsPricesPacket.Sale s = sold.get(i);
            Widget row = ui.expand("gts-sale-row", Map.of());
            Ui.findIn(row, "stripe", Widget.class).visible((i - first) % 2 == 1);
            Ui.findIn(row, "age", Label.class).text(GtsFormat.age(s.soldAt()));
            Ui.findIn(row, "summary", Label.class).text(GtsFormat.text(s.summary()));
            Ui.findIn(row, "price", Amount.class).value(Math.round(s.unitPrice()));
            // The lines are built only when the tooltip is asked for.
            row.tooltip((Supplier<List<class_2561>>) () -> saleLines(s));
            sales.add(row);
        }
        ui.find("d-recent", Widget.class).visible(has);
        Label pg = ui.find("d-sales-page", Label.class);
        pg.text(class_2561.method_43469("gts.details.page", salesPage + 1, pages));
        // Give the strip room for its longest face — page N of M — so the arrows do not move between pages.
        pg.minWidth = Math.max(20, DrawContext.font().method_27525(
                class_2561.method_43469("gts.details.page", pages, pages)) + 2);
        pg.visible(pages > 1);
        ui.find("d-newer", IconButton.class).visible(pages > 1).enabled(salesPage > 0);
        ui.find("d-older", IconButton.class).visible(pages > 1).enabled(salesPage < pages - 1);
        // The rows were just rebuilt unlit, so no row is recorded as lit.
        litRow = -1;
    }

    /** Hangs the median label at its share of the axis height. */
    private void placeMedian() {
        Widget axis = ui.find("d-axis", Widget.class);
        // Falls back to 44 before the axis has been laid out. `placedFor` still records the real
        // height, possibly 0, so `tick` places the label again once layout gives it one.
        int h = axis.h > 0 ? axis.h : 44;
        placedFor = axis.h;
        int inner = h - 4, top = 2;
        // The usable band starts 2 px from the top and is `h - 4` tall, and share 0 is its bottom
        // row. With h = 44 and share 0.25: y = 2 + 39 - round(9.75) = 31.
        int y = top + (inner - 1) - (int) Math.round(medianShare * (inner - 1));
        Label mid = ui.find("d-mid", Label.class);
        // A lone median sits exactly at its level; otherwise it is kept clear of the high and low labels.
        mid.posY = medianOne ? y - 3 : Math.max(9, Math.min(h - 18, y - 3));
        ui.markDirty();
    }

    /** The sale index at chart point {@code p}, or -1 for a daily average — which has no single row to light. */
    private int saleOf(int p) {
        return p >= 0 && p < pointToSale.size() ? pointToSale.get(p) : -1;
    }

    /** Lights the table row of one sale, and only that one. */
    private void lightRow(int sale) {
        // Skips walking the rows when the lit sale has not changed. `tick` calls this every frame.
        if (ui == null || sale == litRow) return;
        litRow = sale;
        Column sales = ui.find("d-sales", Column.class);
        for (int i = 0; i < sales.children().size(); i++)
            Ui.findIn(sales.children().get(i), "lit", Widget.class).visible(salesPage * SALES_PER_PAGE + i == sale);
    }

    /**
     * Per-frame upkeep: puts the median label back after {@code d-axis} changes height, and keeps the
     * hover on the table rows and the chart points in step.
     */
    public void tick() {
        if (ui == null) return;
        if (medianShare >= 0 && ui.find("d-axis", Widget.class).h != placedFor) placeMedian();

        // Hover goes both ways: a hovered row marks its chart point, a hovered point lights its row.
        Column sales = ui.find("d-sales", Column.class);
        int hovered = -1;
        for (int i = 0; i < sales.children().size(); i++)
            if (sales.children().get(i).containsMouse) hovered = salesPage * SALES_PER_PAGE + i;
        Chart chart = ui.find("d-chart", Chart.class);
        // `indexOf` gives -1 when the hovered sale has no point of its own, which is always so in
        // daily mode.
        chart.hovered(hovered < 0 ? -1 : pointToSale.indexOf(hovered));
        // A hovered table row takes precedence over a hovered chart point.
        lightRow(hovered >= 0 ? hovered : saleOf(chart.hovered()));
    }

    /** Opens the make-a-request dialog pre-filled from this listing. */
    private void requestOne() {
        GtsListingsPacket.Card c = card();
        GtsListingPacket l = GtsCache.get(listingKey, GtsListingPacket.class);
        if (c == null || l == null) return;
        List<Criterion> crit = new ArrayList<>();
        if (c.category().equals("POKEMON")) {
            crit.add(Criterion.of("species", c.species()));
            if (c.flag(4))
                crit.add(Criterion.of("shiny", "true"));
        } else {
            // The item id comes from the price key, without its "item:" prefix.
            String id = l.priceKey().startsWith("item:") ? l.priceKey().substring("item:".length()) : l.priceKey();
            crit.add(Criterion.of("item", id));
            // The item's enchantments (both component kinds) and armour trim become criteria too.
            class_1799 stack = c.icon();
            // An item lacking either component reads as the empty default, so that loop adds no
            // criteria.
            for (class_9304 enc : List.of(
                    stack.method_57825(class_9334.field_49633, class_9304.field_49385),
                    stack.method_57825(class_9334.field_49643, class_9304.field_49385)))
                for (Object2IntMap.Entry<class_6880<class_1887>> e : enc.method_57539())
                    e.getKey().method_40230().ifPresent(k -> crit.add(Criterion.of(
                            "enchantment", k.method_29177().toString(), String.valueOf(e.getIntValue()))));
            class_8053 trim = stack.method_57824(class_9334.field_49607);
            if (trim != null) {
                trim.method_48424().method_40230().ifPresent(k -> crit.add(
                        Criterion.of("trim_pattern", k.method_29177().toString())));
                trim.method_48431().method_40230().ifPresent(k -> crit.add(
                        Criterion.of("trim_material", k.method_29177().toString())));
            }
        }
        // All popups close before the request dialog opens, including this one.
        screen.popups().closeAll();
        // The quantity is never below 1, even for an empty stack.
        screen.newRequest(c.category(), crit, c.price(), Math.max(1, c.icon().method_7947()), c.name(), c.icon());
    }

    // ---- the chart ---------------------------------------------------------------------------

    /**
     * Fill the chart from a price packet and return the point→sale-index map behind its tooltip.
     *
     * Above {@value #CHART_POINTS} sales (when daily points exist) a point is a day, and the map says so
     * with {@code -1}: there is no single sale behind it.
     */
    public static List<Integer> chart(Chart chart, GtsPricesPacket prices, int days) {
        List<Integer> map = new ArrayList<>();
        long now = System.currentTimeMillis();
        chart.xRange(now - (long) days * 86_400_000L, now);
        if (prices == null || prices.sales().isEmpty()) {
            chart.values(new double[0]).xs(null).median(null).hovered(-1);
            return map;
        }
        chart.median(prices.median());
        // This condition must stay the same here, in `saleTooltip` and in `showMarket`. Otherwise
        // the axis labels and tooltips would describe a different set of points from the one
        // plotted.
        if (prices.sales().size() > CHART_POINTS && !prices.points().isEmpty()) {
            List<GtsPricesPacket.Point> pts = new ArrayList<>(prices.points());
            pts.sort(Comparator.comparingLong(GtsPricesPacket.Point::day));
            double[] v = new double[pts.size()], x = new double[pts.size()];
            for (int i = 0; i < pts.size(); i++) {
                v[i] = pts.get(i).median();
                // A daily point sits at noon of its day: day 1 gives 86,400,000 + 43,200,000 =
                // 129,600,000 ms. Every daily point maps to -1 because no single sale stands
                // behind it.
                x[i] = pts.get(i).day() * 86_400_000L + 12 * 3_600_000L; // mid-day
                map.add(-1);
            }
            chart.values(v).xs(x);
            return map;
        }
        // Few enough to plot each sale on its own, oldest first.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < prices.sales().size(); i++) order.add(i);
        // Sales are plotted oldest first, and `map` records each point's index in the packet's own
        // order so the table row can be found. `List.sort` is stable, so sales with equal times
        // keep the same order as in `saleTooltip`.
        order.sort(Comparator.comparingLong(i -> prices.sales().get(i).soldAt()));
        double[] v = new double[order.size()], x = new double[order.size()];
        for (int i = 0; i < order.size(); i++) {
            GtsPricesPacket.Sale s = prices.sales().get(order.get(i));
            v[i] = s.unitPrice();
            x[i] = s.soldAt();
            map.add(order.get(i));
        }
        chart.values(v).xs(x);
        return map;
    }

    /**
     * The chart's tooltip for a point: the day's sale count and median for a daily point, otherwise the
     * same lines the table row shows for that sale.
     */
    public static List<class_2561> saleTooltip(GtsPricesPacket prices, int point) {
        if (prices == null || point < 0) return List.of();
        if (prices.sales().size() > CHART_POINTS && !prices.points().isEmpty()) {
            List<GtsPricesPacket.Point> pts = new ArrayList<>(prices.points());
            pts.sort(Comparator.comparingLong(GtsPricesPacket.Point::day));
            // A point index past the list yields no tooltip. This also covers an index held over
            // from an older packet.
            if (point >= pts.size()) return List.of();
            GtsPricesPacket.Point pt = pts.get(point);
            String date = WardrobeText.day(pt.day());
            return List.of(
                    pt.count() == 1 ? class_2561.method_43469("gts.details.chart_day.one", date)
                            : class_2561.method_43469("gts.details.chart_day", date, pt.count()),
                    class_2561.method_43469("gts.details.chart_median",
                            GtsFormat.moneyShort(pt.median(), 0xFFD84A)));
        }
        // This repeats the sort used in `chart`, so point `i` here is the same sale as point `i`
        // on the chart.
        List<GtsPricesPacket.Sale> sorted = new ArrayList<>(prices.sales());
        sorted.sort(Comparator.comparingLong(GtsPricesPacket.Sale::soldAt));
        if (point >= sorted.size()) return List.of();
        return saleLines(sorted.get(point));
    }

    /** One sale's price, date and time, and item summary. */
    private static List<class_2561> saleLines(GtsPricesPacket.Sale s) {
        // The time uses the system time zone in 24-hour form.
        String tod = TIME.format(Instant.ofEpochMilli(s.soldAt())
                .atZone(ZoneId.systemDefault()));
        return List.of(
                GtsFormat.money(s.unitPrice(), 0xFFD84A),
                class_2561.method_43470(WardrobeText.date(s.soldAt()) + ", " + tod)
                        .method_54663(0xAAAAAA),
                GtsFormat.text(s.summary()).method_54663(0xFFFFFF));
    }
}
