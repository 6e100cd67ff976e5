/*
 * Holds the player's claim display settings, exposes them through small getters and setters, and
 * builds the YACL controls that edit them. Each option binds straight to a field through getter
 * and setter lambdas, and takes its reset value from the shared defaults instance. getCategory
 * builds the claims category page, while mapOptions builds the map style and only-mine controls
 * separately. Only those two map controls call MapClaims.refilter after writing, so the map reacts
 * as soon as they change.
 */
package net.quarovo.apexintegration.modules.options.categories;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.NameableEnum;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;
import dev.isxander.yacl3.api.controller.FloatSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.claims.map.MapClaims;
import net.quarovo.apexintegration.modules.options.saving.Ignore;

public class ClaimOptions implements OptionsCategory {

    /** Default values used by each option's reset. */
    @Ignore
    private static final ClaimOptions defaults = new ClaimOptions();

    /** Show claim outlines. */
    boolean claimOutlines = true;

    /** Draw outlines through solid blocks. */
    boolean claimThroughWalls = false;

    /** Height of the claim walls. */
    float claimWallHeight = 2.5f;

    /** Opacity of the claim fill. */
    float claimFillOpacity = 0.35f;

    /** Show the claim gizmo. */
    boolean claimGizmo = true;

    /** Show the claim HUD. */
    boolean claimHud = true;

    /**
     * Flag returned by edgeWarning(). Its option sits at the top level of the category, while the
     * matching distance sits in the look group.
     */
    boolean claimEdgeWarning = true;

    /** Distance from a claim border at which the edge warning shows.*/
    int claimEdgeWarningDistance = 6;

    /** Show only the player's own claims on the map. */
    boolean claimMapOnlyMine = false;

    /** Map claim style: off, borders only, or borders plus a fill. */
    MapStyle claimMapStyle = MapStyle.BORDERS;

    /**
     * Offered in a dropdown through EnumControllerBuilder. The constant names feed the translation
     * keys, so renaming a constant changes its key.
     */
    public enum MapStyle implements NameableEnum {
        OFF,
        BORDERS,
        FILLED;

        @Override
        public class_2561 getDisplayName() {
            // FILLED gives claims.apexintegration.map.style.filled. Locale.ROOT keeps the
            // lowercasing independent of the player's locale, for example the Turkish dotless i.
            return class_2561.method_43471("claims.apexintegration.map.style." + this.name().toLowerCase(java.util.Locale.ROOT));
        }
    }

    /** Show claim outlines. */
    public boolean showOutlines() {
        return claimOutlines;
    }

    /**
     * Writes the field that the outlines option's getter lambda reads, so later reads through
     * showOutlines() or that option both see the new value.
     */
    public void setShowOutlines(boolean value) {
        this.claimOutlines = value;
    }

    /** Draw outlines through solid blocks. */
    public boolean throughWalls() {
        return claimThroughWalls;
    }

    /** Height of the claim walls. */
    public float wallHeight() {
        return claimWallHeight;
    }

    /** Opacity of the claim fill. */
    public float fillOpacity() {
        return claimFillOpacity;
    }

    /** Show the claim gizmo. */
    public boolean gizmo() {
        return claimGizmo;
    }

    /** Show the claim HUD. */
    public boolean hud() {
        return claimHud;
    }

    /**
     * Plain getter for the flag bound by the edgeWarning option in getCategory.
     */
    public boolean edgeWarning() {
        return claimEdgeWarning;
    }

    /** Distance from a claim border at which the edge warning shows. */
    public int edgeWarningDistance() {
        return claimEdgeWarningDistance;
    }

    /** Show only the player's own claims on the map. */
    public boolean mapOnlyMine() {
        return claimMapOnlyMine;
    }

    /**
     * Unlike the option setter in mapOptions, this does not call MapClaims.refilter.
     */
    public void setMapOnlyMine(boolean value) {
        this.claimMapOnlyMine = value;
    }

    /** Map claim style, falling back to borders when unset. */
    public MapStyle mapStyle() {
        // A null style, for example from setMapStyle(null), reads as BORDERS. The mapStyle option
        // reads through this getter, so the dropdown never receives null.
        return claimMapStyle == null ? MapStyle.BORDERS : claimMapStyle;
    }

    public void setMapStyle(MapStyle value) {
        // Stores the value as given, null included, and does not call MapClaims.refilter.
        this.claimMapStyle = value;
    }

    /**
     * Builds fresh Option objects on every call. They are not added by getCategory, so the caller
     * decides where they appear.
     */
    public List<Option<?>> mapOptions() {
        Option<MapStyle> mapStyle = Option.<MapStyle>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.claimMapStyle"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.claimMapStyle.@Tooltip")))
                .controller(opt -> EnumControllerBuilder.create(opt).enumClass(MapStyle.class))
                .binding(defaults.claimMapStyle, this::mapStyle, value -> {
                    // The field is stored before MapClaims.refilter runs, so anything the refilter
                    // reads through mapStyle() already sees the new style.
                    this.claimMapStyle = value;
                    MapClaims.refilter();
                })
                .build();

        Option<Boolean> mapOnlyMine = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.claimMapOnlyMine"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.claimMapOnlyMine.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.claimMapOnlyMine, () -> this.claimMapOnlyMine, value -> {
                    // Same order as above: store first, then refilter.
                    this.claimMapOnlyMine = value;
                    MapClaims.refilter();
                })
                .build();

        // Style comes first, then the only-mine toggle.
        return List.of(mapStyle, mapOnlyMine);
    }

    @Override
    public ConfigCategory getCategory() {
        // Every binding in this method reads and writes its field through lambdas on this instance
        // and takes its reset value from defaults, so reset restores the field initializer.
        Option<Boolean> outlines = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.claimOutlines"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.claimOutlines.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.claimOutlines, () -> this.claimOutlines, value -> this.claimOutlines = value)
                .build();

        Option<Boolean> throughWalls = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.claimThroughWalls"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.claimThroughWalls.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.claimThroughWalls, () -> this.claimThroughWalls, value -> this.claimThroughWalls = value)
                .build();

        // The slider runs from 0 to 6 in steps of 0.5, so the default 2.5 is the fifth step above
        // zero. The range limits only the slider, and nothing in this class clamps a value loaded
        // from the file.
        Option<Float> wallHeight = Option.<Float>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.claimWallHeight"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.claimWallHeight.@Tooltip")))
                .controller(opt -> FloatSliderControllerBuilder.create(opt).range(0f, 6f).step(0.5f))
                .binding(defaults.claimWallHeight, () -> this.claimWallHeight, value -> this.claimWallHeight = value)
                .build();

        // Runs from 0 to 1 in steps of 0.05, so the default 0.35 sits seven steps in.
        Option<Float> fillOpacity = Option.<Float>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.claimFillOpacity"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.claimFillOpacity.@Tooltip")))
                .controller(opt -> FloatSliderControllerBuilder.create(opt).range(0f, 1f).step(0.05f))
                .binding(defaults.claimFillOpacity, () -> this.claimFillOpacity, value -> this.claimFillOpacity = value)
                .build();

        Option<Boolean> gizmo = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.claimGizmo"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.claimGizmo.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.claimGizmo, () -> this.claimGizmo, value -> this.claimGizmo = value)
                .build();

        Option<Boolean> hud = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.claimHud"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.claimHud.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.claimHud, () -> this.claimHud, value -> this.claimHud = value)
                .build();

        Option<Boolean> edgeWarning = Option.<Boolean>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.claimEdgeWarning"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.claimEdgeWarning.@Tooltip")))
                .controller(TickBoxControllerBuilder::create)
                .binding(defaults.claimEdgeWarning, () -> this.claimEdgeWarning, value -> this.claimEdgeWarning = value)
                .build();

        // Whole numbers from 1 to 16, with a default of 6. The slider cannot pick zero, but this
        // class does not check a value loaded from the file.
        Option<Integer> edgeWarningDistance = Option.<Integer>createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.option.claimEdgeWarningDistance"))
                .description(OptionDescription.of(class_2561.method_43471("text.autoconfig.apexintegration.option.claimEdgeWarningDistance.@Tooltip")))
                .controller(opt -> IntegerSliderControllerBuilder.create(opt).range(1, 16).step(1))
                .binding(defaults.claimEdgeWarningDistance, () -> this.claimEdgeWarningDistance, value -> this.claimEdgeWarningDistance = value)
                .build();

        // The top level holds the four on/off toggles. The look group, expanded by default, holds
        // the through-walls flag and the three sliders. The map options are left out here and come
        // from mapOptions.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43471("text.autoconfig.apexintegration.category.claims"))
                .option(outlines)
                .option(gizmo)
                .option(hud)
                .option(edgeWarning)
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("text.autoconfig.apexintegration.group.claimLook"))
                        .collapsed(false)
                        .option(throughWalls)
                        .option(wallHeight)
                        .option(fillOpacity)
                        .option(edgeWarningDistance)
                        .build())
                .build();
    }
}
