// Stand-in for Cobblemon's PokemonEntity: a Pokémon in the world. It carries its Pokemon (whose aspects it shows),
// whether it is in battle, its client-side delegate and the synced nickname data.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.api.riding.RidingProperties;
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Set;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2945;

public class PokemonEntity extends class_1309 {
    public static final class_1299<PokemonEntity> TYPE = new class_1299<>("pokemon", 1.0F, 1.0F);

    private static final class_2940<class_2561> NICKNAME = class_2945.register(PokemonEntity.class, "nickname");
    private static final class_2940<Boolean> NICKNAME_VISIBLE = class_2945.register(PokemonEntity.class, "nickname_visible");

    private final Pokemon pokemon;
    private boolean battling;
    /**
     * In this stub the delegate is always a client delegate, whatever side the world is on, while
     * Cobblemon gives server-side entities a server delegate.
     */
    private final PokemonClientDelegate delegate = new PokemonClientDelegate(this);

    public PokemonEntity(class_1937 world, Pokemon pokemon) {
        super(TYPE, world);
        this.pokemon = pokemon;
        if (pokemon.getNickname() != null) field_6011.method_12778(NICKNAME, pokemon.getNickname());
    }

    @Override
    protected void defineData(class_2945 tracker) {
        super.defineData(tracker);
        tracker.define(NICKNAME, class_2561.method_43473());
        tracker.define(NICKNAME_VISIBLE, true);
    }

    public static class_2940<class_2561> getNICKNAME() {
        return NICKNAME;
    }

    public static class_2940<Boolean> getNICKNAME_VISIBLE() {
        return NICKNAME_VISIBLE;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public Set<String> getAspects() {
        return pokemon.getAspects();
    }

    /**
     * In this stub this is a plain flag set through setBattling, while in Cobblemon it follows the
     * entity's synced battle id.
     */
    public boolean isBattling() {
        return battling;
    }

    public void setBattling(boolean battling) {
        this.battling = battling;
    }

    public PokemonClientDelegate getDelegate() {
        return delegate;
    }

    /** The riding data of the Pokémon's form. */
    public RidingProperties getRideProp() {
        return pokemon.getForm().getRiding();
    }
}
