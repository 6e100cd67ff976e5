/*
 * Builds and wires the Pokémon pane that every wiki tab shares. bind attaches handlers that pass
 * shiny, form, skin and exotic-preview choices straight to the screen. refresh reads the screen's
 * current species, form, skin and species packet and paints the name, dex number, types, model,
 * pickers, note and preview button from them. The static helpers shiny, forms and skins each paint
 * one control from their arguments alone, while the note's unlock text depends on the species
 * packet, which is null until the data arrives. The pane keeps no state besides its screen.
 */
package net.quarovo.apexintegration.modules.pwiki.ui;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2564;
import net.minecraft.class_5244;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Dropdown;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.modules.pwiki.PwikiDex;
import net.quarovo.apexintegration.packets.pwiki.PwikiSpeciesPacket;

import org.jetbrains.annotations.Nullable;

/**
 * The Pokémon pane shared by the tabs: name, dex number, types, model preview, form picker,
 * skin picker and the exotic preview button.
 */
@Environment(EnvType.CLIENT)
public final class PwikiPane {

    /**
     * With three forms or fewer, forms uses the option row; with four or more it switches to the
     * dropdown.
     */
    private static final int FORM_ROW_MAX = 3;

    private final PwikiScreen screen;

    PwikiPane(PwikiScreen screen) {
        this.screen = screen;
    }

    void bind(Ui ui) {
        // Flips screen.shinyChosen(), not screen.shiny(), which refresh reads for the model and
        // toggle.
        ui.find("pane-shiny", IconButton.class).onClick(click -> screen.shiny(!screen.shinyChosen()));
        // Both form controls are keyed by form name and feed the same screen.form handler, so
        // whichever one forms made visible drives the choice.
        ui.find("pane-forms", OptionGroup.class).onChange(screen::form);
        ui.find("pane-form-list", Dropdown.class).onChange(screen::form);
        // The shared dropdown: "normal" means no skin, any other key picks that skin.
        ui.find("pane-skin", Dropdown.class).onChange(key
                -> screen.skin(key.equals("normal") ? "" : key));
        ui.find("pane-preview", Button.class).onClick(click -> screen.openExotics(true));
    }

    /**
     * Reads the selection once so every widget below paints the same species, form and skin. The
     * skin list is fetched here because both the skin picker and the preview button's blocked
     * reason need it.
     */
    public void refresh(Ui ui) {
        Species species = screen.species();
        FormData form = screen.form();
        PwikiDex.Skin skin = screen.skin();
        List<PwikiDex.Skin> skins = PwikiDex.skins(species, form);
        class_2561 name = PwikiStyle.name(species, form);

        ui.find("pane-name", Label.class).text(name);
        ui.find("pane-dex", Label.class).text(PwikiDex.dex(species));
        PwikiStyle.types(form, ui.find("type1-icon", Icon.class), ui.find("type1-name", Label.class),
                ui.find("type2-icon", Icon.class), ui.find("type2-name", Label.class));

        // The selected skin's look replaces the form's whenever one is picked.
        ui.find("pane-model", PokemonPreview.class).pokemon(species, skin == null
                ? PwikiStyle.aspects(form, screen.shiny()) : skin.aspects(screen.shiny()));
        shiny(ui, screen.shiny(), skin);
        forms(ui, species, form);
        skins(ui, species, form, skins, skin);

        // Unlock lines for the picked skin; Loading while the species data is still missing.
        Label note = ui.find("pane-note", Label.class);
        // Without a picked skin there is nothing to unlock, so unlockText is skipped.
        class_2561 unlock = skin == null ? null : unlockText(skin);
        if (unlock != null) {
            note.text(unlock);
            note.tooltip(unlock);
        } else {
            // Loading shows only while a skin is picked and the species packet has not arrived.
            // Otherwise the note is emptied and its tooltip cleared, so an earlier skin's unlock
            // lines do not linger.
            note.text(skin != null && screen.data() == null
                    ? class_2561.method_43471("pwiki.loading") : class_2561.method_43473());
            note.tooltip((class_2561) null);
        }

        // Blocked reasons are checked in order: exotic preview unavailable, species has no skins,
        // no skin picked. The button is enabled with no tooltip only when none applies.
        class_2561 blocked = !ExoticPreviewClient.isAvailable()
                ? class_2561.method_43471("pwiki.exotics.unavailable")
                : skins.isEmpty() ? class_2561.method_43469("pwiki.skins.none", name)
                : skin == null ? class_2561.method_43471("pwiki.preview_skin.pick") : null;
        Button preview = ui.find("pane-preview", Button.class);
        preview.enabled(blocked == null);
        preview.tooltip(blocked);
    }

    /** The shiny toggle; disabled when the picked skin has no shiny art. */
    public static void shiny(Ui ui, boolean shiny, @Nullable PwikiDex.Skin skin) {
        IconButton button = ui.find("pane-shiny", IconButton.class);
        // With no skin picked, the form's own look is used, so the toggle stays enabled. The
        // tooltip names what a click will do: "off" while shiny, "on" otherwise. A dimmed alpha of
        // 0.45 marks the off state.
        boolean shinyArt = skin == null || skin.shinyArt();
        button.enabled(shinyArt);
        button.alpha(shiny ? 1f : 0.45f);
        button.tooltip(class_2561.method_43471(!shinyArt ? "pwiki.shiny.no_art"
                : shiny ? "pwiki.shiny.off" : "pwiki.shiny.on"));
    }

    /**
     * Form picker: up to three forms share the option row, more move into their own dropdown.
     */
    public static void forms(Ui ui, Species species, FormData form) {
        List<FormData> forms = PwikiDex.forms(species);
        boolean many = forms.size() > FORM_ROW_MAX;
        OptionGroup row = ui.find("pane-forms", OptionGroup.class);
        Dropdown list = ui.find("pane-form-list", Dropdown.class);
        row.visible(!many);
        list.visible(many);
        if (many) {
            // Cards whose face() is true get the name wrapped in the pwiki.form text. The other
            // cards get the bare form name.
            list.rows(forms, FormData::getName, (card, entry) -> card.find("name", Label.class)
                    .text(card.face() ? class_2561.method_43469("pwiki.form", entry.getName())
                                      : class_2561.method_43470(entry.getName())))
                    .value(form.getName());
        } else {
            List<Option> options = new ArrayList<>();
            // Each option uses the form name as both id and label, so value(form.getName())
            // selects the matching option.
            for (FormData each : forms) options.add(new Option(each.getName(), class_2561.method_43470(each.getName())));
            row.options(options).value(form.getName());
        }
    }

    /**
     * Fill the shared skin dropdown: Normal first, then the species' cuts or exotics.
     */
    private record SkinRow(@Nullable PwikiDex.Skin skin) {
        /**
         * The "normal" key is what bind maps back to an empty skin key.
         */
        String key() { return skin == null ? "normal" : skin.key(); }
    }

    public static void skins(Ui ui, Species species, FormData form, List<PwikiDex.Skin> skins,
                             @Nullable PwikiDex.Skin skin) {
        List<SkinRow> rows = new ArrayList<>();
        // The Normal row always comes first, ahead of the species' skins.
        rows.add(new SkinRow(null));
        for (PwikiDex.Skin each : skins) rows.add(new SkinRow(each));

        Dropdown picker = ui.find("pane-skin", Dropdown.class);
        picker.rows(rows, SkinRow::key, (card, row) -> {
            // Each row's thumbnail shows its non-shiny look.
            card.find("thumb", PokemonPreview.class).pokemon(species, row.skin() == null
                    ? PwikiStyle.aspects(form, false) : row.skin().aspects(false));
            card.find("name", Label.class).text(row.skin() == null
                    ? class_2561.method_43471("pwiki.skins.normal")
                    : class_2561.method_43470(row.skin().name()));
            class_2561 line;
            if (card.face()) {
                // The face card summarizes the count. With 0 skins it shows no_skins, with 1
                // count.one, and with 3 the count key filled with 3.
                line = skins.isEmpty() ? class_2561.method_43471("pwiki.skins.no_skins")
                        : class_2561.method_43469(skins.size() == 1 ? "pwiki.skins.count.one"
                                                                    : "pwiki.skins.count", skins.size());
            } else if (row.skin() == null) {
                line = class_2561.method_43471("pwiki.skins.normal.line");
            } else if (row.skin().variant() != null) {
                line = class_2561.method_43469("pwiki.skins.cut", row.skin().category().displayName);
            } else {
                line = class_2561.method_43471("pwiki.skins.exotic.line");
            }
            card.find("line", Label.class).text(line);
        }).value(skin == null ? "normal" : skin.key());
        // When only the Normal row exists, the picker is disabled.
        picker.enabled(!skins.isEmpty());
    }

    /** Obtaining lines for the selected skin, from the species packet; null when none. */
    @Nullable
    private class_2561 unlockText(PwikiDex.Skin skin) {
        PwikiSpeciesPacket data = screen.data();
        if (data == null) return null;
        for (PwikiSpeciesPacket.SkinUnlock unlock : data.skinUnlocks()) {
            // Category and variant ids are compared ignoring case, and the first matching unlock
            // entry decides the result.
            if (unlock.categoryId().equalsIgnoreCase(skin.category().id)
                    && unlock.variantId().equalsIgnoreCase(skin.variantId())) {
                // An entry with no lines yields null, so refresh falls back to an empty note.
                // Otherwise the lines are joined into one text with class_5244.field_41874 as the
                // separator.
                return unlock.lines().isEmpty() ? null
                        : class_2564.method_37112(unlock.lines(), class_5244.field_41874);
            }
        }
        return null;
    }
}
