// Stand-in for Cobblemon's StorageSlot: one Pokémon slot of the PC screen (a button over its cell). It draws the
// Pokémon as its model item (the flat placeholder) and dims it when the PC search does not match.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

public abstract class StorageSlot extends class_4185 {
    public static final int SIZE = 25;

    private final StorageWidget parent;

    protected StorageSlot(int x, int y, StorageWidget parent) {
        super(x, y, SIZE, SIZE, class_2561.method_43473(), button -> parent.onSlotClicked((StorageSlot) button), field_40754);
        this.parent = parent;
    }

    /** The Pokémon in this slot, or null. */
    public abstract Pokemon getPokemon();

    /** Whether clicking the slot does anything: it holds a Pokémon or one is being carried. */
    public boolean clickable() {
        return getPokemon() != null || parent.getGrabbedSlot() != null;
    }

    public boolean isHovered(int mouseX, int mouseY) {
        return mouseX >= method_46426() && mouseX < method_46426() + method_25368()
                && mouseY >= method_46427() && mouseY < method_46427() + method_25364();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float partialTicks) {
        renderSlot(context, method_46426(), method_46427(), partialTicks);
    }

    public void renderSlot(class_332 context, int posX, int posY, float partialTicks) {
        Pokemon pokemon = getPokemon();
        if (pokemon == null) return;
        context.method_51427(PokemonItem.from(pokemon.getSpecies(), pokemon.getAspects(), 1, null), posX + 4, posY + 4);
        if (!parent.getPcGui().getSearch().passes(pokemon)) {
            context.method_25294(posX, posY, posX + SIZE, posY + SIZE, 0xA0000000);
        }
    }
}
