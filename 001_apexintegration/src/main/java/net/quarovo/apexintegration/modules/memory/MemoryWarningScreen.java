/*
 * Builds the low-memory warning screen from a MemoryChecker.Result: a centred, wrapped message
 * from the result's type and heap size, then a column of three buttons. Proceeding and stopping
 * both end in method_25419, which switches back to the parent screen. Stopping first sets and
 * saves the hide flag through UserOptions. Opening the guide leaves this screen in place.
 */
package net.quarovo.apexintegration.modules.memory;

import java.net.URI;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7940;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.options.UserOptions;

/**
 * Warning screen shown over the title screen when the configured max heap looks too low.
 * Presents three choices: proceed to the game, open the guide that explains how to fix it,
 * or stop being warned entirely.
 */
public class MemoryWarningScreen extends class_437 {

    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * The spacing is the button height plus a 4-pixel gap, so the buttons sit at buttonY, buttonY
     * + 24 and buttonY + 48.
     */
    private static final int BUTTON_SPACING = 24;

    private final class_437 parent;
    private final MemoryChecker.Result result;

    public MemoryWarningScreen(class_437 parent, MemoryChecker.Result result) {
        super(class_2561.method_43471("apexintegration.memory_warning.title"));

        this.parent = parent;
        this.result = result;
    }

    @Override
    protected void method_25426() {
        // Width is the screen width less 20 pixels per side, capped at 320. On a 300-wide screen
        // it is 260.
        int messageWidth = Math.min(this.field_22789 - 40, 320);

        class_7940 message = new class_7940(
                result.type().getMessage(result.xmxMb()), this.field_22793
        ).method_48984(messageWidth).method_48981(true);

        // Centres the message using its actual width and places its top a sixth of the way down.
        message.method_48229((this.field_22789 - message.method_25368()) / 2, this.field_22790 / 6);
        this.method_37063(message);

        int buttonX = (this.field_22789 - BUTTON_WIDTH) / 2;

        // Place the buttons below the message, and no higher than 72 pixels above the bottom edge.
        int buttonY = Math.max(
                message.method_46427() + message.method_25364() + 30,
                this.field_22790 - 72 - BUTTON_HEIGHT
        );

        // With a 240-high screen and a message spanning 40 to 100, buttonY is max(130, 148) = 148,
        // so the last button ends at 148 + 48 + 20 = 216.
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("apexintegration.memory_warning.proceed"),
                button -> this.method_25419()
        ).method_46434(buttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("apexintegration.memory_warning.open_guide"),
                button -> openGuide()
        ).method_46434(buttonX, buttonY + BUTTON_SPACING, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("apexintegration.memory_warning.stop_showing"),
                button -> stopShowing()
        ).method_46434(buttonX, buttonY + BUTTON_SPACING * 2, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
    }

    private void openGuide() {
        // A failure to open the link is logged rather than thrown, so the screen stays open and
        // usable.
        try {
            class_156.method_668().method_673(URI.create(result.type().getGuideLink()));
        } catch (Throwable t) {
            ServerIntegrationMod.getLogger().error("Failed to open memory guide link: {}", result.type().getGuideLink(), t);
        }
    }

    private void stopShowing() {
        // The flag is set and saved before the screen closes.
        UserOptions.getMisc().setHideMemoryWarning(true);
        UserOptions.save(false);
        this.method_25419();
    }

    @Override
    public void method_25419() {
        // Return to the parent screen.
        this.field_22787.method_1507(this.parent);
    }
}
