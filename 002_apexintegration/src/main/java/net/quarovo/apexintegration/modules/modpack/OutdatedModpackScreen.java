/*
 * Tells the player the modpack is out of date and offers two buttons: one opens a fixed
 * update-guide address, and the other switches back to the screen this one was opened from. It
 * reuses the layout string and widget ids of ModpackWarningScreen and relabels the close button.
 */
package net.quarovo.apexintegration.modules.modpack;

import java.net.URI;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;

/**
 * Shown when the modpack is out of date; links to the update guide and returns to the parent screen.
 */
@Environment(EnvType.CLIENT)
public final class OutdatedModpackScreen extends MenuScreen {
    /** Link to the technical guide for updating the modpack. */
    private static final String GUIDE = "https://www.northwind.example/wiki/cobblemon/info/technical-guides/modpack-updates";

    private final class_437 parent;

    public OutdatedModpackScreen(class_437 parent) {
        super(class_2561.method_43471("menukit.modpack_outdated.title"), "shared/dialogs#modpack-warning");
        this.parent = parent;
    }

    @Override
    protected void bind(Ui ui) {
        ui.find("warning-title", Label.class).text(method_25440());
        // The translation takes the display name as its single format argument.
        ui.find("warning-text", Label.class).text(class_2561.method_43469("menukit.modpack_outdated.text", "Northwind Cobblemon"));

        // returns to the parent screen
        ui.find("warning-close", Button.class)
                .label(class_2561.method_43471("menukit.modpack_outdated.main_menu"))
                .onClick(click -> method_25419());

        // Unlike ModpackWarningScreen, there is no scheme check here, since the address is the
        // fixed GUIDE constant. Any failure while opening it is logged rather than thrown from the
        // click handler.
        ui.find("warning-link", Button.class).onClick(click -> {
            try {
                class_156.method_668().method_673(URI.create(GUIDE));
            } catch (Throwable e) {
                ServerIntegrationMod.getLogger().error(
                        "[NORTHWIND] Failed to open the modpack update guide: {}", GUIDE, e);
            }
        });
    }

    @Override
    public void method_25419() {
        // Does not call super. Closing switches straight to parent, so both the Close button and
        // any other call to method_25419 return there.
        class_310.method_1551().method_1507(this.parent);
    }
}
