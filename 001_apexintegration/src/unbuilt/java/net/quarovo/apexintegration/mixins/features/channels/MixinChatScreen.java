/*
 * Adds a row of channel buttons to class_408 while NetworkState.isOnline() and the
 * showChannelSwitchers option are both true. The hook after method_25426 builds one
 * PlainTextButtonNoShadow per ChatChannelButton.currentButtons() entry into the buttons map, keyed
 * by name. The render hook draws them and marks the one matching NetworkState.getChannel(), and
 * the click hook fires a hovered button. Both skip while field_21616 has suggestions or command
 * usage showing, and lastPress limits handled clicks to one per second.
 */
package net.quarovo.apexintegration.mixins.features.channels;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_4717;
import net.minecraft.class_7919;
import net.quarovo.apexintegration.mixins.accessors.ICommandSuggestions;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.modules.channels.ChatChannelButton;
import net.quarovo.apexintegration.modules.channels.PlainTextButtonNoShadow;
import net.quarovo.apexintegration.modules.options.UserOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_408.class)
public abstract class MixinChatScreen extends class_437 {

    @Shadow
    class_4717 field_21616;

    protected MixinChatScreen(class_2561 component) {
        super(component);
    }


    /**
     * LinkedHashMap keeps insertion order, so buttons are drawn and hit-tested in the order
     * currentButtons() gave them, and a repeated name replaces the earlier widget in the map.
     */
    private final Map<String, PlainTextButtonNoShadow> buttons = new LinkedHashMap<>();
    /**
     * Epoch milliseconds of the last handled click, where 0 lets the first click through.
     */
    private long lastPress = 0;


    @Unique
    private static final int BUTTON_WIDTH = 43;
    @Unique
    private static final int BUTTON_HEIGHT = 9;

    @Inject(
            method = "method_25426",
            at = @At("TAIL")
    )
    private void init(CallbackInfo ci) {
        if (!NetworkState.isOnline() || !UserOptions.getMisc().showChannelSwitchers())
            return;

        // Cleared so that a repeated init on the same screen does not keep widgets from the
        // previous pass.
        buttons.clear();

        int x = 2;
        // The row sits 25 units above the bottom (14 + 9 + 2), so with field_22790 = 240 the
        // buttons start at y = 215.
        int y = this.field_22790 - 14 - 9 - 2;



        for (ChatChannelButton button : ChatChannelButton.currentButtons()) {
            // A press sends button.command() through method_45730 on the object method_1562
            // returns.
            PlainTextButtonNoShadow buttonWidget = new PlainTextButtonNoShadow(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, button.text(), press -> {
                class_310.method_1551().method_1562().method_45730(button.command());
            }, class_310.method_1551().field_1772
            );

            // The tooltip joins the key channel.apexintegration.<name> and the same key with
            // .desc, styled with class_124.field_1080, separated by a newline.
            buttonWidget.method_47400(class_7919.method_47407(
                    class_2561.method_43471("channel.apexintegration." + button.name()).method_27693("\n").method_10852(
                    class_2561.method_43471("channel.apexintegration." + button.name() + ".desc").method_27692(class_124.field_1080)
                    )
                    ));

            buttons.put(button.name(), buttonWidget);
            this.method_25429(buttonWidget);
            // Each button advances x by 46 (43 + 3), so the second starts at 48 and the third at
            // 94.
            x += BUTTON_WIDTH + 3;
        }
    }

    @Inject(
            method = "method_25394",
            at = @At("TAIL")
    )
    private void render(class_332 guiGraphics, int mouseX, int mouseY, float delta,
                                  CallbackInfo ci)
    {
        ICommandSuggestions suggestionsAccessor = (ICommandSuggestions)field_21616;
        // The click hook tests the inverse of this condition, so buttons receive clicks only while
        // they are drawn.
        if (suggestionsAccessor.suggestions() == null && suggestionsAccessor.commandUsage().isEmpty())
        {
            buttons.forEach((channel, btn) ->
            {
                // The selection is recomputed every frame, so a channel change made elsewhere
                // shows on the next frame.
                btn.setSelected(channel.equals(NetworkState.getChannel()));

                btn.method_25394(guiGraphics, mouseX, mouseY, delta);
            });
        }
    }

    @Inject(
            method = "method_25402",
            at = @At("HEAD"),
            cancellable = true
    )
    private void mouseClicked(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {

        long timeNow = System.currentTimeMillis();
        // A click within 1000 ms of the last handled one returns without cancelling, so the
        // original method_25402 still runs.
        if (timeNow - lastPress < 1000) {
            return;
        }

        ICommandSuggestions suggestionsAccessor = (ICommandSuggestions)field_21616;
        if (suggestionsAccessor.suggestions() != null || !suggestionsAccessor.commandUsage().isEmpty()) {
            return;
        }

        // The first button whose method_25367 is true gets method_25306, and setReturnValue(true)
        // cancels the original method_25402.
        for (PlainTextButtonNoShadow button1 : buttons.values()) {
            if (button1.method_25367()) {
                button1.method_25306();

                // lastPress only updates when a button fires, so clicks elsewhere on the screen do
                // not start the cooldown.
                lastPress = System.currentTimeMillis();

                cir.setReturnValue(true);
                return;
            }
        }
    }
}
