/*
 * Holds the miscellaneous client settings as plain fields and builds the YACL config category that
 * edits them. Callers read values through the small getters. A few entries have no option on the
 * screen: the memory-warning flag, the last modpack version and the two resource pack name lists.
 * These change through setters or through the lists returned by their getters. getCategory creates
 * fresh Option objects whose getter and setter lambdas capture this instance, so edits made on the
 * screen land in whichever MiscOptions built it, while reset values come from a separate static
 * instance that holds only the field initializers.
 */
package net.quarovo.apexintegration.modules.options.categories;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.saving.Ignore;

public class MiscOptions implements OptionsCategory {
    /**
     * A MiscOptions built only from field initializers, such as 9 for emojiPickerColumns.
     * getCategory passes its fields as the binding defaults, so a reset on the screen restores
     * these values. Being static, it is shared by every instance and is created when the class
     * initializes, before any instance can call getCategory.
     */
    @Ignore
    private static final MiscOptions defaults = new MiscOptions();

    /**
     * Each initializer below is the starting value of a new instance and, through defaults, the
     * value a reset restores for fields that have an option on the screen.
     */
    boolean channelSwitchers = true;
    boolean showOwnNametag = true;
    boolean autoUpdateResourcePacks = true;
    boolean clearOldServerResourcePacks = true;
    /**
     * These two start false, and their options sit in the debug group, which getCategory builds
     * collapsed.
     */
    boolean debugMode = false;
    boolean pokemonSyncLogging = false;
    /**
     * Starts false and has no option in getCategory; it changes through setHideMemoryWarning.
     */
    boolean hideMemoryWarning = false;
    boolean emojiPicker = true;
    boolean emojiPickerShowLocked = true;
    /**
     * The default of 9 sits inside the slider range of 6 to 12 that getCategory gives this option,
     * so the slider can show it and reset to it.
     */
    int emojiPickerColumns = 9;
    /**
     * The default of 18 lies in the slider's 0 to 36 range, where 0 is also a valid setting.
     */
    int emojiPickerRecentCount = 18;
    boolean emojiPickerReopenWithChat = false;
    boolean emojiPickerShiftSends = true;
    boolean pokemonMapIcons = true;
    boolean pokemonMapNames = true;
    /**
     * Holds the text "unknown" until setLastModpackVersion replaces it; the screen shows no option
     * for it.
     */
    String lastModpackVersion = "unknown";
    /**
     * Both lists start empty and have no option on the screen; their getters hand out these same
     * list objects.
     */
    List<String> addedResourcePacks = new ArrayList<>();
    List<String> removedResourcePacks = new ArrayList<>();

    public boolean showChannelSwitchers() {
        return channelSwitchers;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isPokemonSyncLogging() {
        return pokemonSyncLogging;
    }

    public boolean showOwnNametag() {
        return showOwnNametag;
    }

    public boolean autoUpdateResourcePacks() {
        return autoUpdateResourcePacks;
    }

    public boolean clearOldServerResourcePacks() {
        return clearOldServerResourcePacks;
    }

    public boolean hideMemoryWarning() {
        return hideMemoryWarning;
    }

    /**
     * Along with setLastModpackVersion, this is one of the two setters in this class; it lets code
     * change a flag that getCategory does not expose.
     */
    public void setHideMemoryWarning(boolean hideMemoryWarning) {
        this.hideMemoryWarning = hideMemoryWarning;
    }

    public boolean emojiPicker() {
        return emojiPicker;
    }

    public boolean emojiPickerShowLocked() {
        return emojiPickerShowLocked;
    }

    public int emojiPickerColumns() {
        return emojiPickerColumns;
    }

    public int emojiPickerRecentCount() {
        return emojiPickerRecentCount;
    }

    public boolean emojiPickerReopenWithChat() {
        return emojiPickerReopenWithChat;
    }

    public boolean emojiPickerShiftSends() {
        return emojiPickerShiftSends;
    }

    public boolean pokemonMapIcons() {
        return pokemonMapIcons;
    }

    public boolean pokemonMapNames() {
        return pokemonMapNames;
    }

    public String getLastModpackVersion() {
        return lastModpackVersion;
    }

    public void setLastModpackVersion(String lastModpackVersion) {
        this.lastModpackVersion = lastModpackVersion;
    }

    /**
     * Returns the field itself, not a copy, so adding to or removing from the result changes this
     * object's stored list.
     */
    public List<String> getAddedResourcePacks() {
        return addedResourcePacks;
    }

    public List<String> getRemovedResourcePacks() {
        return removedResourcePacks;
    }

    /**
     * Builds a new category on every call, with fourteen options of its own bound to this
     * instance, and never returns null even though the interface allows it.
     */
    @Override
    public ConfigCategory getCategory() {
        // Each binding takes three parts: the default from the static defaults instance, a getter
        // that reads the current field, and a setter that writes the edited value back into it.
        // The name and the tooltip use the same key, with .@Tooltip appended for the tooltip.
        Option<Boolean> channelsOption = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.channelSwitchers"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.channelSwitchers.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(this.defaults.channelSwitchers, () -> this.channelSwitchers, val -> this.channelSwitchers = val)
                .build();

        Option<Boolean> ownNametag = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.showOwnNametag"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.showOwnNametag.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(this.defaults.showOwnNametag, ()->this.showOwnNametag, val -> this.showOwnNametag = val)
                .build();

        Option<Boolean> resourcePacks = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.autoUpdateResourcePacks"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.autoUpdateResourcePacks.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(this.defaults.autoUpdateResourcePacks, ()->this.autoUpdateResourcePacks, val -> this.autoUpdateResourcePacks = val)
                .build();

        Option<Boolean> clearResourcePacks = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.clearOldServerResourcePacks"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.clearOldServerResourcePacks.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(this.defaults.clearOldServerResourcePacks, ()->this.clearOldServerResourcePacks, val -> this.clearOldServerResourcePacks = val)
                .build();

        // This local shares its name with the debugMode field, so its binding lambdas use
        // this.debugMode to reach the field rather than the Option.
        Option<Boolean> debugMode = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.debugMode"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.debugMode.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(this.defaults.debugMode, ()->this.debugMode, val -> this.debugMode = val)
                .build();

        Option<Boolean> pokemonSyncLoggingOption = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.pokemonSyncLogging"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.pokemonSyncLogging.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(this.defaults.pokemonSyncLogging, () -> this.pokemonSyncLogging, val -> this.pokemonSyncLogging = val)
                .build();

        Option<Boolean> emojiPickerOption = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.emojiPicker"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.emojiPicker.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(this.defaults.emojiPicker, () -> this.emojiPicker, val -> this.emojiPicker = val)
                .build();

        Option<Boolean> emojiPickerShowLockedOption = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.emojiPickerShowLocked"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.emojiPickerShowLocked.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(this.defaults.emojiPickerShowLocked, () -> this.emojiPickerShowLocked, val -> this.emojiPickerShowLocked = val)
                .build();

        // The slider runs from 6 to 12 in steps of 1, giving seven possible values: 6, 7, 8, 9,
        // 10, 11 and 12.
        Option<Integer> emojiPickerColumnsOption = Option.<Integer>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.emojiPickerColumns"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.emojiPickerColumns.@Tooltip")))
                .controller(opt -> IntegerSliderControllerBuilder.create(opt).range(6, 12).step(1))
                .binding(this.defaults.emojiPickerColumns, () -> this.emojiPickerColumns, val -> this.emojiPickerColumns = val)
                .build();

        // A range of 0 to 36 in steps of 1 gives 37 positions, with the default of 18 at the
        // midpoint.
        Option<Integer> emojiPickerRecentCountOption = Option.<Integer>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.emojiPickerRecentCount"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.emojiPickerRecentCount.@Tooltip")))
                .controller(opt -> IntegerSliderControllerBuilder.create(opt).range(0, 36).step(1))
                .binding(this.defaults.emojiPickerRecentCount, () -> this.emojiPickerRecentCount, val -> this.emojiPickerRecentCount = val)
                .build();

        Option<Boolean> emojiPickerReopenWithChatOption = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.emojiPickerReopenWithChat"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.emojiPickerReopenWithChat.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(this.defaults.emojiPickerReopenWithChat, () -> this.emojiPickerReopenWithChat, val -> this.emojiPickerReopenWithChat = val)
                .build();

        Option<Boolean> emojiPickerShiftSendsOption = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.emojiPickerShiftSends"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.emojiPickerShiftSends.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(this.defaults.emojiPickerShiftSends, () -> this.emojiPickerShiftSends, val -> this.emojiPickerShiftSends = val)
                .build();

        // These two toggles are not added at the top level; they follow the claims map options
        // inside the maps group.
        Option<Boolean> pokemonMapIconsOption = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.pokemonMapIcons"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.pokemonMapIcons.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(this.defaults.pokemonMapIcons, () -> this.pokemonMapIcons, val -> this.pokemonMapIcons = val)
                .build();

        Option<Boolean> pokemonMapNamesOption = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.pokemonMapNames"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.pokemonMapNames.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(this.defaults.pokemonMapNames, () -> this.pokemonMapNames, val -> this.pokemonMapNames = val)
                .build();

        // Options and groups appear in the order they are added. The four general toggles come
        // first, then the maps group with the options from UserOptions.getClaims().mapOptions()
        // ahead of the two Pokemon map toggles. After that come the emoji picker group and the
        // Discord group filled from UserOptions.getDiscord().options(), and last the debug group,
        // the only one built collapsed. getClaims() and getDiscord() are called on every build and
        // must return non-null objects here, or building the category throws.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.category.misc"))
                .option(channelsOption)
                .option(ownNametag)
                .option(resourcePacks)
                .option(clearResourcePacks)
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.maps"))
                        .collapsed(false)
                        .options(UserOptions.getClaims().mapOptions())
                        .option(pokemonMapIconsOption)
                        .option(pokemonMapNamesOption)
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.emojiPicker"))
                        .collapsed(false)
                        .option(emojiPickerOption)
                        .option(emojiPickerShowLockedOption)
                        .option(emojiPickerColumnsOption)
                        .option(emojiPickerRecentCountOption)
                        .option(emojiPickerReopenWithChatOption)
                        .option(emojiPickerShiftSendsOption)
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.discord"))
                        .collapsed(false)
                        .options(UserOptions.getDiscord().options())
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.debugOptions"))
                        .collapsed(true)
                        .option(debugMode)
                        .option(pokemonSyncLoggingOption)
                        .build())
                .build();
    }
}
