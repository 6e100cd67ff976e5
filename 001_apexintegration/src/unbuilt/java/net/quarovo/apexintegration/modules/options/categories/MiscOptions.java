/*
 * Keeps miscellaneous client settings: five tick-box flags edited on the config screen, plus three
 * values with no option that other code reads and writes through accessors. A private static
 * instance created with no changes provides each option's default. getCategory builds options
 * bound to this instance's fields through lambdas or method references. It places four options at
 * the top level and the debug flag in a group that starts collapsed.
 */
package net.quarovo.apexintegration.modules.options.categories;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.options.saving.Ignore;

public class MiscOptions implements OptionsCategory {
    /**
     * Its fields hold only the initializer values. It has its own empty list, separate from any
     * other instance's addedResourcePacks.
     */
    @Ignore private static final MiscOptions defaults = new MiscOptions();

    /**
     * These five flags are the only fields bound to options in getCategory. debugMode alone starts
     * false.
     */
    boolean channelSwitchers = true;
    boolean showOwnNametag = true;
    boolean autoUpdateResourcePacks = true;
    boolean clearOldServerResourcePacks = true;
    boolean debugMode = false;

    /**
     * Not shown on the screen. These three fields change only through their setters, the list
     * returned by getAddedResourcePacks, or direct package access. lastModpackVersion reads
     * "unknown" until setLastModpackVersion is called.
     */
    boolean hideMemoryWarning = false;
    String lastModpackVersion = "unknown";
    List<String> addedResourcePacks = new ArrayList<>();

    public boolean showChannelSwitchers() {
        return channelSwitchers;
    }
    public boolean isDebugMode() {
        return debugMode;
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
    public void setHideMemoryWarning(boolean hideMemoryWarning) {
        this.hideMemoryWarning = hideMemoryWarning;
    }

    public String getLastModpackVersion() {
        return lastModpackVersion;
    }

    /**
     * Stores the argument as given, so passing null makes getLastModpackVersion return null
     * afterwards.
     */
    public void setLastModpackVersion(String lastModpackVersion) {
        this.lastModpackVersion = lastModpackVersion;
    }

    /**
     * Returns the field itself, not a copy. Adding to or removing from the returned list changes
     * this instance's stored state directly.
     */
    public List<String> getAddedResourcePacks() {
        return addedResourcePacks;
    }

    @Override
    public ConfigCategory getCategory() {
        Option<Boolean> channelsOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.channelSwitchers"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.channelSwitchers.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.channelSwitchers, () -> channelSwitchers, newVal -> channelSwitchers = newVal)
                .build();

        Option<Boolean> ownNametagOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.showOwnNametag"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.showOwnNametag.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.showOwnNametag, () -> showOwnNametag, newVal -> showOwnNametag = newVal)
                .build();

        Option<Boolean> autoUpdateResourcePacksOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.autoUpdateResourcePacks"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.autoUpdateResourcePacks.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.autoUpdateResourcePacks, () -> autoUpdateResourcePacks, newVal -> autoUpdateResourcePacks = newVal)
                .build();

        Option<Boolean> clearOldServerResourcePacksOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.clearOldServerResourcePacks"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.clearOldServerResourcePacks.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.clearOldServerResourcePacks, () -> clearOldServerResourcePacks, newVal -> clearOldServerResourcePacks = newVal)
                .build();

        // Bound with method references instead of lambdas. It reads and writes the same field
        // either way, and its default comes from defaults.debugMode, which is false.
        Option<Boolean> debugOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.debugMode"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.debugMode.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.debugMode, this::isDebugMode, newVal -> this.debugMode = newVal)
                .build();

        // The four top-level options appear in builder order. The debug group uses
        // collapsed(true), so its option stays hidden until the user expands the group, unlike the
        // groups in the other categories.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.category.misc"))
                .option(channelsOption)
                .option(ownNametagOption)
                .option(autoUpdateResourcePacksOption)
                .option(clearOldServerResourcePacksOption)
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.debugOptions"))
                        .collapsed(true)
                        .option(debugOption)
                        .build())
                .build();
    }
}
