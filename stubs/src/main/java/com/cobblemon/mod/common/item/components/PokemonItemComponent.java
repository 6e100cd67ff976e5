// Stand-in for Cobblemon's PokemonItemComponent: the item data of a Pokémon model item (species id and aspects).
package com.cobblemon.mod.common.item.components;

import java.util.Set;

import net.minecraft.class_2960;

import org.joml.Vector4f;

public final class PokemonItemComponent {
    private final class_2960 species;
    private final Set<String> aspects;
    private final Vector4f tint;

    public PokemonItemComponent(class_2960 species, Set<String> aspects, Vector4f tint) {
        this.species = species;
        this.aspects = Set.copyOf(aspects);
        this.tint = tint;
    }

    public class_2960 getSpecies() {
        return species;
    }

    public Set<String> getAspects() {
        return aspects;
    }

    /** Null when the model is drawn untinted. */
    public Vector4f getTint() {
        return tint;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PokemonItemComponent other && other.species.equals(species) && other.aspects.equals(aspects)
                && java.util.Objects.equals(other.tint, tint);
    }

    @Override
    public int hashCode() {
        return species.hashCode() * 31 + aspects.hashCode();
    }

    @Override
    public String toString() {
        return "PokemonItemComponent[" + species + " " + aspects + "]";
    }
}
