/*
 * Builds the outfit slots for screen.target from the cached outfits packet and binds each one to a
 * card in a grid. Each card shows a dressed preview model, one clickable area per slot type, and a
 * wear button. The grid selection is stored in the screen's memory as "slot:<index>". showPane()
 * rebuilds the right pane from that stored key after every select and refresh, so the pane always
 * follows the stored selection rather than a card object. bind() must run before refresh() because
 * refresh uses the grid and footer fields it sets. The page also shows the target's profile
 * overview and asks the server for it when it is not cached.
 */
package net.quarovo.apexintegration.modules.wardrobe.ui.pages;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Stack;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.preview.PlayerPreview;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.theme.Painter;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileClient;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeDialogs;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobePage;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.WearableView;
import net.quarovo.apexintegration.packets.profile.ProfileOverviewPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeOutfitsPacket;

/**
 * Saved outfits shown as preview cards.
 *
 * <p>Each card wears the outfit on a player model and shows every piece in
 * its slot; clicking a slot picks a piece for it, right clicking clears it.
 *
 * <p>The right pane is a second view onto the same selection: a larger
 * model, every piece named with its dye, and a wear action that sends the
 * same request as the card's button.
 */
@Environment(EnvType.CLIENT)
public final class OutfitsPage extends WardrobePage {

    /** The outfit slot types, in the order an outfit lists them. */
    private static final List<WardrobeType> TYPES = List.of(
            WardrobeType.HEADWEAR, WardrobeType.BODYWEAR, WardrobeType.HELD_ITEMS, WardrobeType.PINS,
            WardrobeType.BALLOONS);

    /** Number of outfit slots considered. */
    private static final int SLOTS = 16;

    /** A resolved outfit slot: filled, empty, or locked. */
    private record Slot(int index, WardrobeOutfitsPacket.Outfit outfit, WardrobeOutfitsPacket.LockedSlot locked) {

        /** The piece worn in the given slot, by position in {@link #TYPES}. */
        String id(int type) {
            // Positions 0 to 4 follow TYPES. Any other position falls through to the balloon.
            return switch (type) {
                case 0 -> outfit.head();
                case 1 -> outfit.body();
                case 2 -> outfit.held();
                case 3 -> outfit.pin();
                default -> outfit.balloon();
            };
        }

        /** The dye colour recorded for the given slot; pins have none. */
        String hex(int type) {
            // Position 3 (pins) and any out-of-range position give an empty string.
            return switch (type) {
                case 0 -> outfit.headHex();
                case 1 -> outfit.bodyHex();
                case 2 -> outfit.heldHex();
                case 4 -> outfit.balloonHex();
                default -> "";
            };
        }

        /** True when nothing at all is set. */
        boolean empty() {
            // Only the five piece ids count; a name or dye with no pieces still makes the slot
            // empty.
            for (int type = 0; type < TYPES.size(); type++) {
                if (!id(type).isEmpty()) return false;
            }
            return true;
        }
    }

    public OutfitsPage(WardrobeScreen screen) {
        super(screen, "outfits", "wardrobe/outfits");
        // The selection lives in the screen's memory object, not in a field of this page.
        this.memory = screen.memory("outfits");
    }

    private final WardrobeScreen.Memory memory;
    private CardGrid grid;
    private Stack footer;
    private Painter footerPaint;

    @Override protected void request() {
        ask("outfits", null);
        for (WardrobeType type : TYPES) {
            ask("catalog", type);
            ask("state", type);
        }
    }

    /** Merges the slot count with the outfits the server actually sent. */
    private List<Slot> slots() {
        List<Slot> slots = new ArrayList<>();
        WardrobeOutfitsPacket packet = WardrobeCache.outfits(screen.target);
        if (packet == null) return slots;

        // Every index from 0 to SLOTS-1 starts as a blank outfit, and a saved outfit with the same
        // slot number replaces it; if the packet repeats a slot, the last entry wins. Indices at
        // or above SLOTS are never shown.
        for (int index = 0; index < SLOTS; index++) {
            WardrobeOutfitsPacket.Outfit outfit = new WardrobeOutfitsPacket.Outfit(index, "", "", "", "", "", "", "",
                    "", "", "");
            for (WardrobeOutfitsPacket.Outfit saved : packet.outfits()) {
                if (saved.slot() == index) outfit = saved;
            }
            WardrobeOutfitsPacket.LockedSlot locked = null;
            for (WardrobeOutfitsPacket.LockedSlot lock : packet.locked()) {
                if (lock.slot() == index) locked = lock;
            }
            // A slot is listed when it is within maxOutfits or has a lock entry. For example,
            // maxOutfits 3 and a lock on slot 5 give slots 0, 1, 2 and 5, with 5 locked.
            if (locked != null || index < packet.maxOutfits()) {
                slots.add(new Slot(index, outfit, locked));
            }
        }
        return slots;
    }

    // Display

    private static class_2561 name(Slot slot) {
        // Unnamed outfits are numbered from one, so index 0 is passed as 1.
        return slot.outfit().name().isEmpty()
                ? class_2561.method_43469("wardrobe.outfits.name", slot.index() + 1)
                : class_2561.method_43470(slot.outfit().name());
    }

    /** The required-level text followed by the level number in white. */
    private static class_2561 level(WardrobeOutfitsPacket.LockedSlot locked) {
        return locked.requiredLevelText().method_27661()
                .method_10852(class_2561.method_43470(
                        String.valueOf(locked.requiredLevel())).method_54663(0xFFFFFF));
    }

    /** The catalog entry a slot points at, for the type in the given slot. */
    private static WardrobeCache.Item item(Slot slot, int type) {
        WardrobeCache.Catalog catalog = WardrobeCache.catalog(TYPES.get(type));
        // Gives null when the type's catalog is not cached or the slot has no id; otherwise
        // whatever the catalog returns for the id.
        return catalog != null && !slot.id(type).isEmpty() ? catalog.item(slot.id(type)) : null;
    }

    /** True when the target is currently wearing this exact outfit. */
    private boolean worn(Slot slot) {
        // Locked or fully empty slots never count as worn, even if the target wears nothing.
        if (slot.locked() != null || slot.empty()) return false;
        for (int type = 0; type < TYPES.size(); type++) {
            WardrobeCache.TypeState state = WardrobeCache.state(screen.target, TYPES.get(type));
            // All five states must be cached. Until they are, no outfit shows as worn.
            if (state == null) return false;
            // An empty balloon slot matches whatever balloon is worn.
            if (slot.id(type).isEmpty() && TYPES.get(type) == WardrobeType.BALLOONS) continue;
            // Every other type compares ids exactly, so an empty slot only matches when the
            // equipped id is also empty.
            if (!slot.id(type).equals(state.packet.equipped())) return false;
        }
        return true;
    }

    /** Dresses a preview model in an outfit without sending anything. */
    private static void dress(PlayerPreview preview, Slot slot) {
        // Only head, body and held pieces go on the model; pins and balloons appear only in the
        // slot rows.
        WardrobeCache.Item head = item(slot, 0);
        WardrobeCache.Item body = item(slot, 1);
        WardrobeCache.Item held = item(slot, 2);

        // Each piece is shown with the dye recorded in the outfit.
        preview
                .head(head == null ? null
                        : WardrobeText.dyed(head.entry().icon(), slot.hex(0)))
                .body(body == null ? null
                        : WardrobeText.dyed(body.entry().icon(), slot.hex(1)))
                .held(held == null ? null
                        : WardrobeText.dyed(held.entry().icon(), slot.hex(2)));
    }

    /**
     * The wear button, shared by the card and the pane so the two can
     * never disagree about what an outfit is doing.
     */
    private void wearButton(Button button, Slot slot, String wearKey) {
        boolean locked = slot.locked() != null;
        boolean worn = worn(slot);
        // A button that is usable is green and enabled; every other case is gray and disabled. The
        // label picks the first match in the order locked, wearing, empty, then the caller's key.
        boolean usable = !locked && !worn && !slot.empty();

        // Hidden in view mode.
        button.visible(!screen.viewMode());
        button.colour(usable ? "green" : "gray").enabled(usable);
        button.label(class_2561.method_43471(
                locked ? "wardrobe.button.locked"
                        : worn ? "wardrobe.button.wearing"
                        : slot.empty() ? "wardrobe.button.empty" : wearKey));
        // Sends the slot index and passes the button itself to the action call.
        button.onClick(click -> WardrobeNet.action(
                button, "OUTFIT_WEAR", null, "", "", slot.index(), false));
    }

    // Card

    private void bindCard(Card card, Slot slot) {
        boolean locked = slot.locked() != null;
        boolean worn = worn(slot);

        // A locked slot shows as locked even if it would otherwise match what is worn.
        card.state(locked ? CardState.LOCKED : worn ? CardState.EQUIPPED : CardState.IDLE);
        card.find("name", Label.class).text(name(slot));
        card.find("wearing", Widget.class).visible(worn);

        PlayerPreview preview = card.find("preview", PlayerPreview.class);
        // The model is hidden for locked slots but is still skinned and dressed.
        preview.visible(!locked);
        screen.skin(preview);
        dress(preview, slot);

        card.find("locked", Widget.class).visible(locked);
        if (locked) {
            card.find("locked-text", Label.class).text(
                    class_2561.method_43469("wardrobe.outfits.locked", level(slot.locked())));
        }
        card.find("slots", Widget.class).visible(!locked);
        wearButton(card.find("wear", Button.class), slot, "wardrobe.button.wear");

        for (int type = 0; type < TYPES.size(); type++) {
            WardrobeType kind = TYPES.get(type);
            WardrobeCache.Item item = item(slot, type);
            boolean pin = kind == WardrobeType.PINS;

            // A piece whose catalog is not cached yet resolves to null and so shows the empty
            // placeholder.
            card.find("floor-" + type, Widget.class).visible(item == null);
            card.find("outline-" + type, Icon.class).visible(item == null);

            // Pins show as a glyph, everything else as an item.
            card.find("item-" + type, ItemView.class)
                    .stack(item == null || pin ? null
                            : WardrobeText.dyed(item.entry().icon(), slot.hex(type)))
                    .visible(item != null && !pin);

            card.find("glyph-" + type, Label.class)
                    .text(MenuGlyphs.styled(item == null || !pin ? "" : item.entry().glyph()))
                    .visible(item != null && pin);

            // Negative shades mean no usable dye, so the swatch is hidden. Math.max keeps the
            // value passed to colour non-negative either way.
            int shade = WardrobeText.rgb(slot.hex(type));
            card.find("dye-" + type, Swatch.class)
                    .colour(Math.max(0, shade)).visible(item != null && shade >= 0);

            ClickArea area = card.find("slot-" + type, ClickArea.class);
            class_5250 slotLabel = class_2561.method_43471("wardrobe.outfits." + kind.outfitSlot);
            // The piece's own tooltip, or the slot name when empty.
            area.tooltip((Supplier<List<class_2561>>) () -> item != null
                    ? screen.view(item.type()).tooltip(item, true)
                    : List.of(
                    slotLabel.method_27661().method_54663(0xBFE1FF),
                    class_2561.method_43471("wardrobe.outfits.emptySlot").method_54663(0x8FB3D9)));

            if (!screen.viewMode()) {
                // Left click picks a piece for this slot, right click clears it.
                area.onClick(click -> screen.pick(new WardrobeScreen.Pick(
                        slot.index(), kind, name(slot).getString())));
                // Empty slots get no right-click handler, since there is nothing to clear.
                area.onRightClick(item == null ? null : click -> WardrobeNet.action(
                        null, "OUTFIT_CLEAR", kind, "", "", slot.index(), false));
            }
        }
    }

    @Override protected void bind(Ui ui) {
        this.grid = ui.find("grid", CardGrid.class);
        this.footer = ui.find("footer", Stack.class);
        // The original footer paint is kept so showPane can remove it and later restore it.
        this.footerPaint = footer.paint;

        grid.onSelect((Slot slot) -> {
            // The key uses the same "slot:<index>" form that refresh and showPane match against.
            memory.selected = "slot:" + slot.index();
            showPane();
        });
        grid.onActivate(slot -> {
            Button main = ui.find("main", Button.class);
            // Activating a card presses the pane's main button with a synthetic click. It only
            // does so while that button is visible and enabled, so activation keeps the button's
            // own locked, worn and empty rules.
            if (main.visible && main.enabled) main.click(new Click(0, 0, 0, false, false, false));
        });
        // Page changes only update the breadcrumb, which shows the grid page counted from one.
        grid.onPage(page -> crumb());

        ui.find("retry", Link.class).onClick(click -> again());
        screen.skin(ui.find("preview", PlayerPreview.class));

        refresh();
    }

    private void crumb() {
        screen.crumb(class_2561.method_43470("/  ")
                .method_10852(class_2561.method_43471("wardrobe.nav.outfits"))
                .method_27693("  /  ")
                .method_10852(class_2561.method_43469("wardrobe.outfits.page", grid.page() + 1)));
    }

    @Override protected void refresh() {
        Ui ui = ui();
        List<Slot> slots = slots();
        // Cards are keyed the same way as memory.selected, so select() restores the stored
        // selection after the items are replaced.
        grid.items(slots, slot -> "slot:" + slot.index(), this::bindCard);
        grid.select(memory.selected);

        WardrobeOutfitsPacket packet = WardrobeCache.outfits(screen.target);
        class_2561 loading = loadText();
        Label info = ui.find("info-text", Label.class);
        ui.find("retry", Link.class).visible(load() == LoadState.FAILED);

        // While loading, or before the packet arrives, the info line shows the load text or stays
        // blank.
        if (loading != null || packet == null) {
            info.text(loading == null ? class_2561.method_43473() : loading);
        } else {
            int saved = 0;
            Slot worn = null;
            for (Slot slot : slots) {
                // The saved count skips locked and empty slots. Only the first slot that matches
                // the worn outfit is named.
                if (slot.locked() == null && !slot.empty()) saved++;
                if (worn == null && worn(slot)) worn = slot;
            }
            // For example, two saved outfits with maxOutfits 4 pass the numbers 2 and 4.
            class_5250 text = class_2561
                    .method_43469("wardrobe.outfits.info", saved, packet.maxOutfits());
            if (worn != null) {
                text.method_27693("   ·   ").method_10852(
                        class_2561.method_43469("wardrobe.outfits.on", name(worn)));
            }
            info.text(text);
        }

        crumb();
        who(ui);

        // The pane is rebuilt last so it reflects the freshly bound slots.
        showPane();
    }

    /** Shows whose wardrobe this is: rank, pin, name and title. */
    private void who(Ui ui) {
        ProfileOverviewPacket profile = ProfileCache.get(
                screen.target, "overview", ProfileOverviewPacket.class);
        // Request the overview when it is not cached yet.
        if (profile == null && ProfileClient.isAvailable()) {
            // The request is repeated on each refresh while the overview is missing and the
            // profile client is available.
            ProfileNet.request(screen.target, "overview", "", false);
        }
        ui.find("who", Widget.class).visible(profile != null);
        if (profile == null) return;

        ui.find("who-rank", Label.class)
                .text(MenuGlyphs.styled(profile.rankGlyph())).visible(!profile.rankGlyph().isEmpty());
        ui.find("who-pin", Label.class)
                .text(MenuGlyphs.styled(profile.pinGlyph())).visible(!profile.pinGlyph().isEmpty());

        Label name = ui.find("who-name", Label.class);
        name.text(profile.nickname());
        List<class_2561> nameLines = profile.nameLines();
        // With no name lines, the tooltip is set to null instead of an empty list.
        if (nameLines.isEmpty()) name.tooltip((class_2561) null);
        else name.tooltip((Supplier<List<class_2561>>) () -> nameLines);

        ui.find("who-title", Label.class)
                .text(profile.title()).visible(!profile.title().getString().isEmpty());
    }

    private void showPane() {
        Ui ui = ui();
        Slot selected = null;
        // The stored key is matched against the current slots. If that slot is no longer listed,
        // for example because maxOutfits dropped, the pane behaves as if nothing were selected.
        for (Slot slot : slots()) {
            if (("slot:" + slot.index()).equals(memory.selected)) selected = slot;
        }
        // This copy is effectively final, so the rename lambda can capture it.
        Slot slot = selected;
        boolean locked = slot != null && slot.locked() != null;

        PlayerPreview preview = ui.find("preview", PlayerPreview.class);
        // With nothing selected, show what the target currently wears.
        if (slot == null) WearableView.dress(preview, screen.target, null, "");
        else if (locked) preview.head(null).body(null).held(null);
        else dress(preview, slot);

        ui.find("name", Label.class).text(slot == null ? class_2561.method_43473() : name(slot));

        // Renaming is hidden in view mode.
        Button rename = ui.find("rename", Button.class);
        rename.visible(slot != null && !screen.viewMode());
        // A locked outfit keeps the rename button visible but disabled.
        rename.enabled(slot != null && !locked);
        if (slot != null) {
            rename.onClick(click -> WardrobeDialogs.rename(screen, slot.index(), slot.outfit().name()));
        }

        Label lockedText = ui.find("locked-text", Label.class);
        lockedText.visible(locked);
        if (locked) {
            lockedText.text(class_2561.method_43469(
                    "wardrobe.outfits.lockedText", level(slot.locked())));
        }
        ui.find("lines", Widget.class).visible(slot != null && !locked);

        // The guard inside the loop condition means the rows are only rewritten when they are
        // visible.
        for (int type = 0; slot != null && !locked && type < TYPES.size(); type++) {
            WardrobeCache.Item item = item(slot, type);
            int shade = WardrobeText.rgb(slot.hex(type));

            ui.find("line-" + type, Label.class).text(item == null
                    ? class_2561.method_43471("wardrobe.outfits.emptySlot").method_54663(0x8FB3D9)
                    : WardrobeText.unbold(item.entry().name()));
            ui.find("shade-" + type, Swatch.class)
                    .colour(Math.max(0, shade)).visible(item != null && shade >= 0);
        }

        Button main = ui.find("main", Button.class);
        if (slot == null) {
            // Only the visibility changes here, so the main button keeps its last label and
            // handler.
            main.visible(false);
        } else {
            wearButton(main, slot, "wardrobe.button.wearOutfit");
        }

        // No footer background when neither button is shown.
        footer.paint = main.visible || rename.visible ? footerPaint : null;
    }
}
