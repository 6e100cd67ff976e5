/*
 * Holds the Discord presence switches as four public booleans and wraps each one in a YACL
 * tick-box option. options() binds every option through lambdas that read and assign this
 * instance's fields directly. Reset values come from a separate defaults instance. The four
 * options are returned as a list for the caller to place.
 */
package net.quarovo.apexintegration.modules.options.categories;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import java.util.List;

import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.options.saving.Ignore;

public class DiscordOptions implements OptionsCategory {
    /**
     * Built only from the field initializers, which are all true, so each of the four options
     * resets to true.
     */
    @Ignore
    private static final DiscordOptions defaults = new DiscordOptions();

    public boolean discordPresence = true;

    /**
     * Labelled through the showGame translation keys, while showStatusDetails uses showGameInfo.
     * Renaming these fields therefore does not touch their language keys, and searching by key
     * will not find the field name.
     */
    public boolean showStatus = true;

    public boolean showStatusDetails = true;

    public boolean showTimeElapsed = true;

    /**
     * Builds new Option objects on every call, so repeated calls give distinct options bound to
     * the same fields. The list comes from List.of, so callers cannot add to it or remove from it.
     */
    public List<Option<?>> options() {
        Option<Boolean> discordPresence = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.discordPresence"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.discordPresence.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.discordPresence, () -> this.discordPresence, val -> this.discordPresence = val)
                .build();

        Option<Boolean> showStatus = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.showGame"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.showGame.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.showStatus, () -> this.showStatus, val -> this.showStatus = val)
                .build();

        Option<Boolean> showStatusDetails = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.showGameInfo"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.showGameInfo.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.showStatusDetails, () -> this.showStatusDetails, val -> this.showStatusDetails = val)
                .build();

        Option<Boolean> showTimeElapsed = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.showTimeElapsed"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.showTimeElapsed.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.showTimeElapsed, () -> this.showTimeElapsed, val -> this.showTimeElapsed = val)
                .build();



        // The caller receives the options in this order: the presence switch first, then status,
        // details and elapsed time.
        return List.of(discordPresence, showStatus, showStatusDetails, showTimeElapsed);
    }

    @Override
    public ConfigCategory getCategory() {
        return null;
    }
}
