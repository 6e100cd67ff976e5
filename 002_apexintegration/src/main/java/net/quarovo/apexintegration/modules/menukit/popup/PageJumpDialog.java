/*
 * Opens a centred dialog from the page-jump template that asks for a 1-based page number and
 * passes the chosen page to onPage as a 0-based index.
 */
package net.quarovo.apexintegration.modules.menukit.popup;

import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.NumberField;

/** The "jump to page" dialog of a pager. */
@Environment(EnvType.CLIENT)
public final class PageJumpDialog {

    private PageJumpDialog() {}

    /** Opens the dialog; Go and Enter both jump and close. */
    public static Popup open(Ui ui, int current, int pages, IntConsumer onPage) {
        return ui.popups().openCentred("shared/dialogs#page-jump", dialog -> {
            NumberField field = dialog.find("jump-page", NumberField.class);
            // current is 0-based while the field is 1-based. With current 0 and 5 pages, the range
            // is 1–5 and the value is 1.
            field.range(1, pages).value(current + 1);
            field.blank();
            // Allows one character more than the page count has digits, so 120 pages allow four
            // characters.
            field.maxLength(String.valueOf(pages).length() + 1);
            dialog.find("jump-of", Label.class).text(
                    class_2561.method_43469("menukit.pager.jump_of", pages));
            // Go and Enter both reach this; an invalid entry does nothing.
            Runnable go = () -> {
                if (!field.valid()) return;
                // The dialog closes before the callback runs, so onPage sees it already gone.
                // Entering 3 passes index 2.
                ui.popups().close();
                onPage.accept((int) field.value() - 1);
            };
            field.onSubmit(value -> go.run());
            dialog.find("jump-cancel", Button.class).onClick(click -> ui.popups().close());
            dialog.find("jump-go", Button.class).onClick(click -> go.run());
            dialog.focus(field);
        });
    }
}
