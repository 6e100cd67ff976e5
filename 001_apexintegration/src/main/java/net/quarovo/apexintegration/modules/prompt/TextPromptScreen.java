package net.quarovo.apexintegration.modules.prompt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;

/**
 * Invisible host for a text prompt when no menu screen is open.
 *
 * <p>A dialog needs a {@link Ui} and therefore a {@link MenuScreen}, so the client provides one.
 */
@Environment(EnvType.CLIENT)
public final class TextPromptScreen extends MenuScreen {

    /**
     * The title comes from the prompt packet that caused this screen to be created.
     */
    public TextPromptScreen(class_2561 title) {
        super(title, "shared/dialogs#text-input-host");
    }

    /**
     * There is nothing to bind, because the screen exists only to carry the popup layer.
     */
    @Override
    protected void bind(Ui ui) {}

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // No background: only the popup layer should be visible.
    }
}
