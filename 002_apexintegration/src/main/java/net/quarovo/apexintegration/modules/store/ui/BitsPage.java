/*
 * Runs the bits store page, where the player buys bit packs taken from the cached bits packet
 * through a cart and can add a coupon. bindPage wires the widgets once. Each user action (select,
 * activate, plus, minus, clear, coupon change) updates CART, memory.selected or coupon and then
 * calls refresh. refresh redraws the grid and header, then calls cart for the cart pane, the
 * coupon picker and the main button. Every read of StoreCache.bits() allows for a null packet.
 * CART is static, so all instances of the page share its contents.
 */
package net.quarovo.apexintegration.modules.store.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.quarovo.apexintegration.modules.menukit.core.Insets;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Dropdown;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemList;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.store.StoreCache;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.modules.store.StoreNet;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TypeView;
import net.quarovo.apexintegration.packets.store.StoreBitsPacket;

/** Store page for buying bit packs through a cart, with an optional coupon. */
@Environment(EnvType.CLIENT)
public final class BitsPage extends StorePage {

    /** Pack art from smallest to largest, chosen by the pack's position in the list. */
    private static final TextureRef[] ART = {
            TextureRef.parse("items:textures/icons_2/bit.png", null),
            TextureRef.parse("items:textures/icons_2/bits_smallest.png", null),
            TextureRef.parse("items:textures/icons_2/bits_small.png", null),
            TextureRef.parse("items:textures/icons_2/bits_medium.png", null),
            TextureRef.parse("items:textures/icons_2/bits_large.png", null),
    };
    /**
     * Icon for the "square" button, which empties the cart.
     */
    private static final TextureRef CLEAR = TextureRef.parse("items:textures/icons_2/cross_red.png", null);

    /**
     * Row capacity passed to StoreUi.lines for the cart summary; the well's height is worked out
     * from the actual line count instead.
     */
    private static final int LINES = 8;
    /**
     * Coupon value meaning no coupon, and also the key of the picker's none row, so the dropdown
     * value and the coupon field use the same strings.
     */
    private static final String NO_COUPON = "none";

    /** What the cart holds: pack id → quantity. */
    static final Map<String, Integer> CART = new LinkedHashMap<>();

    /**
     * Bound in bindPage; refresh and cart dereference these, so they only work after binding.
     */
    private ItemList grid;
    private Button main;
    private Button clear;
    private Dropdown couponPicker;
    /**
     * Code of the chosen coupon, kept as a string; coupons() resets it to NO_COUPON once it no
     * longer matches a live coupon.
     */
    private String coupon = NO_COUPON;

    public BitsPage(StoreScreen screen) {
        super(screen, "bits", "store/bits");
    }

    /**
     * Packs in packet order; that order sets the art tier and the fallback selection. Empty until
     * the packet arrives.
     */
    private static List<StoreBitsPacket.Pack> packs() {
        StoreBitsPacket bits = StoreCache.bits();
        return bits == null ? List.of() : bits.packs();
    }

    /**
     * Checkout needs the packet, its available flag and at least one pack; otherwise the main
     * button opens the webstore.
     */
    private static boolean available() {
        StoreBitsPacket bits = StoreCache.bits();
        return bits != null && bits.available() && !bits.packs().isEmpty();
    }

    private static String currency() {
        StoreBitsPacket bits = StoreCache.bits();
        // Currency code for price formatting, "usd" while nothing is cached.
        return bits == null ? "usd" : bits.currency();
    }

    /** The selected pack, falling back to the first. */
    private StoreBitsPacket.Pack selected() {
        List<StoreBitsPacket.Pack> ordered = packs();
        // Matches memory.selected by exact id; a vanished id falls back to the first pack, and the
        // result is null only when there are no packs.
        for (StoreBitsPacket.Pack pack : ordered)
            if (pack.id().equals(memory.selected)) return pack;
        return ordered.isEmpty() ? null : ordered.getFirst();
    }

    private static List<StoreBitsPacket.Pack> inCart() {
        // Packs with a positive cart quantity, in pack order; cart ids with no matching pack are
        // skipped, so they never reach totals or checkout.
        return packs().stream().filter(pack -> CART.getOrDefault(pack.id(), 0) > 0).toList();
    }

    private static long total() {
        // Computed in long; e.g. price 499 at quantity 3 plus price 999 at quantity 1 gives 2496.
        return inCart().stream().mapToLong(pack -> (long) pack.price() * CART.get(pack.id())).sum();
    }

    /** Unexpired coupons, biggest percentage first, then soonest expiry. */
    static List<StoreBitsPacket.Coupon> coupons() {
        StoreBitsPacket bits = StoreCache.bits();
        if (bits == null) return List.of();
        // Drops coupons whose expiry is not after now, then sorts by percent descending with ties
        // going to the earlier expiry; e.g. 20%/late, 10%, 20%/soon orders as 20%/soon, 20%/late,
        // 10%.
        long now = System.currentTimeMillis();
        return bits.coupons().stream().filter(coupon -> coupon.expires() > now)
                .sorted(Comparator.comparingInt(StoreBitsPacket.Coupon::percent).reversed()
                        .thenComparingLong(StoreBitsPacket.Coupon::expires))
                .toList();
    }

    private StoreBitsPacket.Coupon picked() {
        // Looks the code up among live coupons only, so an expired or removed coupon gives null
        // and no discount is shown.
        return coupons().stream().filter(each -> each.code().equals(coupon)).findFirst().orElse(null);
    }

    @Override
    protected void bindPage(Ui ui) {
        grid = ui.find("grid", ItemList.class);
        main = ui.find("main", Button.class);
        clear = ui.find("square", Button.class);
        // The second square button has no role here and is hidden.
        ui.find("square2", Button.class).visible(false);
        couponPicker = ui.find("coupon", Dropdown.class);

        // A coupon change only stores the code; refresh recomputes the discounted total.
        couponPicker.onChange(value -> {
            coupon = value;
            refresh();
        });
        grid.onSelect((StoreBitsPacket.Pack pack) -> {
            memory.selected = pack.id();
            refresh();
        });
        // Activating a pack adds one, and add also makes it the selection.
        grid.onActivate((StoreBitsPacket.Pack pack) -> add(pack, 1));

        // Minus and plus act on the selected pack. add clamps the count, so minus at zero only
        // triggers a refresh.
        ui.find("minus", IconButton.class).onClick(click -> {
            StoreBitsPacket.Pack pack = selected();
            if (pack != null) add(pack, -1);
        });
        ui.find("plus", IconButton.class).onClick(click -> {
            StoreBitsPacket.Pack pack = selected();
            if (pack != null) add(pack, 1);
        });

        clear.icon(CLEAR).tooltip(class_2561.method_43471("store.bits.clear_tip"));
        // Empties the shared CART, which affects every instance of the page.
        clear.onClick(click -> {
            CART.clear();
            refresh();
        });

        // Without packs on offer, the main button opens the webstore instead.
        main.onClick(click -> {
            if (!available()) {
                screen.webstore();
                return;
            }
            checkout();
        });

        Link webstore = ui.find("webstore", Link.class);
        webstore.onClick(click -> screen.webstore());
        webstore.tooltip(class_2561.method_43471("store.bits.webstore_tip"));

        // Retries the same two keys that request() asks for.
        ui.find("retry", Link.class).onClick(click -> retry("bits", "", "wallet", ""));
    }

    /** Changes a pack's quantity in the cart, clamped between zero and the pack's maximum. */
    private void add(StoreBitsPacket.Pack pack, int quantity) {
        // Clamps into 0..pack.max(); e.g. max 5, current 4, +3 gives 5, and current 0, -1 gives 0.
        // At zero the id is removed, so inCart and the quantity plate treat the pack as absent.
        int next = Math.max(0, Math.min(pack.max(), CART.getOrDefault(pack.id(), 0) + quantity));
        if (next == 0) CART.remove(pack.id());
        else CART.put(pack.id(), next);
        // The changed pack becomes the selection so the cart pane shows it.
        memory.selected = pack.id();
        refresh();
    }

    /** Sends the cart as "id:quantity" lines, with the picked coupon if any. */
    private void checkout() {
        List<StoreBitsPacket.Pack> cart = inCart();
        // An empty cart sends nothing; cart() also disables the main button in that case.
        if (cart.isEmpty()) return;

        // E.g. pack a×2 and pack b×1 give "a:2,b:1".
        String lines = cart.stream()
                .map(pack -> pack.id() + ":" + CART.get(pack.id()))
                .collect(Collectors.joining(","));
        StoreBitsPacket.Coupon picked = picked();

        // Sends the undiscounted total as an int; the coupon code goes separately, or "" when none
        // is picked.
        StoreNet.action(main, "CHECKOUT", picked == null ? "" : picked.code(), lines,
                (int) total(), 0.0, result -> {
                    // Success needs ok and a non-empty option. The cart and coupon are reset
                    // before screen.checkout receives the option, so the page redraws empty.
                    if (result.ok() && !result.option().isEmpty()) {
                        CART.clear();
                        coupon = NO_COUPON;
                        refresh();
                        status(class_2561.method_43471("store.bits.checkout_sent"), true);
                        screen.checkout(result.option());
                        return;
                    }
                    // On failure the server message is shown and the cart is kept.
                    status(result.message(), false);
                    // The offer changed on the server; fetch it again.
                    if (result.code().equals("STALE") || result.code().equals("GONE"))
                        StoreNet.request("bits", "", true);
                });
    }

    @Override
    protected void request() {
        // Asks for the bits offer and the wallet, the same keys the retry link uses.
        ask("bits", "");
        ask("wallet", "");
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        List<StoreBitsPacket.Pack> ordered = packs();
        StoreBitsPacket.Pack selected = selected();
        // Writes back the resolved selection, so a vanished id is replaced before grid.select uses
        // it.
        if (selected != null) memory.selected = selected.id();

        // Highest pack bonus, 0 when there are no packs; row() highlights packs that reach it, and
        // only when it is positive.
        double best = ordered.stream().mapToDouble(StoreBitsPacket.Pack::bonus).max().orElse(0);
        // Rows are keyed by pack id; row() gets the whole list for the art tier and the bonus
        // baseline.
        grid.items(ordered, StoreBitsPacket.Pack::id, (card, pack) -> row(card, pack, ordered, best));
        grid.select(memory.selected);

        // loadText is non-null while "bits" is loading; the unavailable notice waits until it is
        // null.
        class_2561 loading = loadText("bits", "");
        header(ui, loading, null,
                class_2561.method_43469(ordered.size() == 1 ? "store.bits.count.one" : "store.bits.count", ordered.size()));
        // Retry shows only after a failed load.
        ui.find("retry", Link.class).visible(StoreNet.state("bits", "") == LoadState.FAILED);

        Label empty = ui.find("empty", Label.class);
        empty.visible(loading == null && !available());
        empty.text(class_2561.method_43471("store.bits.unavailable"));

        // Append the link glyph when there is one.
        String arrow = MenuGlyphs.get("icon-link");
        ui.find("webstore", Link.class).text(arrow.isEmpty() ? class_2561.method_43471("store.bits.webstore")
                : class_2561.method_43471("store.bits.webstore").method_27693(" ").method_10852(MenuGlyphs.styled(arrow)));

        screen.crumb(class_2561.method_43471("store.nav.bits"), null);
        // The cart pane uses the same resolved selection as the grid.
        cart(ui, selected, ordered);
    }

    /** The largest fractional discount across the packs. */
    static double webSale(List<StoreBitsPacket.Pack> packs) {
        // Only discounted packs count; e.g. full price 1000 sold at 800 gives 0.2. The largest
        // fraction wins, and the result is 0 when no pack is discounted.
        return packs.stream().filter(pack -> pack.fullPrice() > pack.price())
                .mapToDouble(pack -> (double) (pack.fullPrice() - pack.price()) / pack.fullPrice())
                .max().orElse(0);
    }

    /** The art for a pack, by its position in the list. */
    private static TextureRef art(int index, int count) {
        // Spreads packs over the art tiers: with 5 textures and 3 packs, indexes 0, 1, 2 give
        // tiers 0, 1, 3. With 10 packs, two packs share each tier. A single pack always gets tier
        // 0.
        int tier = count <= 1 ? 0 : index * ART.length / count;
        return ART[Math.min(ART.length - 1, tier)];
    }

    /** Bits a pack gives beyond the cheapest pack's rate per hundred price units. */
    private static int extra(StoreBitsPacket.Pack pack, List<StoreBitsPacket.Pack> packs) {
        // The baseline is the pack with the lowest full price, or the pack itself when the list is
        // empty.
        StoreBitsPacket.Pack cheapest = packs.stream().min(Comparator.comparingInt(StoreBitsPacket.Pack::fullPrice)).orElse(pack);
        // Full price rounded to hundreds; e.g. 499 gives 5. A baseline under 50 rounds to 0 and
        // gives no bonus.
        long perBit = Math.round(cheapest.fullPrice() / 100.0);
        if (perBit <= 0) return 0;
        // Subtracts the bits expected at the baseline rate and clamps to zero; e.g. baseline 499
        // for 100 bits against a 1999 pack of 450 bits: 20 × 100 / 5 = 400, so extra is 50.
        return (int) Math.max(0, pack.bits() - Math.round(pack.fullPrice() / 100.0) * cheapest.bits() / perBit);
    }

    private static void row(Card card, StoreBitsPacket.Pack pack, List<StoreBitsPacket.Pack> packs, double best) {
        // Position in the full list picks the art tier.
        int index = packs.indexOf(pack);
        card.find("icon", Icon.class).src(art(index, packs.size()));
        card.find("name", Label.class).text(class_2561.method_43469("store.bits.amount",
                StoreFormat.bits(pack.bits(), 0xffffff)));

        // The label hides when extra is zero even if pack.bonus() is positive; the colour choice
        // below uses pack.bonus(), while the number shown is extra.
        int extra = extra(pack, packs);
        Label bonus = card.find("bonus", Label.class);
        bonus.visible(extra > 0);
        // The best bonus is shown in gold.
        bonus.text(pack.bonus() >= best && best > 0
                ? class_2561.method_43469("store.bits.bonus_best", StoreFormat.full(extra)).method_54663(0xffd84a)
                : class_2561.method_43469("store.bits.bonus", StoreFormat.full(extra)).method_54663(0x55ff55));

        // Shows the current price; the struck-through "was" label carries the full price.
        card.find("price", Label.class).text(class_2561.method_43470(StoreFormat.cash(pack.price(), currency())));

        // On sale, the full price is shown struck through.
        Label was = card.find("was", Label.class);
        was.visible(pack.fullPrice() > pack.price());
        was.text(class_2561.method_43470(StoreFormat.cash(pack.fullPrice(), currency()))
                .method_27696(class_2583.field_24360.method_36140(true).method_36139(0x8fb3d9)));

        // The quantity plate appears only for packs in the cart.
        int inCart = CART.getOrDefault(pack.id(), 0);
        card.find("qty-plate", Widget.class).visible(inCart > 0);
        card.find("qty", Label.class).text(class_2561.method_43470("x" + inCart));
    }

    private void cart(Ui ui, StoreBitsPacket.Pack picked, List<StoreBitsPacket.Pack> packs) {
        // The pane describes the selection only while checkout is available; otherwise its labels
        // are blanked and the stepper is hidden.
        boolean has = picked != null && available();
        ui.find("cart-icon", Icon.class).visible(has);
        if (has) ui.find("cart-icon", Icon.class).src(art(packs.indexOf(picked), packs.size()));
        ui.find("cart-name", Label.class).text(has
                ? class_2561.method_43469("store.bits.amount",
                        StoreFormat.bits(picked.bits(), 0xffffff))
                : class_2561.method_43473());

        // Unlike the grid row, the pane bonus always uses the plain bonus key.
        int extra = has ? extra(picked, packs) : 0;
        Label bonus = ui.find("cart-bonus", Label.class);
        bonus.visible(extra > 0);
        if (has) bonus.text(class_2561.method_43469("store.bits.bonus", StoreFormat.full(extra)));

        int count = has ? CART.getOrDefault(picked.id(), 0) : 0;
        ui.find("count", Label.class).text(has ? class_2561.method_43470(String.valueOf(count)) : class_2561.method_43473());
        IconButton minus = ui.find("minus", IconButton.class);
        IconButton plus = ui.find("plus", IconButton.class);
        minus.visible(has);
        plus.visible(has);
        // Minus is enabled above zero and plus below the pack maximum; e.g. max 3 at count 3
        // disables plus and gives it the max tooltip.
        minus.enabled(count > 0);
        plus.enabled(has && count < picked.max());
        // At the maximum, the tooltip says why plus is disabled.
        plus.tooltip(has && count >= picked.max()
                ? class_2561.method_43469("store.bits.max", picked.max()) : null);

        // The coupon picker follows availability.
        coupons(available());

        List<StoreBitsPacket.Pack> cart = inCart();
        List<StoreUi.Line> lines = new ArrayList<>();

        // With an empty cart, the selected pack is listed at quantity zero.
        for (StoreBitsPacket.Pack pack : cart.isEmpty() && has ? List.of(picked) : cart) {
            // For the zero-quantity placeholder this is 0, so its price line reads zero.
            int quantity = CART.getOrDefault(pack.id(), 0);
            lines.add(new StoreUi.Line(
                    class_2561.method_43469("store.bits.line", StoreFormat.full(pack.bits()), quantity),
                    class_2561.method_43470(StoreFormat.cash((long) pack.price() * quantity, currency()))));
        }
        // Summary rows appear only when something is listed; the bits sum counts the real cart, so
        // with only the placeholder it is zero.
        if (!lines.isEmpty()) {
            long bits = cart.stream().mapToLong(pack -> (long) pack.bits() * CART.get(pack.id())).sum();
            lines.add(StoreUi.Line.of("store.bits.adds", StoreFormat.bits(bits, 0xffffff)));
            lines.add(StoreUi.Line.of("store.bits.total", totalText()));
        }

        ui.find("cart-heading", Label.class).visible(!lines.isEmpty());
        StoreUi.lines(ui, "cart", LINES, lines);
        // The well grows by 11 per line plus 6; e.g. two packs plus the adds and total rows make 4
        // lines and "well(-50)".
        ui.find("cart", WidgetGroup.class).paint = Painters.parse("well(-" + (lines.size() * 11 + 6) + ")", ui.theme());

        // Hidden until a bits packet is cached. After that it is either checkout (green with
        // items, gray and disabled when the cart is empty) or the webstore button (green and
        // enabled).
        main.visible(StoreCache.bits() != null);
        main.label(class_2561.method_43471(available() ? "store.button.checkout" : "store.button.webstore"));
        main.colour(available() && cart.isEmpty() ? "gray" : "green");
        main.enabled(!available() || !cart.isEmpty());
        main.tooltip(!available() ? null
                : class_2561.method_43471(cart.isEmpty() ? "store.bits.empty_tip" : "store.bits.checkout_tip"));
        // Clear shows only when the cart has items.
        clear.visible(!cart.isEmpty());

        // Footer drawn last, after the cart state is settled.
        footer();
    }

    /** The cart total; with a coupon, the full total struck through next to the discounted one. */
    private class_2561 totalText() {
        long total = total();
        StoreBitsPacket.Coupon picked = picked();
        // With no coupon, or a zero total, only the plain total is shown.
        if (picked == null || total <= 0)
            return class_2561.method_43470(StoreFormat.cash(total, currency())).method_54663(0xffd84a);

        // The discount applies to the whole total and is rounded; e.g. 2496 at 15% gives
        // round(2121.6) = 2122.
        long couponed = Math.round(total * (100 - picked.percent()) / 100.0);
        return class_2561.method_43473()
                .method_10852(class_2561.method_43470(StoreFormat.cash(total, currency()))
                        .method_27696(class_2583.field_24360.method_36140(true).method_36139(0x8fb3d9)))
                .method_27693(" ")
                .method_10852(class_2561.method_43470(StoreFormat.cash(couponed, currency())).method_54663(0xffd84a));
    }

    private void coupons(boolean shown) {
        List<StoreBitsPacket.Coupon> live = coupons();
        // An expired pick falls back to none rather than selecting a missing row.
        if (picked() == null) coupon = NO_COUPON;
        // When hidden, the rows are not rebuilt, though the coupon may have been reset above.
        couponPicker.visible(shown && !live.isEmpty());
        if (!shown || live.isEmpty()) return;

        List<CouponRow> rows = new ArrayList<>();
        // The none row comes first, then live coupons in the order coupons() gives.
        rows.add(new CouponRow(null));
        for (StoreBitsPacket.Coupon each : live) rows.add(new CouponRow(each));

        couponPicker.rows(rows, CouponRow::key, (card, row) -> {
            // The none row uses the place-cross glyph and coupon rows use their own icon; an empty
            // icon hides the glyph.
            String icon = row.coupon() == null ? MenuGlyphs.get("place-cross") : row.coupon().icon();
            Label glyph = card.find("glyph", Label.class);
            glyph.visible(!icon.isEmpty());
            if (!icon.isEmpty()) {
                glyph.text(MenuGlyphs.styled(icon));
                TypeView.placeGlyph(glyph, icon, 2f, 20);
            }
            card.find("name", Label.class).text(row.coupon() == null
                    ? class_2561.method_43471("store.bits.coupon.none")
                    : class_2561.method_43470(row.coupon().name()));

            Label line = card.find("line", Label.class);
            // On the picker face the line also shows, shifted by a negative inset; for the none
            // row it gives the number of live coupons.
            line.visible(row.coupon() != null || card.face());
            line.margin = card.face() ? new Insets(0, -11, 0, 0) : Insets.ZERO;
            // Coupon rows show the seconds left until expiry, measured from now.
            if (row.coupon() != null)
                line.text(class_2561.method_43469("store.bits.coupon.expires",
                        StoreFormat.span((row.coupon().expires() - System.currentTimeMillis()) / 1000)));
            else if (card.face())
                line.text(class_2561.method_43469("store.bits.coupon.count", live.size()));
        }).value(coupon);
    }

    /** One row of the coupon picker; a null coupon is the "none" row. */
    private record CouponRow(StoreBitsPacket.Coupon coupon) {
        /**
         * A null coupon maps to NO_COUPON, so value(coupon) can select the none row.
         */
        String key() { return coupon == null ? NO_COUPON : coupon.code(); }
    }
}
