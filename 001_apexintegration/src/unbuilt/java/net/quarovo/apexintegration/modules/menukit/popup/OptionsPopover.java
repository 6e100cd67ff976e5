/*
 * Builds an options popover from the shared options layout and adds one checkbox per Row, with its
 * current value, change handler and tooltip. It opens the popover anchored to the screen's
 * settings icon button. Nothing happens when the screen has no Ui or the layout cannot be built.
 * The more link closes every popup and switches to the full user options screen.
 */
package net.quarovo.apexintegration.modules.menukit.popup;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.options.UserOptions;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class OptionsPopover {

    private OptionsPopover() {
    }

    public static void open(MenuScreen screen, class_2561 title, List<Row> rows) {
        Ui ui = screen.ui();
        Ui popover = ui == null ? null : screen.buildPopup("shared/options#options");
        if (popover == null) return;

        popover.find("options-title", Label.class).text(title);
        WidgetGroup list = popover.find("options-rows", WidgetGroup.class);

        for (Row row : rows) {
            // Each row is expanded from the options-row template with no parameters and cast to
            // Checkbox.
            Checkbox box = (Checkbox) popover.expand("options-row", Map.of());
            // checked is read once here, so the box shows the value at the moment the popover
            // opens.
            box.label(row.label()).checked(row.checked().getAsBoolean()).onChange(row.set()).tooltip(row.tooltip());
            list.add(box);
        }

        popover.find("options-more", Link.class).onClick(click -> {
            // Every popup is closed before the screen switch, so none stays on the stack.
            ui.popups().closeAll();
            class_310.method_1551().method_1507(UserOptions.getScreen(screen));
        });

        // Unlike openCentred there is no bind step here, so all wiring is done before the popover
        // is shown.
        ui.popups().openAnchored(ui.find("settings", IconButton.class), popover.root());
    }


    /**
     * tooltip may be null; set is handed to the checkbox's onChange.
     */
    public record Row(
            class_2561 label,
            @Nullable class_2561 tooltip,
            BooleanSupplier checked,
            Consumer<Boolean> set
    ) {
    }
}
