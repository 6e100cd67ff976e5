/*
 * Holds client-menu display flags and a set of per-menu classic-menu toggles, and exposes them
 * through getter and setter pairs and a config screen category. A private static instance created
 * with no changes keeps only the initializer values and serves as every option's default.
 * getCategory builds six tick-box options whose lambdas read and write this instance's fields. It
 * arranges them into three expanded groups. Other code can read or change any field through the
 * accessors without going through the screen.
 */
package net.quarovo.apexintegration.modules.options.categories;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.options.saving.Ignore;

public class ClientMenuOptions implements OptionsCategory {
    /**
     * Never modified here, so each field read from it in getCategory is exactly its initializer.
     * That makes the initializers the single source of both starting and reset values.
     */
    @Ignore private static final ClientMenuOptions defaults = new ClientMenuOptions();

    /**
     * The two display flags start true, while the four classic-menu flags below start false. A
     * fresh instance and a reset option therefore use the non-classic setting for every menu.
     */
    boolean exoticPreviewLiveModels = true;
    boolean wardrobeSpinIcons = true;

    boolean wardrobeUseClassicMenus = false;
    boolean pwikiUseClassicMenus = false;
    boolean profileUseClassicMenus = false;
    boolean exoticsUseClassicMenus = false;

    /**
     * Every field has a getter and a setter. Setter calls change the field directly, and a
     * category built earlier reads the new value through its getter lambda, because the lambda
     * holds the instance rather than a copied value.
     */
    public boolean exoticPreviewLiveModels() { return exoticPreviewLiveModels; }
    public void setExoticPreviewLiveModels(boolean exoticPreviewLiveModels) {
        this.exoticPreviewLiveModels = exoticPreviewLiveModels;
    }

    public boolean wardrobeSpinIcons() {
        return wardrobeSpinIcons;
    }
    public void setWardrobeSpinIcons(boolean wardrobeSpinIcons) {
        this.wardrobeSpinIcons = wardrobeSpinIcons;
    }

    public boolean wardrobeUseClassicMenus() { return wardrobeUseClassicMenus; }
    public void setWardrobeUseClassicMenus(boolean wardrobeUseClassicMenus) {
        this.wardrobeUseClassicMenus = wardrobeUseClassicMenus;
    }

    public boolean pwikiUseClassicMenus() { return pwikiUseClassicMenus; }
    public void setPwikiUseClassicMenus(boolean pwikiUseClassicMenus) {
        this.pwikiUseClassicMenus = pwikiUseClassicMenus;
    }

    public boolean profileUseClassicMenus() { return profileUseClassicMenus; }
    public void setProfileUseClassicMenus(boolean profileUseClassicMenus) {
        this.profileUseClassicMenus = profileUseClassicMenus;
    }

    public boolean exoticsUseClassicMenus() { return exoticsUseClassicMenus; }
    public void setExoticsUseClassicMenus(boolean exoticsUseClassicMenus) {
        this.exoticsUseClassicMenus = exoticsUseClassicMenus;
    }

    /**
     * Creates new options on each call, all bound to this instance. Calling it on two instances
     * yields two categories that edit separate state.
     */
    @Override
    public ConfigCategory getCategory() {
        // The setter lambda assigns the field of this instance. For example, if the user unticks
        // this box and applies, exoticPreviewLiveModels becomes false here, and resetting brings
        // back defaults.exoticPreviewLiveModels, which is true.
        Option<Boolean> exoticPreviewLiveModelsOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewLiveModels"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewLiveModels.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.exoticPreviewLiveModels, () -> exoticPreviewLiveModels, newVal -> exoticPreviewLiveModels = newVal)
                .build();

        Option<Boolean> wardrobeSpinIconsOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.wardrobeSpinIcons"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.wardrobeSpinIcons.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.wardrobeSpinIcons, () -> wardrobeSpinIcons, newVal -> wardrobeSpinIcons = newVal)
                .build();

        // The default comes from defaults.wardrobeUseClassicMenus, so a reset returns it to false.
        // The same holds for the three classic-menu options that follow.
        Option<Boolean> wardrobeUseClassicMenusOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.wardrobeUseClassicMenus"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.wardrobeUseClassicMenus.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.wardrobeUseClassicMenus, () -> wardrobeUseClassicMenus, newVal -> wardrobeUseClassicMenus = newVal)
                .build();

        Option<Boolean> pwikiUseClassicMenusOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.pwikiUseClassicMenus"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.pwikiUseClassicMenus.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.pwikiUseClassicMenus, () -> pwikiUseClassicMenus, newVal -> pwikiUseClassicMenus = newVal)
                .build();

        Option<Boolean> profileUseClassicMenusOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.profileUseClassicMenus"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.profileUseClassicMenus.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.profileUseClassicMenus, () -> profileUseClassicMenus, newVal -> profileUseClassicMenus = newVal)
                .build();

        Option<Boolean> exoticsUseClassicMenusOption = Option.<Boolean>
                createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.exoticsUseClassicMenus"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.exoticsUseClassicMenus.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.exoticsUseClassicMenus, () -> exoticsUseClassicMenus, newVal -> exoticsUseClassicMenus = newVal)
                .build();

        // There are no top-level options. Everything sits in three groups shown in builder order,
        // all expanded from the start. The first group uses the same name key,
        // group.exoticPreview, as a group in ContainerMenuOptions, so both categories show a group
        // with that heading.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.category.clientMenus"))
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.exoticPreview"))
                        .collapsed(false)
                        .option(exoticPreviewLiveModelsOption)
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.wardrobe"))
                        .collapsed(false)
                        .option(wardrobeSpinIconsOption)
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.classicMenus"))
                        .collapsed(false)
                        .option(wardrobeUseClassicMenusOption)
                        .option(pwikiUseClassicMenusOption)
                        .option(profileUseClassicMenusOption)
                        .option(exoticsUseClassicMenusOption)
                        .build())
                .build();
    }
}
