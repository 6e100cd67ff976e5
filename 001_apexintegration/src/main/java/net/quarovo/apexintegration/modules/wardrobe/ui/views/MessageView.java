/*
 * Handles join and quit message entries. Cards show a plus or minus icon chosen by type, and the
 * detail pane previews one join line and one quit line together. Each preview line comes from the
 * selected item when it matches that kind; otherwise it comes from the item the screen's target
 * has equipped for that kind, found through the cache's per-target state and that kind's catalog.
 * The public line method fills the %player% slot and also supplies body. The main button toggles
 * between equip and unequip for the item's own type.
 */
package net.quarovo.apexintegration.modules.wardrobe.ui.views;

import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;

/** View for join and quit messages: one line, shown in the paired sample chat box. */
@Environment(EnvType.CLIENT)
public final class MessageView extends TypeView {

    /**
     * These are the icon resource ids in the menus namespace, and icon chooses between them.
     */
    public static final class_2960 JOIN_ICON = class_2960.method_60655(
            "menus", "textures/font/icons/plus_icon.png");
    public static final class_2960 QUIT_ICON = class_2960.method_60655(
            "menus", "textures/font/icons/minus_icon.png");

    /** The plus icon for join messages, minus for quit. */
    public static class_2960 icon(WardrobeType type) {
        // Any type other than JOIN_MESSAGES gets the minus icon, not only quit messages.
        return type == WardrobeType.JOIN_MESSAGES ? JOIN_ICON : QUIT_ICON;
    }

    public MessageView(WardrobeScreen screen, WardrobeType type) {
        super(screen, type);
    }

    /** The entry's line with the player slot filled; {@code chat} wraps it in a name pill
     *  instead of substituting the raw name. */
    public class_2561 line(WardrobeCache.Item item, boolean chat) {
        // An entry with no lines falls back to its unfilled name. Otherwise only the first line is
        // used.
        if (item.entry().lines().isEmpty()) return item.entry().name();
        // When chat is false, the player name is substituted directly, without the name pill.
        class_2561 name = chat
                ? WardrobeText.chatName("", screen.playerName())
                : screen.playerName();
        return WardrobeText.fill(item.entry().lines().get(0), Map.of("%player%", name));
    }

    /** The selected message if it is of this kind, else the owner's equipped one;
     *  {@code null} for an empty box. */
    private class_2561 line(WardrobeType kind, WardrobeCache.Item selected) {
        // The selected item is used only when its type equals kind. So selecting a join message
        // still leaves the equipped quit message in the other box.
        if (selected != null && selected.type() == kind) return line(selected, true);
        WardrobeCache.TypeState state = WardrobeCache.state(screen.target, kind);
        WardrobeCache.Catalog catalog = WardrobeCache.catalog(kind);
        // A null state, a null catalog or an empty equipped id all give no worn item. The method
        // then returns null, and the caller hides that box.
        WardrobeCache.Item worn = state == null || catalog == null || state.packet.equipped().isEmpty()
                ? null : catalog.item(state.packet.equipped());
        return worn == null ? null : line(worn, true);
    }

    @Override
    public String pane() {
        return "pane-message";
    }

    @Override
    protected List<class_2561> body(WardrobeCache.Item item) {
        // The body always uses the pill form of the line, and it holds exactly one element.
        return List.of(line(item, true));
    }

    @Override
    protected void cardContent(Card card, WardrobeCache.Item item) {
        card.find("art", Icon.class).src(icon(item.type())).visible(true);
    }

    @Override
    protected void detail(Widget pane, WardrobeCache.Item item) {
        // Both message types preview together: the selected one, and the other as equipped
        List<WardrobeType> kinds = List.of(WardrobeType.JOIN_MESSAGES, WardrobeType.QUIT_MESSAGES);
        // Index 0 always fills chat-1 with the join kind and index 1 fills chat-2 with the quit
        // kind, whichever type is selected.
        for (int i = 0; i < kinds.size(); i++) {
            class_2561 line = line(kinds.get(i), item);
            Ui.findIn(pane, "chat-" + (i + 1) + "-box", Widget.class).visible(line != null);
            Ui.findIn(pane, "chat-" + (i + 1), Label.class)
                    .text(line == null ? class_2561.method_43473() : line).tooltip(line);
        }
    }

    @Override
    protected void ownedButton(Button main, WardrobeCache.Item item) {
        // Both branches send item.type() rather than the view's type field, so the action matches
        // the entry actually clicked.
        if (equipped(item)) {
            main.colour("red").label(class_2561.method_43471("wardrobe.button.unequip"))
                    .onClick(click -> WardrobeNet.action(main, "UNEQUIP", item.type(),
                            item.entry().id(), "", 0, false));
        } else {
            main.colour("green").label(class_2561.method_43471(
                            item.type() == WardrobeType.JOIN_MESSAGES
                                    ? "wardrobe.button.equipJoin" : "wardrobe.button.equipQuit"))
                    .onClick(click -> WardrobeNet.action(main, "EQUIP", item.type(),
                            item.entry().id(), "", 0, false));
        }
    }
}
