/*
 * Adds a row of channel buttons to the mixed-in screen and keeps them out of the way of its
 * suggestion list and the emoji picker. The init hook rebuilds the buttons from
 * ChatChannelButton.currentButtons(), but only while NetworkState reports online and the
 * channel-switcher option is on. The render hook draws them and marks the button for
 * NetworkState.getChannel() as selected, and the click hook presses whichever one is hovered. All
 * three hooks share the buttons map, and both render and click stand aside while suggestions or
 * command usage are showing.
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
import net.quarovo.apexintegration.modules.emojipicker.EmojiPicker;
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
	/**
	 * The screen's suggestion helper, read through the ICommandSuggestions accessor to tell
	 * whether a suggestion list or command usage text is up.
	 */
	@Shadow
	class_4717 field_21616;
	
	protected MixinChatScreen(class_2561 component) {
		super(component);
	}
	
	/**
	 * Buttons keyed by channel name; LinkedHashMap keeps the order currentButtons() returned,
	 * which is also their left-to-right order and the order clicks are tested in.
	 */
	private final Map<String, PlainTextButtonNoShadow> buttons = new LinkedHashMap<>();
	/**
	 * Time in milliseconds of the last handled button press; starting at 0 means the first click
	 * is never throttled.
	 */
	private long lastPress = 0;
	
	@Unique
	private static final int BUTTON_WIDTH = 43;
	@Unique
	private static final int BUTTON_HEIGHT = 9;
	
	@Inject(method = "method_25426", at = @At("TAIL"))
	private void init(CallbackInfo ci) {
		if (!NetworkState.isOnline() || !UserOptions.getMisc().showChannelSwitchers())
			return;
		this.buttons.clear();
		// Buttons run left to right from x = 2, each 43 wide with a 3-pixel gap, so x goes 2, 48,
		// 94, and so on; y = field_22790 - 25, e.g. 215 when field_22790 is 240.
		var x = 2;
		var y = this.field_22790 - 14 - BUTTON_HEIGHT - 2;
		for (var button : ChatChannelButton.currentButtons()) {
			// Pressing a button passes its entry's command to method_45730 on the client's
			// method_1562() object.
			PlainTextButtonNoShadow buttonWidget = new PlainTextButtonNoShadow(
				x, y, BUTTON_WIDTH, BUTTON_HEIGHT,
				button.text(), b -> class_310.method_1551().method_1562().method_45730(button.command()),
				class_310.method_1551().field_1772);
			// Tooltip is the translated channel.apexintegration.<name> title, a newline, then the
			// matching .desc text styled with class_124.field_1080.
			buttonWidget.method_47400(class_7919.method_47407(class_2561.method_43471("channel.apexintegration." + button.name()).method_27693("\n").method_10852(
				class_2561.method_43471("channel.apexintegration." + button.name() + ".desc").method_27692(class_124.field_1080))));
			this.buttons.put(button.name(), buttonWidget);
			// The render hook below draws these buttons itself, after the screen's own rendering.
			this.method_25429(buttonWidget);
			x += BUTTON_WIDTH + 3;
		}
	}
	
	@Inject(method = "method_25394", at = @At("TAIL"))
	private void render(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		// Skipping drawing here matches the same check in mouseClicked, so buttons that are not
		// drawn also cannot be pressed.
		var suggestions = (ICommandSuggestions) field_21616;
		if (suggestions.suggestions() != null || !suggestions.commandUsage().isEmpty())
			return;
		// When the emoji picker covers the pointer, each button gets -1, -1 as the mouse position,
		// so none shows a hover state under the picker.
		var covered = EmojiPicker.get().covers(mouseX, mouseY);
		this.buttons.forEach((channel, btn) -> {
			// Selection is recomputed every frame, so a channel change shows without rebuilding
			// the buttons.
			btn.setSelected(channel.equals(NetworkState.getChannel()));
			btn.method_25394(graphics, covered ? -1 : mouseX, covered ? -1 : mouseY, delta);
		});
	}
	
	@Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
	private void mouseClicked(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
		// Returning without a value lets the screen's own click handling run; clicks over the
		// emoji picker are left to it.
		if (EmojiPicker.get().covers(mouseX, mouseY))
			return;
		var timeNow = System.currentTimeMillis();
		// Ignore clicks within a second of the previous button press
		if (timeNow - lastPress < 1000)
			return;
		
		// The buttons are hidden while a suggestion list or command usage is showing, so the click
		// goes to the screen.
		var suggestions = (ICommandSuggestions) field_21616;
		if (suggestions.suggestions() != null || !suggestions.commandUsage().isEmpty())
			return;
		
		// Uses method_25367 as the hover test, so a button whose last render received -1, -1 does
		// not count. The first match in map order is pressed, the throttle time is recorded, and
		// returning true cancels the screen's own click handling.
		for (var buttonWidget : this.buttons.values()) {
			if (buttonWidget.method_25367()) {
				buttonWidget.method_25306();
				this.lastPress = System.currentTimeMillis();
				cir.setReturnValue(true);
				return;
			}
		}
	}
}
