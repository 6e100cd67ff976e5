// Stand-in for Cobblemon's MarkingsWidget: the summary's six marking buttons. A click cycles the marking under the
// mouse (none, blue, red) and saves the markings (SetMarkingsPacket).
package com.cobblemon.mod.common.client.gui.summary.widgets;

import com.cobblemon.mod.common.net.messages.server.pokemon.update.SetMarkingsPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;

public class MarkingsWidget extends class_339 {
    private static final int MARK_SIZE = 8;
    private static final int[] COLOURS = {0xFF4A4A4A, 0xFF3C8CFF, 0xFFFF4A4A};

    private Pokemon pokemon;
    private final boolean isParty;
    /**
     * All six markings start at zero here instead of being read from the Pokémon, so the first
     * click saves that one marking with the other five cleared; Cobblemon's widget starts from the
     * Pokémon's current markings.
     */
    private final List<Integer> markings = new ArrayList<>(Collections.nCopies(6, 0));

    public MarkingsWidget(int x, int y, Pokemon pokemon, boolean isParty) {
        super(x, y, 6 * (MARK_SIZE + 2), MARK_SIZE, class_2561.method_43471("cobblemon.ui.markings"));
        this.pokemon = pokemon;
        this.isParty = isParty;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (pokemon == null || button != 0) return false;
        int index = (int) ((mouseX - method_46426()) / (MARK_SIZE + 2));
        if (index < 0 || index >= markings.size() || mouseY < method_46427() || mouseY >= method_46427() + MARK_SIZE) return false;
        markings.set(index, (markings.get(index) + 1) % COLOURS.length);
        saveMarkingsToPokemon(isParty);
        return true;
    }

    public void saveMarkingsToPokemon(boolean isParty) {
        if (pokemon != null) new SetMarkingsPacket(pokemon.getUuid(), isParty, markings).sendToServer();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float partialTicks) {
        for (int i = 0; i < markings.size(); i++) {
            int x = method_46426() + i * (MARK_SIZE + 2);
            context.method_25294(x, method_46427(), x + MARK_SIZE, method_46427() + MARK_SIZE, COLOURS[markings.get(i)]);
        }
    }
}
