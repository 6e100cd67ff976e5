/*
 * Static helpers for GTS popups. `confirm` opens a centred confirm layout, fills in the message
 * and wires Cancel and Confirm. It also adds a key handler that presses the Confirm button of
 * whatever popup is on top. `lines` and `name` build coloured text through `GtsFormat.coloured`.
 */
package net.quarovo.apexintegration.modules.gts.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.gts.GtsFormat;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.popup.Popup;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;

/** Shared building blocks for the GTS popup dialogs. */
@Environment(EnvType.CLIENT)
public final class GtsDialogs {

    private GtsDialogs() {}

    /** One confirm dialog; {@code onConfirm} runs after it closes. */
    public static Popup confirm(GtsScreen screen, boolean good, class_2561 message, Runnable onConfirm) {
        // `good` only chooses which layout id to open; both are wired the same way.
        String dialog = good ? "gts/dialogs#confirm-green" : "shared/dialogs#confirm";
        return screen.popups().openCentred(dialog, popup -> {
            popup.find("confirm-text", Label.class).text(message);
            popup.find("cancel", Button.class).onClick(click -> popup.popups().close());
            Button confirm = popup.find("confirm", Button.class);
            confirm.label(class_2561.method_43471("gts.button.confirm"));
            confirm.onClick(click -> {
                // The dialog is closed before `onConfirm` runs, so anything `onConfirm` opens is
                // not closed along with it.
                popup.popups().close();
                onConfirm.run();
            });
        }).keys((key, scan, mods) -> {
            // A confirm dialog answers its question: Enter confirms.
            if (key != 257 && key != 335) return false;
            // The button is looked up in the top popup when the key arrives rather than captured,
            // and pressed with a synthetic click at the origin. This sends the key through the
            // same `onClick` path as a mouse press. The key is consumed even when no Confirm
            // button is found.
            Popup open = screen.popups().top();
            Button confirm = open == null ? null : Ui.findIn(open.root, "confirm", Button.class);
            if (confirm != null) confirm.click(new Click(0, 0, 0, false, false, false));
            return true;
        });
    }

    /** Up to three stacked lines — a white headline, then optional light-blue and grey-blue lines. */
    public static class_2561 lines(class_2561 headline, class_2561 note, class_2561 rod) {
        // Starts from an empty text and appends; a null note or rod skips both its newline and its
        // line, so `lines(h, null, r)` gives two lines.
        class_5250 text = class_2561.method_43473()
                .method_10852(GtsFormat.coloured(headline, 0xFFFFFF));
        if (note != null) text.method_27693("\n").method_10852(GtsFormat.coloured(note, 0xBFE1FF));
        if (rod != null) text.method_27693("\n").method_10852(GtsFormat.coloured(rod, 0x8FB3D9));
        return text;
    }

    /** A name coloured yellow. */
    public static class_2561 name(class_2561 value) {
        return GtsFormat.coloured(value, 0xFFFF55);
    }
}
