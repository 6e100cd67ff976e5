/*
 * Opens the shared confirm layout as a centred modal popup and fills in its text. Cancel closes
 * the top popup, and confirm closes it and then runs onConfirm. A null confirmLabel keeps the
 * layout's own label, and the method returns null whenever openCentred does.
 */
package net.quarovo.apexintegration.modules.menukit.popup;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;

@Environment(EnvType.CLIENT)
public final class ConfirmDialog {

    private ConfirmDialog() {
    }

    public static Popup open(Ui ui, class_2561 text, class_2561 confirmLabel, Runnable onConfirm) {
        return ui.popups().openCentred("shared/dialogs#confirm", dialog -> {
            dialog.find("confirm-text", Label.class).text(text);
            dialog.find("cancel", Button.class).onClick(click -> ui.popups().close());
            Button confirm = dialog.find("confirm", Button.class);
            if (confirmLabel != null) confirm.label(confirmLabel);
            confirm.onClick(click -> {
                // Closing first means onConfirm runs with this dialog already off the stack, so it
                // can open another popup on top of the right layer.
                ui.popups().close();
                onConfirm.run();
            });
        });
    }
}
