/*
 * Defines the container-menu settings as plain boolean fields and builds a config screen category
 * that edits them. A private static instance holds only the field initializer values and supplies
 * each option's default. getCategory builds a fresh set of tick-box options whose getter and
 * setter lambdas read and write the fields of the instance it was called on. The screen lays them
 * out as one top-level option followed by two groups. The getters let other code read the current
 * values.
 */
package net.quarovo.apexintegration.modules.options.categories;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.options.saving.Ignore;

public class ContainerMenuOptions implements OptionsCategory {
    /**
     * A separate instance created with no changes, so its fields hold only the initializer values
     * below. getCategory reads them as the value each option resets to, so editing an initializer
     * changes both the starting value and the reset value.
     */
    @Ignore private static final ContainerMenuOptions defaults = new ContainerMenuOptions();

    boolean inventoryTabs = true;
    boolean showPlayerPreview = true;
    boolean showOnHover = true;
    /**
     * Not bound to any option in getCategory, so the screen neither shows nor changes it. It keeps
     * its initializer value unless package code or a loader writes the field.
     */
    boolean showInGames = true;
    boolean exoticPreviewAnimateSprites = true;
    boolean exoticPreviewTooltipModels = true;

    public boolean showInventoryTabs() { return inventoryTabs; }

    public boolean isShowPlayerPreview() {return showPlayerPreview;}

    public boolean isShowOnHover() {return showOnHover;}

    public boolean isShowInGames() {return showInGames;}

    public boolean exoticPreviewAnimateSprites() { return exoticPreviewAnimateSprites; }

    public boolean exoticPreviewTooltipModels() {
        return exoticPreviewTooltipModels;
    }

    /**
     * Only the two exotic-preview flags have setters. The other fields change through the option
     * bindings or direct package access.
     */
    public void setExoticPreviewAnimateSprites(boolean exoticPreviewAnimateSprites) {
        this.exoticPreviewAnimateSprites = exoticPreviewAnimateSprites;
    }

    public void setExoticPreviewTooltipModels(boolean exoticPreviewTooltipModels) {
        this.exoticPreviewTooltipModels = exoticPreviewTooltipModels;
    }

    /**
     * Builds new Option objects on every call. Each binding captures this instance, so the
     * returned category edits whichever instance it was built from, not the static defaults.
     */
    @Override
    public ConfigCategory getCategory() {
        // binding takes the default, a getter and a setter. When the user applies changes, the
        // library calls the setter, which writes straight into the field. For example, unticking
        // and saving sets inventoryTabs to false, and a reset restores defaults.inventoryTabs,
        // which is true.
        Option<Boolean> inventoryTabsOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.inventoryTabs"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.inventoryTabs.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.inventoryTabs, () -> inventoryTabs, newVal -> inventoryTabs = newVal)
                .build();

        // Unlike the other options, this option and the next one attach no description. The
        // method-reference getter behaves the same as the lambdas used elsewhere.
        Option<Boolean> showPreviewOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.showPlayerPreview"))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.showPlayerPreview, this::isShowPlayerPreview, newVal -> this.showPlayerPreview = newVal)
                .build();

        Option<Boolean> showHoverOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.showOnHover"))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.showOnHover, this::isShowOnHover, newVal -> this.showOnHover = newVal)
                .build();

        Option<Boolean> exoticPreviewAnimateSpritesOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewAnimateSprites"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewAnimateSprites.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.exoticPreviewAnimateSprites, () -> exoticPreviewAnimateSprites, newVal -> exoticPreviewAnimateSprites = newVal)
                .build();

        Option<Boolean> exoticPreviewTooltipModelsOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewTooltipModels"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewTooltipModels.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.exoticPreviewTooltipModels, () -> exoticPreviewTooltipModels, newVal -> exoticPreviewTooltipModels = newVal)
                .build();

        // The builder order here is the display order: the inventory tabs tick box sits at the top
        // level, then come the two groups. collapsed(false) opens both groups from the start.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.category.containerMenus"))
                .option(inventoryTabsOption)
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.cosmeticPreviews"))
                        .collapsed(false)
                        .option(showPreviewOption)
                        .option(showHoverOption)
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.exoticPreview"))
                        .collapsed(false)
                        .option(exoticPreviewAnimateSpritesOption)
                        .option(exoticPreviewTooltipModelsOption)
                        .build())
                .build();
    }
}
