// Stand-in for Cobblemon's PokemonItem: the item that shows a Pokémon model (its species and aspects are in the
// POKEMON_ITEM component). The item is registered as cobblemon:pokemon_model.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.CobblemonItemComponents;
import com.cobblemon.mod.common.item.components.PokemonItemComponent;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.joml.Vector4f;

public class PokemonItem extends class_1792 {
    public static final Companion Companion = new Companion();

    public static final PokemonItem POKEMON_MODEL = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("cobblemon", "pokemon_model"), new PokemonItem());

    public PokemonItem() {
        super(new class_1793());
    }

    /** A stack of the model item for this species and these aspects; tint may be null. */
    public static class_1799 from(Species species, Set<String> aspects, int count, Vector4f tint) {
        class_1799 stack = new class_1799(POKEMON_MODEL, count);
        stack.method_57379(CobblemonItemComponents.POKEMON_ITEM,
                new PokemonItemComponent(species.getResourceIdentifier(), aspects, tint));
        return stack;
    }

    public static final class Companion {
        private Companion() {
        }

        public class_1799 from(Species species, Set<String> aspects, int count, Vector4f tint) {
            return PokemonItem.from(species, aspects, count, tint);
        }
    }
}
