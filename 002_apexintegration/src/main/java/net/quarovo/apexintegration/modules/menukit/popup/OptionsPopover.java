package net.quarovo.apexintegration.modules.menukit.popup;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.options.UserOptions;

import org.jetbrains.annotations.Nullable;

/**
 * The popover behind the settings gear: one checkbox per option, and an optional link out to the
 * full options screen.
 */
@Environment(EnvType.CLIENT)
public final class OptionsPopover {

    /** One checkbox row: label, hover card, the value it reads, and the change it makes. */
    public record Row(class_2561 label, @Nullable class_2561 tooltip,
                      BooleanSupplier checked, Consumer<Boolean> set) {}

    private OptionsPopover() {}

    /**
     * By default the link to the full options screen is offered.
     */
    public static void open(MenuScreen screen, class_2561 title, List<Row> rows) {
        open(screen, title, rows, true);
    }

    /**
     * @param more whether to offer the link to the full options screen.
     */
    public static void open(MenuScreen screen, class_2561 title, List<Row> rows, boolean more) {
        Ui ui = screen.ui();
        // Does nothing without a ui or when the template cannot be built.
        if (ui == null) return;
        Ui popover = screen.buildPopup("shared/options#options");
        if (popover == null) return;
        popover.find("options-title", Label.class).text(title);
        WidgetGroup list = popover.find("options-rows", WidgetGroup.class);
        // The width starts at the title's width, and each row adds 11 to its label width. The
        // popover is then max(160, widest + 14). A widest of 120 gives 160, and a widest of 200
        // gives 214.
        int widest = DrawContext.font().method_27525(title);
        for (Row row : rows) {
            // Each row is a fresh expansion of the "options-row" template.
            Checkbox box = (Checkbox) popover.expand("options-row", Map.of());
            box.label(row.label()).checked(row.checked().getAsBoolean()).onChange(row.set())
                    .tooltip(row.tooltip());
            list.add(box);
            widest = Math.max(widest, 11 + DrawContext.font().method_27525(row.label()));
        }
        // Wide enough for its own labels; the template is only a floor.
        popover.root().width = Size.fixed(Math.max(160, widest + 14));
        // The rule and the link are hidden together. The click handler is attached either way.
        popover.find("options-rule", Widget.class).visible(more);
        popover.find("options-more", Link.class).visible(more);
        popover.find("options-more", Link.class).onClick(click -> {
            // All popups close before the screen changes, and the current screen is passed to the
            // options screen.
            ui.popups().closeAll();
            class_310.method_1551().method_1507(UserOptions.getScreen(screen));
        });
        // Anchored to the "settings" button of the main ui, not to anything in the popover.
        ui.popups().openAnchored(ui.find("settings", IconButton.class), popover.root());
    }
}
