package net.quarovo.apexintegration.modules.wardrobe.ui.views;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Insets;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Glyph;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeCatalogPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeStatePacket;

/**
 * One wardrobe type's behaviour on the {@link WardrobeScreen}: the card face,
 * the detail panel and the action buttons that differ per type.
 */
@Environment(EnvType.CLIENT)
public abstract class TypeView {
    /** Tier pill names, indexed by the entry's tier. */
    private static final String[] TIER_PILLS = {"exotic", "legendary", "epic", "rare", "exclusive", "common"};

    /** Card glyph scale ladder, largest first. */
    private static final float[] GLYPH_SCALES = {4f, 3f, 2f, 1.5f, 1f};
    /** Default width available to a card glyph. */
    private static final int GLYPH_ROOM = 40;

    protected final WardrobeScreen screen;
    protected final WardrobeType type;

    protected TypeView(WardrobeScreen screen, WardrobeType type) {
        this.screen = screen;
        this.type = type;
    }

    /** The preview pane this view uses. */
    public abstract String pane();

    /** Called once the view's pane has been built, to wire the view's own controls. */
    public void built(Widget pane) {
    }

    /** Subscribe to view-internal state changes. */
    public void onChange(Runnable changed) {
        // This replaces any earlier subscriber, so only one is kept. The no-op default means a
        // change before subscribing does nothing.
        this.changed = changed;
    }

    /** Run when the view's internal state changes. */
    protected Runnable changed = () -> {};

    // ---- card face ----

    /**
     * The per-type card face: fills the {@code icon}, {@code art},
     * {@code swatch} / {@code plate} or {@code glyph} widgets, which
     * {@link #card} hides beforehand.
     */
    protected abstract void cardContent(Card card, WardrobeCache.Item item);

    /**
     * Sizes a glyph label: picks the largest ladder step that is at most
     * {@code max} and fits the default room, falling back to the smallest step.
     */
    public static void placeGlyph(Label label, String glyph, float max) {
        placeGlyph(label, glyph, max, GLYPH_ROOM);
    }

    /** {@link #placeGlyph}, with the available width given by the caller. */
    public static void placeGlyph(Label label, String glyph, float max, int room) {
        // Width is measured one pixel short and never below 1. A glyph 13 wide gives art 12: 4 ×
        // 12 = 48 exceeds 40, but 3 × 12 = 36 fits, so the scale is 3.
        int art = Math.max(1, DrawContext.font().method_27525(MenuGlyphs.styled(glyph)) - 1);
        // If no step fits, the result is the smallest step (1), even when that is still wider than
        // room.
        float scale = GLYPH_SCALES[GLYPH_SCALES.length - 1];
        for (float step : GLYPH_SCALES) {
            // The ladder is sorted largest first, so the first step that passes is the largest
            // allowed one.
            if (step <= max && art * step <= room) {
                scale = step;
                break;
            }
        }
        label.textScale(scale);
        // Offset the label in proportion to its scale.
        int top = Math.round(scale / 2);
        int side = Math.round(scale * 0.75f);
        label.margin = new Insets(top, -side, -top, side);
    }

    // ---- detail panel ----

    /** The type's part of the detail panel. */
    protected abstract void detail(Widget pane, WardrobeCache.Item item);

    // ---- actions ----

    /** Fills the main action button for an owned item. */
    protected abstract void ownedButton(Button button, WardrobeCache.Item item);

    public boolean owned(WardrobeCache.Item item) {
        return WardrobeCache.owned(screen.target, item);
    }

    public boolean equipped(WardrobeCache.Item item) {
        return WardrobeCache.equipped(screen.target, item);
    }

    // ---- shared helpers for the implementations ----

    /** The item's title; subclasses may override it. */
    protected class_2561 title(WardrobeCache.Item item) {
        return item.entry().name();
    }

    /** Paints a card: state, name, the type's face via {@link #cardContent}, overlays and tooltip. */
    public final void card(Card card, WardrobeCache.Item item, boolean mixed) {
        // Equipped takes precedence over owned when choosing the card state.
        boolean owned = owned(item), equipped = equipped(item);
        var cat = WardrobeCache.catalog(item.type());
        boolean fresh = cat != null && cat.isNew(item.entry());
        card.state(equipped ? CardState.EQUIPPED : owned ? CardState.IDLE : CardState.LOCKED);
        card.find("icon", ItemView.class).spin(ItemView.Spin.HOVER).visible(false);
        card.find("glyph", Label.class).visible(false);
        card.find("art", Icon.class).visible(false);
        card.find("swatch", Swatch.class).visible(false);
        // Face widgets start hidden so a reused card only shows what cardContent enables.
        card.find("plate", Label.class).visible(false);
        card.find("name", Label.class).text(StoreFormat.recoloured(WardrobeText.unbold(item.entry().name()), 0xFFFFFF));
        cardContent(card, item);
        // Glyph size shrinks with each wrapped name line and with a NEW badge.
        Label plate = card.find("name", Label.class);
        // One line, not new: 55 − 9 = 46, capped to 40, giving scale 4. Two lines: 37 gives 3. Two
        // lines plus NEW: 26 gives 2. Three lines plus NEW: 17 gives 1.5.
        int ink = Math.min(40, 55 - 9 * plate.wrappedLines(plate.width.amount())
                - (fresh ? 11 : 0));
        float ideal = ink >= 40 ? 4f : ink >= 31 ? 3f : ink >= 24 ? 2f : 1.5f;
        // This runs whether or not cardContent showed the glyph label.
        placeGlyph(card.find("glyph", Label.class), item.entry().glyph(), ideal);
        card.find("lock", Icon.class).visible(!owned);
        card.find("check", Icon.class).visible(equipped);
        card.find("new", Widget.class).visible(fresh);
        card.find("star", Icon.class).visible(!screen.viewMode() && WardrobeCache.favourite(screen.target, item));
        // The tooltip is built through a supplier, so each call reflects ownership and title at
        // that moment.
        card.tooltip((Supplier<List<class_2561>>) () -> tooltip(item, mixed));
    }

    /** The card tooltip, built from the view's title and {@link #body}. */
    public List<class_2561> tooltip(WardrobeCache.Item item, boolean mixed) {
        return tooltip(item, screen.target, title(item), mixed, body(item));
    }

    /**
     * The shared item tooltip: title, a pill line (tier, dyeable, category and,
     * when {@code mixed}, the type), the unlock date, the lore and then the
     * per-type {@code body}.
     */
    public static List<class_2561> tooltip(WardrobeCache.Item item, UUID target, class_2561 title,
                                          boolean mixed, List<class_2561> body) {
        var entry = item.entry();
        List<class_2561> lines = new ArrayList<>();
        lines.add(title);
        class_5250 pills = class_2561.method_43473()
                .method_10852(MenuGlyphs.text("pill:" + TIER_PILLS[Math.clamp(entry.tier(), 0, 5)]));
        if (dyeable(item)) {
            pills.method_27693(" ").method_10852(MenuGlyphs.text("pill:dyeable"));
        }
        String category = categoryGlyph(item);
        if (!category.isEmpty()) {
            pills.method_27693(" ").method_10852(MenuGlyphs.styled(category));
        }
        // The type pill is added only when a glyph exists for that type's tag.
        if (mixed && !MenuGlyphs.get("pill:" + item.type().tag).isEmpty()) {
            pills.method_27693(" ").method_10852(MenuGlyphs.text("pill:" + item.type().tag));
        }
        lines.add(pills);
        class_2561 unlocked = unlocked(item, target);
        if (unlocked != null) {
            // The unlock line is styled on a copy.
            lines.add(unlocked.method_27661().method_27695(new class_124[]{class_124.field_1063, class_124.field_1056}));
        }
        if (!entry.lore().isEmpty()) {
            // A blank separator line is added only when the section below it has content.
            lines.add(class_2561.method_43473());
            lines.addAll(entry.lore());
        }
        if (!body.isEmpty()) {
            lines.add(class_2561.method_43473());
            lines.addAll(body);
        }
        return lines;
    }

    /** The unlocked / received date line, or null when no unlock time is known. */
    private static class_2561 unlocked(WardrobeCache.Item item, UUID target) {
        var state = WardrobeCache.state(target, item.type());
        var record = state == null ? null : state.owned(item.entry().id());
        // An unlockedAt of zero or less counts as unknown, so no date line is shown. Traded
        // records use the "received" wording.
        return record == null || record.unlockedAt() <= 0 ? null
                : class_2561.method_43469(record.traded() ? "wardrobe.receivedOn" : "wardrobe.unlockedOn",
                        WardrobeText.date(record.unlockedAt()));
    }

    /** The per-type tooltip body; empty by default. */
    protected List<class_2561> body(WardrobeCache.Item item) {
        return List.of();
    }

    /** The item's dyeable flag is set and the {@code pill:dyeable} glyph exists. */
    private static boolean dyeable(WardrobeCache.Item item) {
        return item.flag(1) && !MenuGlyphs.get("pill:dyeable").isEmpty();
    }

    /** Status pill name: {@code equipped}, else {@code unlocked} when owned, else {@code locked}. */
    private String status(WardrobeCache.Item item) {
        return equipped(item) ? "equipped" : owned(item) ? "unlocked" : "locked";
    }

    /**
     * The category pill glyph: the category's own {@code tagGlyph} when it has
     * one, the custom pill for custom items, empty without a category, else the
     * seasonal / limited / earnable / none pill.
     */
    private static String categoryGlyph(WardrobeCache.Item item) {
        var cat = WardrobeCache.catalog(item.type());
        var category = cat == null ? null : cat.category(item.entry().categoryId());
        // A category's own tagGlyph wins. "custom" is checked before the null test, so custom
        // items get a pill even when the catalog has no such category.
        if (category != null && !category.tagGlyph().isEmpty()) {
            return category.tagGlyph();
        }
        if (item.entry().categoryId().equals("custom")) {
            return MenuGlyphs.get("pill:custom");
        }
        if (category == null) {
            return "";
        }
        return MenuGlyphs.get(category.seasonal() ? "pill:seasonal"
                : category.limited() ? "pill:limited" : category.earnable() ? "pill:earnable" : "pill:none");
    }

    /** Fills the detail panel for {@code item}, or clears it when null. */
    public final void show(Widget pane, WardrobeCache.Item item) {
        // Without an item, every pill falls back to "pill:none" or empty and the details are
        // hidden.
        Ui.findIn(pane, "status-pill", Glyph.class).name("pill:" + (item == null ? "none" : status(item)));
        Ui.findIn(pane, "details", Widget.class).visible(item != null);
        var entry = item == null ? null : item.entry();
        var name = Ui.findIn(pane, "name", Label.class);
        name.text(item == null ? class_2561.method_43473() : WardrobeText.unbold(title(item)));
        name.visible(item != null);
        // entry is non-null whenever item is, so this dereference only happens with an item.
        Ui.findIn(pane, "tier-pill", Glyph.class).name(item == null ? "pill:none" : "pill:" + TIER_PILLS[Math.clamp(entry.tier(), 0, 5)]);
        Ui.findIn(pane, "dyeable-pill", Glyph.class).visible(item != null && dyeable(item));
        Ui.findIn(pane, "category-pill", Glyph.class).text(item == null ? "" : categoryGlyph(item));
        class_2561 unlocked = item == null ? null : unlocked(item, screen.target);
        var dates = Ui.findIn(pane, "dates", Label.class);
        dates.visible(unlocked != null);
        if (unlocked != null) {
            dates.text(unlocked.method_27661().method_27692(class_124.field_1056));
        }
        // Trophy count, shown only when the entry has any.
        var trophies = Ui.findIn(pane, "trophies", Amount.class);
        trophies.visible(item != null && entry.trophies() > 0);
        // With no item the amount keeps its old value, but it is hidden by the line above.
        if (item != null) {
            trophies.value(entry.trophies());
        }
        // detail is also called with a null item, and implementations must handle that to clear
        // their part.
        detail(pane, item);
    }

    // ---- actions ----

    /**
     * Sets up the action row: the main button (enabled only for owned items)
     * and the square favourite button. Both are hidden without an item or in
     * view mode.
     */
    public void buttons(Button main, Button square, WardrobeCache.Item item) {
        boolean acts = item != null && !screen.viewMode();
        main.visible(acts);
        square.visible(acts);
        if (!acts) {
            return;
        }
        // The tooltip is cleared because the same button is reused across items; otherwise an
        // earlier tooltip would stay.
        main.enabled(owned(item)).tooltip((class_2561) null);
        if (owned(item)) {
            ownedButton(main, item);
        } else {
            // Locked items get an inert click handler, which replaces any handler left from an
            // owned item.
            main.colour("gray").label(class_2561.method_43471("wardrobe.button.equip"))
                    .onClick(b -> {});
        }
        heart(square, item.type(), item.entry().id(), WardrobeCache.favourite(screen.target, item));
    }

    /**
     * The square favourite button: full alpha when favourited, faded otherwise;
     * a click sends the opposite state.
     */
    public static void heart(Button square, WardrobeType type, String id, boolean favourite) {
        square.alpha(favourite ? 1.0f : 0.55f);
        square.tooltip(class_2561.method_43471(favourite ? "wardrobe.favourite.remove" : "wardrobe.favourite.add"));
        // The click captures favourite at setup. Until heart runs again, repeated clicks send the
        // same requested state.
        square.onClick(b -> WardrobeNet.action(square, "FAVOURITE", type, id, "", 0, !favourite));
    }
}
