package net.quarovo.apexintegration.modules.wardrobe.ui.views;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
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
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeCatalogPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeStatePacket;

/**
 * One wardrobe type: how its cards look, how its item is previewed, and what
 * its main button says.
 */
@Environment(EnvType.CLIENT)
public abstract class TypeView {
    /** Pill names, indexed by tier. */
    private static final String[] TIER_PILLS = {"exotic", "legendary", "epic", "rare", "exclusive", "common"};

    protected final WardrobeScreen screen;
    protected final WardrobeType type;
    /** Run when the view's state changes, eg a checkbox moving. */
    protected Runnable changed = () -> {};

    protected TypeView(WardrobeScreen screen, WardrobeType type) {
        this.screen = screen;
        this.type = type;
    }

    public void onChange(Runnable changed) {
        this.changed = changed;
    }

    /** Id of this type's options pane. */
    public abstract String pane();

    /** Called once the pane is built; does nothing by default. */
    public void built(Widget pane) {
    }

    /**
     * What this type looks like on a card, drawn into its already named children.
     * Owned state is painted after this returns.
     */
    protected abstract void cardContent(Card card, WardrobeCache.Item item);

    /**
     * Fills whatever in the pane belongs to this type. The shared parts (status
     * pill, tier, category, name, trophies) are filled before this is called.
     */
    protected abstract void detail(Widget pane, WardrobeCache.Item item);

    /** Sets up the main button for an owned item. */
    protected abstract void ownedButton(Button main, WardrobeCache.Item item);

    public boolean owned(WardrobeCache.Item item) {
        return WardrobeCache.owned(screen.target, item);
    }

    public boolean equipped(WardrobeCache.Item item) {
        return WardrobeCache.equipped(screen.target, item);
    }

    /** The name shown for the item. */
    protected class_2561 title(WardrobeCache.Item item) {
        return item.entry().name();
    }

    /**
     * Paints one catalogue card: the type's content, then the shared overlays
     * for owned, equipped and locked.
     */
    public final void card(Card card, WardrobeCache.Item item, boolean mixed) {
        boolean owned = owned(item);
        boolean equipped = equipped(item);
        WardrobeCache.Catalog catalog = WardrobeCache.catalog(item.type());
        boolean isNew = catalog != null && catalog.isNew(item.entry());

        // Equipped takes precedence over owned, and owned takes precedence over locked.
        card.state(equipped ? CardState.EQUIPPED : owned ? CardState.IDLE : CardState.LOCKED);
        // Every content child starts hidden, so a card shows only what cardContent turns back on.
        card.find("icon", ItemView.class).spin(
                UserOptions.getClientMenus().wardrobeSpinIcons() ? ItemView.Spin.HOVER : ItemView.Spin.OFF)
                .visible(false);
        card.find("glyph", Label.class).visible(false);
        card.find("art", Icon.class).visible(false);
        card.find("swatch", Swatch.class).visible(false);
        Label plate = card.find("plate", Label.class);
        plate.visible(false);
        Label name = card.find("name", Label.class);
        name.text(WardrobeText.unbold(item.entry().name()));

        cardContent(card, item);

        // Step the glyph down as the name's lines and the "new" tag take up more room.
        int model = Math.min(40, 55 - 9 * name.wrappedLines(name.width.amount()) - (isNew ? 11 : 0));
        card.find("glyph", Label.class).textScale(model >= 40 ? 4F : model >= 31 ? 3F : model >= 24 ? 2F : 1.5F);

        // The dim and lock overlays are painted after cardContent, so they sit over the type's
        // content.
        card.find("dim", Widget.class).visible(!owned);
        card.find("lock", Icon.class).visible(!owned);
        card.find("check", Icon.class).visible(equipped);
        card.find("new", Widget.class).visible(isNew);
        // Favourite stars are hidden when viewing someone else.
        card.find("star", Icon.class).visible(!screen.viewMode() && WardrobeCache.favourite(screen.target, item));

        // The tooltip is built when it is asked for, so it reflects ownership and state at that
        // time.
        card.tooltip((Supplier<List<class_2561>>) () -> tooltip(item, mixed));
    }

    /** Tooltip: title, pills, unlock date, lore and the type's own body lines. */
    public List<class_2561> tooltip(WardrobeCache.Item item, boolean typeTag) {
        WardrobeCatalogPacket.Entry entry = item.entry();
        List<class_2561> lines = new ArrayList<>();

        lines.add(title(item));

        class_5250 pills = class_2561.method_43473();
        // Clamping keeps the index in range. Tier 9 reads as "common" and tier -1 as "exotic".
        pills.method_10852(MenuGlyphs.text("pill:" + TIER_PILLS[Math.clamp(entry.tier(), 0, 5)]));
        if (dyeable(item)) {
            pills.method_27693(" ").method_10852(MenuGlyphs.text("pill:dyeable"));
        }

        String category = categoryGlyph(item);
        if (!category.isEmpty()) {
            pills.method_27693(" ").method_10852(MenuGlyphs.styled(category));
        }
        // The type tag is added only in mixed listings, and only when a glyph exists for it.
        if (typeTag && !MenuGlyphs.get("pill:" + item.type().tag).isEmpty()) {
            pills.method_27693(" ").method_10852(MenuGlyphs.text("pill:" + item.type().tag));
        }
        lines.add(pills);

        class_2561 unlocked = unlocked(item);
        if (unlocked != null) {
            lines.add(unlocked.method_27661().method_27695(new class_124[]{class_124.field_1063, class_124.field_1056}));
        }

        if (!entry.lore().isEmpty()) {
            lines.add(class_2561.method_43473());
            lines.addAll(entry.lore());
        }

        List<class_2561> body = body(item);
        if (!body.isEmpty()) {
            lines.add(class_2561.method_43473());
            lines.addAll(body);
        }
        return lines;
    }

    /** The unlock or receive date line, or null when there is none. */
    private class_2561 unlocked(WardrobeCache.Item item) {
        WardrobeCache.TypeState state = WardrobeCache.state(screen.target, item.type());
        WardrobeStatePacket.Owned unlock = state == null ? null : state.owned(item.entry().id());
        // An unlock time of zero or less counts as having no date.
        if (unlock == null || unlock.unlockedAt() <= 0) {
            return null;
        }
        // Traded items read as received rather than unlocked.
        return class_2561.method_43469(unlock.traded() ? "wardrobe.receivedOn" : "wardrobe.unlockedOn",
                WardrobeText.date(unlock.unlockedAt()));
    }

    /** Extra tooltip lines for the type; empty by default. */
    protected List<class_2561> body(WardrobeCache.Item item) {
        return List.of();
    }

    /** Whether the item is dyeable and there is a dyeable pill to show. */
    private static boolean dyeable(WardrobeCache.Item item) {
        return item.flag(1) && !MenuGlyphs.get("pill:dyeable").isEmpty();
    }

    private String status(WardrobeCache.Item item) {
        return equipped(item) ? "equipped" : owned(item) ? "unlocked" : "locked";
    }

    /**
     * The category's own tag glyph, else the custom pill for custom items,
     * else a pill for the category's kind.
     */
    private String categoryGlyph(WardrobeCache.Item item) {
        WardrobeCache.Catalog catalog = WardrobeCache.catalog(item.type());
        WardrobeCatalogPacket.Category category = catalog == null ? null : catalog.category(item.entry().categoryId());

        // The category's own glyph wins, even over the custom pill. A missing category that isn't
        // custom gives an empty string, and the tooltip then omits the pill.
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

    /**
     * Fills the shared parts of the pane, then hands off to {@link #detail}. A null
     * item blanks them.
     */
    public final void show(Widget pane, WardrobeCache.Item item) {
        // A null item shows the "none" pill rather than a status.
        Ui.findIn(pane, "status-pill", Glyph.class).name("pill:" + (item == null ? "none" : status(item)));

        WardrobeCatalogPacket.Entry entry = item == null ? null : item.entry();

        Label name = Ui.findIn(pane, "name", Label.class);
        name.text(item == null ? class_2561.method_43473() : WardrobeText.unbold(title(item)));
        name.visible(item != null);

        Ui.findIn(pane, "tier-pill", Glyph.class).name(item == null ? "pill:none" : "pill:" + TIER_PILLS[Math.clamp(entry.tier(), 0, 5)]);
        Ui.findIn(pane, "dyeable-pill", Glyph.class).visible(item != null && dyeable(item));
        Ui.findIn(pane, "category-pill", Glyph.class).text(item == null ? "" : categoryGlyph(item));

        class_2561 unlocked = item == null ? null : unlocked(item);
        Label dates = Ui.findIn(pane, "dates", Label.class);
        dates.visible(unlocked != null);
        if (unlocked != null) {
            dates.text(unlocked.method_27661().method_27692(class_124.field_1056));
        }

        Amount trophies = Ui.findIn(pane, "trophies", Amount.class);
        // The trophy amount is hidden when zero. The value is only set when there is an item,
        // because entry is null otherwise.
        trophies.visible(item != null && entry.trophies() > 0);
        if (item != null) {
            trophies.value(entry.trophies());
        }

        // This runs last, so a type's detail can override any shared part filled above.
        detail(pane, item);
    }

    /** Sets both bottom buttons: the main one by owned state, the heart by favourited. */
    public void buttons(Button main, Button square, WardrobeCache.Item item) {
        // Nothing to act on without an item or while viewing someone else.
        boolean acts = item != null && !screen.viewMode();
        main.visible(acts);
        square.visible(acts);
        if (!acts) {
            return;
        }
        // The main button is enabled only for owned items. Clearing the tooltip drops one left
        // over from a previous item.
        main.enabled(owned(item)).tooltip((class_2561) null);

        if (owned(item)) {
            ownedButton(main, item);
        } else {
            // Unowned items show a grey equip label whose click does nothing, and the button is
            // disabled above.
            main.colour("gray").label(class_2561.method_43471("wardrobe.button.equip")).onClick(click -> {});
        }

        heart(square, item.type(), item.entry().id(), WardrobeCache.favourite(screen.target, item));
    }

    public static void heart(Button square, WardrobeType type, String id, boolean favourite) {
        // Unfavourited items show a dimmed heart.
        square.alpha(favourite ? 1F : 0.55F);
        square.tooltip(class_2561.method_43471(
                        favourite ? "wardrobe.favourite.remove" : "wardrobe.favourite.add"));
        // Sends the opposite of the current state, so each click toggles the favourite.
        square.onClick(click -> WardrobeNet.action(square, "FAVOURITE", type, id, "", 0, !favourite));
    }
}
