// Stand-in for Cobblemon's Pokemon: one Pokémon's values (UUID, species, form, aspects, level, nickname, shiny,
// alpha, IVs, scale, persistent data, where it is). Aspects are the forced aspects plus "shiny" when shiny; the form
// follows the species and aspects unless set directly.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.activestate.InactivePokemonState;
import com.cobblemon.mod.common.pokemon.activestate.PokemonState;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_9129;

public class Pokemon {
    private UUID uuid = UUID.randomUUID();
    private Species species;
    private FormData form;
    private Set<String> forcedAspects = Set.of();
    private Set<String> aspects = Set.of();
    private int level = 1;
    private class_5250 nickname;
    private boolean shiny;
    private boolean isAlpha;
    private float scaleModifier = 1.0F;
    private final IVs ivs = new IVs();
    private final class_2487 persistentData = new class_2487();
    private PokemonState state = new InactivePokemonState();

    public Pokemon(Species species) {
        setSpecies(species);
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public Species getSpecies() {
        return species;
    }

    /** Changes the species; the form becomes the one the aspects pick in the new species. */
    public void setSpecies(Species species) {
        this.species = species;
        this.form = species.getForm(aspects);
    }

    public FormData getForm() {
        return form;
    }

    public void setForm(FormData form) {
        this.form = form;
    }

    public Set<String> getAspects() {
        return aspects;
    }

    public void setForcedAspects(Set<String> forcedAspects) {
        this.forcedAspects = Set.copyOf(forcedAspects);
        updateAspects();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public class_5250 getNickname() {
        return nickname;
    }

    public void setNickname(class_5250 nickname) {
        this.nickname = nickname;
    }

    /** The nickname when there is one, otherwise the species name; a fresh copy the caller may change. */
    public class_5250 getDisplayName(boolean showTitle) {
        return nickname != null ? nickname.method_27661() : species.getTranslatedName();
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
        updateAspects();
    }

    public void setAlpha(boolean alpha) {
        this.isAlpha = alpha;
    }

    public float getScaleModifier() {
        return scaleModifier;
    }

    public void setScaleModifier(float scaleModifier) {
        this.scaleModifier = scaleModifier;
    }

    /** The size the model is drawn at: the form's base scale times the scale modifier, times the alpha boost. */
    public float getEffectiveScale() {
        float alpha = this.isAlpha ? Cobblemon.INSTANCE.getConfig().getAlphaScaleModifier() : 1.0F;
        return form.getBaseScale() * scaleModifier * alpha;
    }

    public IVs getIvs() {
        return ivs;
    }

    public class_2487 getPersistentData() {
        return persistentData;
    }

    public PokemonState getState() {
        return state;
    }

    public void setState(PokemonState state) {
        this.state = state;
    }

    /**
     * Writes the Pokémon in the stand-in's wire format: UUID, species id, level (var-int), shiny (bool), nickname
     * (string, empty for none), forced aspects (var-int count, strings), the six IVs (var-ints, HP, Atk, Def, SpA,
     * SpD, Spe), scale modifier (float), alpha (bool), persistent data (SNBT string, empty for none).
     */
    public void saveToBuffer(class_9129 buf) {
        buf.method_10797(uuid).method_10812(species.getResourceIdentifier()).method_10804(level).method_52964(shiny);
        buf.method_10814(nickname == null ? "" : nickname.getString());
        buf.method_10804(forcedAspects.size());
        for (String aspect : forcedAspects) buf.method_10814(aspect);
        for (Stats stat : Stats.values()) buf.method_10804(ivs.getOrDefault(stat));
        buf.method_52941(scaleModifier).method_52964(isAlpha);
        buf.method_10814(persistentData.method_33133() ? "" : persistentData.toSnbt());
    }

    /** Reads a Pokémon written by saveToBuffer; its species must be loaded (see PokemonSpecies). */
    public static Pokemon loadFromBuffer(class_9129 buf) {
        UUID uuid = buf.method_10790();
        class_2960 speciesId = buf.method_10810();
        Species species = PokemonSpecies.getByIdentifier(speciesId);
        if (species == null) throw new IllegalArgumentException("unknown species " + speciesId);
        Pokemon pokemon = new Pokemon(species);
        pokemon.setUuid(uuid);
        pokemon.setLevel(buf.method_10816());
        pokemon.setShiny(buf.readBoolean());
        String nickname = buf.method_19772();
        if (!nickname.isEmpty()) pokemon.setNickname(class_2561.method_43470(nickname));
        int count = buf.method_10816();
        Set<String> aspects = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) aspects.add(buf.method_19772());
        pokemon.setForcedAspects(aspects);
        for (Stats stat : Stats.values()) pokemon.ivs.set(stat, buf.method_10816());
        pokemon.setScaleModifier(buf.readFloat());
        pokemon.setAlpha(buf.readBoolean());
        String data = buf.method_19772();
        if (!data.isEmpty()) {
            class_2487 read = class_2522.method_10718(data);
            for (String key : read.method_10541()) pokemon.persistentData.method_10566(key, read.method_10580(key));
        }
        return pokemon;
    }

    private void updateAspects() {
        Set<String> all = new LinkedHashSet<>(forcedAspects);
        if (shiny) all.add("shiny");
        this.aspects = Collections.unmodifiableSet(all);
        this.form = species.getForm(aspects);
    }

    @Override
    public String toString() {
        return "Pokemon[" + species + " " + form + " lv" + level + " " + uuid + "]";
    }
}
