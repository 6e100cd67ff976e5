/*
 * Shows gradient entries of whichever type the view is built with as colour-stop swatches, on
 * cards and in the detail pane, and sets up the main button. For title gradients the button opens
 * the titles screen after setting that screen's remembered tab, filter and search to this
 * gradient. Owned items get this button, and so do unowned items outside view mode. For any other
 * type, an owned item's button closes the screen and calls method_45730 with "nick" when
 * method_1724 is non-null.
 */
package net.quarovo.apexintegration.modules.wardrobe.ui.views;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;

/** View for gradient titles and custom nicknames: a colour-stop swatch. */
@Environment(EnvType.CLIENT)
public final class GradientView extends TypeView {

    public GradientView(WardrobeScreen screen, WardrobeType type) {
        super(screen, type);
    }

    @Override
    public String pane() {
        return "pane-gradient";
    }

    /** A gradient's colour stops, forced opaque; a single white stop for an empty entry. */
    private static int[] stops(WardrobeCache.Item item) {
        // Each extras string is parsed by WardrobeText.rgb and ORed with 0xFF000000 so the alpha
        // byte is full, turning 0x3366CC into 0xFF3366CC. A null item or an empty extras list
        // yields one white stop, so the swatch never gets an empty array.
        List<String> colours = item == null ? List.of() : item.entry().extras();
        return colours.isEmpty() ? new int[]{ 0xFFFFFFFF }
                : colours.stream().mapToInt(s -> 0xFF000000 | WardrobeText.rgb(s)).toArray();
    }

    @Override
    protected void cardContent(Card card, WardrobeCache.Item item) {
        card.find("swatch", Swatch.class).stops(stops(item)).visible(true);
    }

    @Override
    protected void detail(Widget pane, WardrobeCache.Item item) {
        // The big swatch is hidden when nothing is selected, though its stops are still set to the
        // single white stop.
        Ui.findIn(pane, "big-swatch", Swatch.class).stops(stops(item)).visible(item != null);
    }

    @Override
    public void buttons(Button main, Button square, WardrobeCache.Item item) {
        // The base class configures the buttons first. This branch only overrides main for unowned
        // title gradients outside view mode, forcing it enabled and replacing its label and
        // handler.
        super.buttons(main, square, item);
        // Unowned title gradients can still be tried on in the titles tab
        if (item != null && !screen.viewMode() && !owned(item) && type == WardrobeType.TITLE_GRADIENTS) {
            main.enabled(true);
            toTitles(main, item, "wardrobe.button.tryOnTitle");
        }
    }

    @Override
    protected void ownedButton(Button main, WardrobeCache.Item item) {
        if (type == WardrobeType.TITLE_GRADIENTS) {
            toTitles(main, item, "wardrobe.button.useOnTitle");
        } else {
            main.colour("green").label(class_2561.method_43471("wardrobe.button.useOnNickname"))
                    .onClick(click -> {
                        // The client instance is fetched before the screen is closed, and the
                        // command call is guarded by the method_1724 null check.
                        class_310 minecraft = class_310.method_1551();
                        screen.method_25419();
                        if (minecraft.field_1724 != null) {
                            minecraft.field_1724.field_3944.method_45730("nick");
                        }
                    });
        }
    }

    /** Opens the titles tab filtered to this gradient via its remembered state. */
    private void toTitles(Button main, WardrobeCache.Item item, String label) {
        main.colour("green").label(class_2561.method_43471(label)).onClick(click -> {
            // The titles screen's memory is edited before go, so that screen opens on its
            // gradients tab, showing all entries and searching this gradient's plain name.
            WardrobeScreen.Memory titles = screen.memory("titles");
            titles.tab = "gradients";
            titles.show = "all";
            titles.search = item.entry().plainName();
            screen.go("titles");
        });
    }
}
