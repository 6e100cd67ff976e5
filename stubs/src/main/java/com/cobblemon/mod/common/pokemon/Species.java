// Stand-in for Cobblemon's Species: a species' id, name, dex number, labels, standard form and other forms.
// Species are made by PokemonSpecies from the host's JSON files.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public final class Species {
    private final class_2960 resourceIdentifier;
    private final String name;
    private final int nationalPokedexNumber;
    private final boolean implemented;
    private final Set<String> labels;
    private final FormData standardForm;
    private final List<FormData> forms;

    public Species(class_2960 resourceIdentifier, String name, int nationalPokedexNumber, boolean implemented,
                   Set<String> labels, FormData standardForm, List<FormData> forms) {
        this.resourceIdentifier = resourceIdentifier;
        this.name = name;
        this.nationalPokedexNumber = nationalPokedexNumber;
        this.implemented = implemented;
        this.labels = Set.copyOf(labels);
        this.standardForm = standardForm;
        this.forms = List.copyOf(forms);
    }

    public class_2960 getResourceIdentifier() {
        return resourceIdentifier;
    }

    public String getName() {
        return name;
    }

    public int getNationalPokedexNumber() {
        return nationalPokedexNumber;
    }

    public boolean getImplemented() {
        return implemented;
    }

    public Set<String> getLabels() {
        return labels;
    }

    /** The lang entry of the name; the name from the species file shows when the lang has no entry. */
    public class_5250 getTranslatedName() {
        return class_2561.method_48321("cobblemon.species." + showdownId() + ".name", name);
    }

    /** The name in lower case with everything but letters and digits removed, e.g. "mrmime". */
    public String showdownId() {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    public FormData getStandardForm() {
        return standardForm;
    }

    /** The forms besides the standard one, in file order. */
    public List<FormData> getForms() {
        return forms;
    }

    public ElementalType getPrimaryType() {
        return standardForm.getPrimaryType();
    }

    public ElementalType getSecondaryType() {
        return standardForm.getSecondaryType();
    }

    /** The last form whose aspects are all among the given ones; the standard form when none is. */
    public FormData getForm(Set<String> aspects) {
        FormData found = standardForm;
        for (FormData form : forms) {
            if (!form.getAspects().isEmpty() && aspects.containsAll(form.getAspects())) found = form;
        }
        return found;
    }

    @Override
    public String toString() {
        return resourceIdentifier.toString();
    }
}
