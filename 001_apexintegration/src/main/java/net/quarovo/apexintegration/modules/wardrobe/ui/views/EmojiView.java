/*
 * Fills the emoji tab's cards and detail pane from a cached wardrobe item and sets up the send
 * button. The shortcut text, the entry id wrapped in colons, serves as the card title, the typed
 * sample and the text handed to the copy link. The rendered sample line puts the player's chat
 * name beside the styled glyph. The detail method accepts a null item and then shows an empty
 * glyph and an empty shortcut.
 */
package net.quarovo.apexintegration.modules.wardrobe.ui.views;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;

/** View for emojis: rendered glyph, inline {@code :name:} shortcut, {@code gg <emoji>} chat samples. */
@Environment(EnvType.CLIENT)
public final class EmojiView extends TypeView {

    public EmojiView(WardrobeScreen screen) {
        super(screen, WardrobeType.EMOJIS);
    }

    @Override
    public String pane() {
        return "pane-emoji";
    }

    @Override
    protected class_2561 title(WardrobeCache.Item item) {
        return class_2561.method_43470(":" + item.entry().id() + ":");
    }

    @Override
    protected void cardContent(Card card, WardrobeCache.Item item) {
        card.find("glyph", Label.class)
                .text(MenuGlyphs.styled(item.entry().glyph())).visible(true);
        card.find("name", Label.class).text(title(item));
    }

    @Override
    protected void detail(Widget pane, WardrobeCache.Item item) {
        // With no item the glyph slot gets an empty styled string rather than being hidden.
        Ui.findIn(pane, "big-glyph", Label.class)
                .text(MenuGlyphs.styled(item == null ? "" : item.entry().glyph()));
        // The name label is hidden because the shortcut already appears in the typed sample line.
        Ui.findIn(pane, "name", Label.class).visible(false);
        // For an id of wave this gives :wave: and the typed line reads "gg :wave:". With no item
        // it reads "gg " with nothing after it.
        String shown = item == null ? "" : ":" + item.entry().id() + ":";
        Ui.findIn(pane, "typed", Label.class).text("gg " + shown);
        // The chat-name pill gets an empty first argument here, whereas PinView passes the pin
        // glyph in that position.
        class_2561 source = WardrobeText.chatName("", screen.playerName());
        Ui.findIn(pane, "chat-1", Label.class).text(class_2561.method_43473()
                .method_10852(source)
                .method_27693(": gg ")
                .method_10852(MenuGlyphs.styled(item == null ? "" : item.entry().glyph())));
        Link copy = Ui.findIn(pane, "copy", Link.class);
        // The copy link is hidden in view mode and when nothing is selected. Its click replaces
        // the current screen with a class_408 built from the shortcut text.
        copy.visible(item != null && !screen.viewMode());
        copy.onClick(click -> class_310.method_1551().method_1507(new class_408(shown)));
    }

    @Override
    protected void ownedButton(Button main, WardrobeCache.Item item) {
        // Only owned emojis reach this button. It sends SEND_EMOJI with this type and the entry
        // id, and leaves the remaining arguments empty, zero and false.
        main.colour("green").label(class_2561.method_43471("wardrobe.button.sendChat"))
                .onClick(click -> WardrobeNet.action(main, "SEND_EMOJI", type,
                        item.entry().id(), "", 0, false));
    }
}
