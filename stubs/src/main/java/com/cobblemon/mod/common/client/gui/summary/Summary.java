// Stand-in for Cobblemon's Summary: the party summary screen. It shows the selected Pokémon (name, species, level,
// form, types) with its nickname field and markings, opened on one Pokémon of a party.
package com.cobblemon.mod.common.client.gui.summary;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.gui.summary.widgets.MarkingsWidget;
import com.cobblemon.mod.common.client.gui.summary.widgets.NicknameEntryWidget;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;

public class Summary extends class_437 {
    public static final Companion Companion = new Companion();
    public static final int BASE_WIDTH = 331;
    public static final int BASE_HEIGHT = 161;

    private final List<Pokemon> party;
    private final boolean editable;
    private final int selection;

    public Summary(Collection<Pokemon> party, boolean editable, int selection) {
        super(class_2561.method_43471("cobblemon.ui.summary.title"));
        this.party = new ArrayList<>(party);
        this.editable = editable;
        this.selection = Math.max(0, Math.min(selection, this.party.size() - 1));
    }

    private Pokemon getSelectedPokemon() {
        return party.isEmpty() ? null : party.get(selection);
    }

    @Override
    protected void method_25426() {
        Pokemon pokemon = getSelectedPokemon();
        if (pokemon == null) return;
        int x = (field_22789 - BASE_WIDTH) / 2;
        int y = (field_22790 - BASE_HEIGHT) / 2;
        if (editable) method_37063(new NicknameEntryWidget(pokemon, x + 12, y + 12, 90, 12, true));
        method_37063(new MarkingsWidget(x + 12, y + BASE_HEIGHT - 16, pokemon, true));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int x = (field_22789 - BASE_WIDTH) / 2;
        int y = (field_22790 - BASE_HEIGHT) / 2;
        // Only a flat panel with text lines is drawn here; Cobblemon's summary also renders the
        // Pokémon's model and has separate pages for its info, moves and stats.
        context.method_25294(x, y, x + BASE_WIDTH, y + BASE_HEIGHT, 0xFF243447);
        Pokemon pokemon = getSelectedPokemon();
        if (pokemon != null) {
            class_327 font = class_310.method_1551().field_1772;
            if (!editable) context.method_51439(font, pokemon.getDisplayName(false), x + 12, y + 14, 0xFFFFFFFF, false);
            context.method_51439(font, pokemon.getSpecies().getTranslatedName(), x + 12, y + 30, 0xFFFFFFFF, false);
            context.method_51439(font, class_2561.method_43469("cobblemon.ui.lv.number", pokemon.getLevel()), x + 12, y + 42, 0xFFFFFFFF, false);
            context.method_51439(font, class_2561.method_43470(pokemon.getForm().getName()), x + 12, y + 54, 0xFFFFFFFF, false);
            class_5250 types = class_2561.method_43473();
            for (ElementalType type : pokemon.getForm().getTypes()) {
                if (!types.method_10855().isEmpty()) types.method_27693(" / ");
                types.method_10852(type.getDisplayName());
            }
            context.method_51439(font, types, x + 12, y + 66, 0xFFFFFFFF, false);
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    public static final class Companion {
        private Companion() {
        }

        /** Opens the summary on the Pokémon at selection; empty (null) slots are left out of the list. */
        public void open(Collection<Pokemon> party, boolean editable, int selection) {
            List<Pokemon> shown = new ArrayList<>();
            int index = 0;
            int selected = 0;
            for (Pokemon pokemon : party) {
                if (pokemon != null) {
                    if (index == selection) selected = shown.size();
                    shown.add(pokemon);
                }
                index++;
            }
            class_310.method_1551().method_1507(new Summary(shown, editable, selected));
        }
    }
}
