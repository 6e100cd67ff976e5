/*
 * Holds the client menu preferences as plain fields with getter and setter pairs, and turns them
 * into a YACL config category. getCategory builds one tick-box option for each boolean it shows.
 * Each option is bound to this instance's getter and setter, and takes its reset value from the
 * static defaults instance. The menu size has no bound option: its entry is a button that opens
 * HudEditorScreen. The entries are laid out in four groups, with the seven classic-menu switches
 * gathered in the last one.
 */
package net.quarovo.apexintegration.modules.options.categories;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.quarovo.apexintegration.modules.hud.HudEditorScreen;
import net.quarovo.apexintegration.modules.options.saving.Ignore;

public class ClientMenuOptions implements OptionsCategory {
    /**
     * A separate instance built only from the field initializers below, read by getCategory as the
     * reset value for each bound option. Changing an initializer therefore changes both the
     * starting value of a new instance and the value YACL resets that option to.
     */
    @Ignore
    private static final ClientMenuOptions defaults = new ClientMenuOptions();
    /**
     * Lower and upper bounds for menuSize, passed with the value to class_3532.method_15340 by
     * both menuSize() and setMenuSize.
     */
    @Ignore
    public static final int MIN_MENU_SIZE = 10;
    @Ignore
    public static final int MAX_MENU_SIZE = 1000;

    /**
     * Starts at 100, which lies between the two bounds. No YACL option edits it directly; the
     * layout group only offers a button that opens HudEditorScreen.
     */
    int menuSize = 100;

    /**
     * Passes the stored value through the bound call on every read, not only on write. The field
     * is package-private, so code that assigns it without calling setMenuSize still has its value
     * go through the same bounds here.
     */
    public int menuSize() {
        return class_3532.method_15340(this.menuSize, MIN_MENU_SIZE, MAX_MENU_SIZE);
    }

    /**
     * Passes the value through the same bound call before storing it, so the field and the getter
     * agree for values set this way.
     */
    public void setMenuSize(int menuSize) {
        this.menuSize = class_3532.method_15340(menuSize, MIN_MENU_SIZE, MAX_MENU_SIZE);
    }
    /**
     * Defaults to true and is bound to the single tick box in the exoticPreview group.
     */
    boolean exoticPreviewLiveModels = true;

    public boolean exoticPreviewLiveModels() {
        return this.exoticPreviewLiveModels;
    }

    public void setExoticPreviewLiveModels(boolean exoticPreviewLiveModels) {
        this.exoticPreviewLiveModels = exoticPreviewLiveModels;
    }

    /**
     * Has a getter and a setter but no option in getCategory, so the config screen built here
     * never shows or changes it.
     */
    boolean wardrobeSpinIcons = true;

    public boolean wardrobeSpinIcons() {
        return wardrobeSpinIcons;
    }
    public void setWardrobeSpinIcons(boolean wardrobeSpinIcons) {
        this.wardrobeSpinIcons = wardrobeSpinIcons;
    }

    /**
     * Each of the seven ...UseClassicMenus flags from here on defaults to false. Each is bound to
     * one tick box in the classicMenus group, and the group lists them in the same order as they
     * are declared.
     */
    boolean wardrobeUseClassicMenus = false;
    public boolean wardrobeUseClassicMenus() {
        return this.wardrobeUseClassicMenus;
    }
    public void setWardrobeUseClassicMenus(boolean v) {
        this.wardrobeUseClassicMenus = v;
    }

    boolean pwikiUseClassicMenus = false;
    public boolean pwikiUseClassicMenus() {
        return this.pwikiUseClassicMenus;
    }
    public void setPwikiUseClassicMenus(boolean v) {
        this.pwikiUseClassicMenus = v;
    }

    boolean profileUseClassicMenus = false;
    public boolean profileUseClassicMenus() {
        return this.profileUseClassicMenus;
    }
    public void setProfileUseClassicMenus(boolean v) {
        this.profileUseClassicMenus = v;
    }

    boolean exoticsUseClassicMenus = false;
    public boolean exoticsUseClassicMenus() {
        return this.exoticsUseClassicMenus;
    }
    public void setExoticsUseClassicMenus(boolean v) {
        this.exoticsUseClassicMenus = v;
    }

    boolean gtsUseClassicMenus = false;
    public boolean gtsUseClassicMenus() {
        return this.gtsUseClassicMenus;
    }
    public void setGtsUseClassicMenus(boolean v) {
        this.gtsUseClassicMenus = v;
    }

    boolean storeUseClassicMenus = false;
    public boolean storeUseClassicMenus() {
        return this.storeUseClassicMenus;
    }
    public void setStoreUseClassicMenus(boolean v) {
        this.storeUseClassicMenus = v;
    }

    boolean cratesUseClassicMenus = false;
    public boolean cratesUseClassicMenus() {
        return this.cratesUseClassicMenus;
    }
    public void setCratesUseClassicMenus(boolean v) {
        this.cratesUseClassicMenus = v;
    }

    /**
     * Defaults to false. It is shown alone in the store group rather than with the classic-menu
     * flags.
     */
    boolean spinnerBroadcastPurchases = false;
    public boolean spinnerBroadcastPurchases() {
        return this.spinnerBroadcastPurchases;
    }
    public void setSpinnerBroadcastPurchases(boolean v) {
        this.spinnerBroadcastPurchases = v;
    }

    /**
     * Creates new Option objects on every call. Each bound option reads through a method reference
     * to this instance's getter and writes back through its setter when YACL applies changes, so
     * the screen edits this object itself. The button's available flag is a value taken once,
     * while this method runs, from the client state at that moment; it is not rechecked at click
     * time. A click opens a new HudEditorScreen, passing null and the current YACL screen.
     */
    @Override
    public ConfigCategory getCategory() {
        // The HUD editor can only be opened while a world is loaded
        ButtonOption menuSize = ButtonOption.createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.menuSize"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.menuSize.@Tooltip")))
                .text(class_2561.method_43471("text.autoconfig.apexintegration.option.menuSize.open"))
                .available(class_310.method_1551().field_1687 != null)
                .action((yaclScreen, buttonOption) -> class_310.method_1551().method_1507(new HudEditorScreen(null, yaclScreen)))
                .build();

        // Each boolean option follows the same pattern: the defaults field as the reset value,
        // then this instance's getter and setter as the binding.
        Option<Boolean> exoticPreviewLiveModels = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewLiveModels"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewLiveModels.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.exoticPreviewLiveModels, this::exoticPreviewLiveModels, this::setExoticPreviewLiveModels)
                .build();

        Option<Boolean> wardrobeUseClassic = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.wardrobeUseClassicMenus"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.wardrobeUseClassicMenus.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.wardrobeUseClassicMenus, this::wardrobeUseClassicMenus, this::setWardrobeUseClassicMenus)
                .build();

        Option<Boolean> pwikiUseClassic = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.pwikiUseClassicMenus"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.pwikiUseClassicMenus.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.pwikiUseClassicMenus, this::pwikiUseClassicMenus, this::setPwikiUseClassicMenus)
                .build();

        Option<Boolean> profileUseClassic = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.profileUseClassicMenus"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.profileUseClassicMenus.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.profileUseClassicMenus, this::profileUseClassicMenus, this::setProfileUseClassicMenus)
                .build();

        Option<Boolean> exoticsUseClassic = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.exoticsUseClassicMenus"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.exoticsUseClassicMenus.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.exoticsUseClassicMenus, this::exoticsUseClassicMenus, this::setExoticsUseClassicMenus)
                .build();

        Option<Boolean> gtsUseClassic = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.gtsUseClassicMenus"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.gtsUseClassicMenus.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.gtsUseClassicMenus, this::gtsUseClassicMenus, this::setGtsUseClassicMenus)
                .build();

        Option<Boolean> storeUseClassic = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.storeUseClassicMenus"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.storeUseClassicMenus.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.storeUseClassicMenus, this::storeUseClassicMenus, this::setStoreUseClassicMenus)
                .build();

        Option<Boolean> cratesUseClassic = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.cratesUseClassicMenus"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.cratesUseClassicMenus.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.cratesUseClassicMenus, this::cratesUseClassicMenus, this::setCratesUseClassicMenus)
                .build();

        // Built last, but its group comes only from the builder calls at the end, which put it in
        // the store group, not from the order of these declarations.
        Option<Boolean> spinnerBroadcastPurchases = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.spinnerBroadcastPurchases"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.spinnerBroadcastPurchases.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.spinnerBroadcastPurchases, this::spinnerBroadcastPurchases, this::setSpinnerBroadcastPurchases)
                .build();

        // Groups are added in this order: layout, exoticPreview, store, classicMenus. Each is set
        // with collapsed(false) so it opens expanded. The layout group holds only the HUD editor
        // button.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.category.clientMenus"))
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.layout"))
                        .collapsed(false)
                        .option(menuSize)
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.exoticPreview"))
                        .collapsed(false)
                        .option(exoticPreviewLiveModels)
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.store"))
                        .collapsed(false)
                        .option(spinnerBroadcastPurchases)
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.classicMenus"))
                        .collapsed(false)
                        .option(wardrobeUseClassic)
                        .option(pwikiUseClassic)
                        .option(profileUseClassic)
                        .option(exoticsUseClassic)
                        .option(gtsUseClassic)
                        .option(storeUseClassic)
                        .option(cratesUseClassic)
                        .build())
                .build();
    }
}
