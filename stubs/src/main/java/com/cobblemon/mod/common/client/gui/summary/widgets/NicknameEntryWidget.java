// Stand-in for Cobblemon's NicknameEntryWidget: the summary's nickname field. Enter asks the server to rename the
// Pokémon (SetNicknamePacket).
package com.cobblemon.mod.common.client.gui.summary.widgets;

import com.cobblemon.mod.common.net.messages.server.pokemon.update.SetNicknamePacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;

public class NicknameEntryWidget extends class_342 {
    private final Pokemon pokemon;
    private final boolean isParty;

    public NicknameEntryWidget(Pokemon pokemon, int x, int y, int width, int height, boolean isParty) {
        super(class_310.method_1551().field_1772, x, y, width, height, class_2561.method_43471("cobblemon.ui.nickname"));
        this.pokemon = pokemon;
        this.isParty = isParty;
        method_1880(12);
        method_1852(pokemon.getNickname() == null ? "" : pokemon.getNickname().getString());
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 335) {
            updateNickname(method_1882());
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /** Sends the new nickname; a blank one clears it. */
    public void updateNickname(String newNickname) {
        String trimmed = newNickname.trim();
        new SetNicknamePacket(pokemon.getUuid(), isParty, trimmed.isEmpty() ? null : trimmed).sendToServer();
    }
}
