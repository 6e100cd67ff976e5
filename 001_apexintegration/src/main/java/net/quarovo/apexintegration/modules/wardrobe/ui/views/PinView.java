/*
 * Presents chat pin entries. Cards show the pin's styled glyph, and the detail pane shows a large
 * glyph plus two sample chat lines. Those lines are built by passing the glyph and the player's
 * name to WardrobeText.chatName. The title wraps the entry name in the wardrobe.pins.name
 * translation. An owned pin's main button equips or unequips depending on its equipped state.
 */
package net.quarovo.apexintegration.modules.wardrobe.ui.views;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;

/** View for chat pins: glyph and sample chat lines. */
@Environment(EnvType.CLIENT)
public final class PinView extends TypeView {

    public PinView(WardrobeScreen screen) {
        super(screen, WardrobeType.PINS);
    }

    @Override
    public String pane() {
        return "pane-pin";
    }

    @Override
    protected class_2561 title(WardrobeCache.Item item) {
        // The entry name is the argument to the wardrobe.pins.name translation key, so that key's
        // pattern decides where the name appears.
        return class_2561.method_43469("wardrobe.pins.name", item.entry().name());
    }

    @Override
    protected void cardContent(Card card, WardrobeCache.Item item) {
        card.find("glyph", Label.class)
                .text(MenuGlyphs.styled(item.entry().glyph())).visible(true);
    }

    @Override
    protected void detail(Widget pane, WardrobeCache.Item item) {
        // Sample chat lines with this pin beside the player's name
        String glyph = item == null ? "" : item.entry().glyph();
        Ui.findIn(pane, "big-glyph", Label.class).text(MenuGlyphs.styled(glyph));
        Ui.findIn(pane, "name", Label.class).visible(false);
        class_2561 who = WardrobeText.chatName(glyph, screen.playerName());
        // Both sample lines start with the same name pill and differ only in their translation
        // key.
        Ui.findIn(pane, "chat-1", Label.class).text(class_2561.method_43473().method_10852(who)
                .method_10852(class_2561.method_43471("wardrobe.pins.sample1")));
        Ui.findIn(pane, "chat-2", Label.class).text(class_2561.method_43473().method_10852(who)
                .method_10852(class_2561.method_43471("wardrobe.pins.sample2")));
    }

    @Override
    protected void ownedButton(Button main, WardrobeCache.Item item) {
        // The equipped state is read once, when the button is built. The click then sends UNEQUIP
        // or EQUIP from that snapshot, not from the state at click time.
        boolean equipped = equipped(item);
        main.colour(equipped ? "red" : "green")
                .label(class_2561.method_43471(equipped ? "wardrobe.button.unequip" : "wardrobe.button.equip"))
                .onClick(click -> WardrobeNet.action(main, equipped ? "UNEQUIP" : "EQUIP",
                        type, item.entry().id(), "", 0, false));
    }
}
