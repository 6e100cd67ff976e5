package net.quarovo.apexintegration.modules.exoticpreview;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;

/**
 * Reads party Pokemon for the exotic preview: figuring out which catalog skin each one wears, which skins each has
 * unlocked, and when the party changed and needs a re-read.
 */
@Environment(EnvType.CLIENT)
public final class ExoticParty {

    /** Where one of a Pokemon's skins stands: worn, unlocked but unworn, or still locked away. */
    public enum State {EQUIPPED, UNLOCKED, LOCKED}

    /**
     * One skin of one species: the catalog category it sits in, the variant if it has one, and the concrete form. The
     * aspects it puts on are computed for whichever shiny state is asked for.
     */
    public record Skin(ExoticCatalog.Category category, @Nullable ExoticCatalog.Variant variant,
                       ExoticCatalog.Entry entry, ExoticCatalog.Form form) {
        public String id() {return ExoticCatalog.skinId(category, variant);}

        public String name() {return variant == null ? category.displayName : variant.displayName;}

        public int[] gradient() {return variant == null ? category.gradient : variant.gradient;}

        /**
         * Without a variant the category gradient doubles as the accent, the same fallback the
         * tooltip panel uses.
         */
        public int[] accent() {return variant == null ? category.gradient : variant.accent;}

        public Set<String> aspects(boolean shiny) {return form.aspects(shiny, variant);}

        /** The skin's variant, or {@code null} when the category has no variants. */
        public @Nullable ExoticCatalog.Variant variant() {return variant;}
    }

    private ExoticParty() {}

    /** The six party slots in order, with {@code null} where the slot is empty. */
    public static List<Pokemon> party() {
        // Copied into a new list so the padding never touches the storage's own list. Callers can
        // index slots 0 to 5; a longer list is kept as is.
        List<Pokemon> slots = new ArrayList<>(CobblemonClient.INSTANCE.getStorage().getParty().getSlots());
        while (slots.size() < 6) slots.add(null);
        return slots;
    }

    /** Every skin a Pokemon could wear for its species and current form, one per variant of each category. */
    public static List<Skin> skins(Pokemon pokemon) {
        List<Skin> skins = new ArrayList<>();
        String formName = pokemon.getForm().getName();
        for (ExoticCatalog.Category category : ExoticCatalog.categories()) {
            for (ExoticCatalog.Entry entry : category.entries) {
                // A Pokemon whose form name (compared ignoring case) is missing from the entry
                // gets no skin from that entry.
                if (!entry.species.getResourceIdentifier().equals(pokemon.getSpecies().getResourceIdentifier())) continue;
                ExoticCatalog.Form form = entry.forms.stream()
                        .filter(f -> f.name.equalsIgnoreCase(formName)).findFirst().orElse(null);
                if (form == null) continue;
                // A category with variants yields one skin per variant for the same form. For
                // example, three variants give three skins.
                if (category.variants.isEmpty()) skins.add(new Skin(category, null, entry, form));
                else for (ExoticCatalog.Variant variant : category.variants) {
                    skins.add(new Skin(category, variant, entry, form));
                }
            }
        }
        return skins;
    }

    private static Set<String> unlockedIds(Pokemon pokemon) {
        // Unlock ids are lowercased here, so they only match when skin.id() is lowercase as well.
        return pokemon.getPersistentData().method_10562("ExoticUnlocks")
                .method_10554("unlocked", 8).stream()
                .map(tag -> tag.method_10714().toLowerCase(Locale.ROOT))
                .collect(Collectors.toSet());
    }

    /** Whether the skin is what the Pokemon actually wears right now, straight off its synced aspects. */
    public static boolean worn(Pokemon pokemon, Skin skin) {
        Set<String> aspects = pokemon.getAspects();
        // A variant skin needs both the category aspect and its own variant aspect. The category
        // aspect alone wears none of that category's variants.
        return aspects.contains("exotic-" + skin.category().id)
                && (skin.variant() == null || aspects.contains(skin.variant().aspect));
    }

    /** The skin this Pokemon currently wears, or {@code null} when it wears none from the catalog. */
    public static @Nullable Skin worn(Pokemon pokemon) {
        // If several skins match, the first in catalog order wins.
        for (Skin skin : skins(pokemon)) if (worn(pokemon, skin)) return skin;
        return null;
    }

    public static State state(Pokemon pokemon, Skin skin) {
        // Wearing a skin counts as EQUIPPED even when the unlock list doesn't name it.
        if (worn(pokemon, skin)) return State.EQUIPPED;
        return unlockedIds(pokemon).contains(skin.id()) ? State.UNLOCKED : State.LOCKED;
    }

    /**
     * Counts every skin that isn't LOCKED, so a worn but unlisted skin is included.
     */
    public static int unlockedCount(Pokemon pokemon) {
        return (int) skins(pokemon).stream()
                .filter(skin -> state(pokemon, skin) != State.LOCKED).count();
    }

    /** A stamp over the party's skin state; it changes when any slot's Pokemon, aspects or unlocks change. */
    public static int version() {
        int hash = 1;
        for (Pokemon pokemon : party()) {
            // Mixing is order sensitive, so swapping two slots changes the stamp. An empty slot
            // adds 0. An all-empty party gives 31^6 = 887503681.
            hash = 31 * hash + (pokemon == null ? 0
                    : Objects.hash(pokemon.getUuid(), pokemon.getAspects(), unlockedIds(pokemon)));
        }
        return hash;
    }
}
