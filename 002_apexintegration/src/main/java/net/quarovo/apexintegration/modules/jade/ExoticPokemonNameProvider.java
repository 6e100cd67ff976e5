/*
 * Replaces Jade's core object name for a Pokémon entity that has an "exotic-" aspect whose suffix
 * resolves to an ExoticCatalog category. Within that category, the first variant whose own aspect
 * is also on the entity supplies the skin name and the gradient stops. The text is the skin name
 * followed by pokeName's result, in bold. Entities without a resolvable exotic aspect keep Jade's
 * usual name.
 */
package net.quarovo.apexintegration.modules.jade;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8828;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticStyle;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.JadeIds;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade tooltip name for exotic Pokémon: the skin's name followed by the
 * Pokémon's name, drawn in bold with the category's gradient.
 */
public class ExoticPokemonNameProvider implements IEntityComponentProvider {

    private static final class_2960 UID =
            class_2960.method_60655("ggplaysintegration", "exotic_pokemon_name");

    @Override
    public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
        // Entities other than PokemonEntity leave the tooltip unchanged.
        if (!(accessor.getEntity() instanceof PokemonEntity entity)) {
            return;
        }

        Set<String> aspects = entity.getAspects();
        // The first exotic aspect that resolves wins, so with several such aspects the choice
        // follows the set's iteration order.
        for (String aspect : aspects) {
            if (!aspect.startsWith("exotic-")) {
                continue;
            }
            // The 7-character prefix is stripped to get the category key. An unknown key moves on
            // to the next aspect instead of stopping.
            ExoticCatalog.Category category = ExoticCatalog.category(aspect.substring("exotic-".length())).orElse(null);
            if (category == null) {
                continue;
            }
            // Variants are tried in the category's list order, and the first one whose aspect the
            // entity carries is used.
            ExoticCatalog.Variant variant = category.variants.stream()
                    .filter(v -> aspects.contains(v.aspect))
                    .findFirst()
                    .orElse(null);
            // Without a matching variant, the category's name is shown.
            String skinName = variant == null ? category.displayName : variant.displayName;
            class_2561 title = ExoticStyle.gradient(
                            skinName + " " + pokeName(entity),
                            ExoticStyle.nameStops(category, variant))
                    .method_27692(class_124.field_1067);
            // Only the core name line is replaced, and the loop returns right after, so at most
            // one replacement happens.
            tooltip.replace(JadeIds.CORE_OBJECT_NAME, title);
            return;
        }
    }

    // The visible nickname with formatting stripped, otherwise the species name
    private static String pokeName(PokemonEntity entity) {
        class_2561 nickname = entity.method_5841().method_12789(PokemonEntity.getNICKNAME());
        // The nickname is used only when the visible flag is true and its content is not the
        // class_8828.field_46625 instance, an identity check. It is then passed through
        // class_124.method_539 to strip formatting. Otherwise the translated species name is used.
        if (entity.method_5841().method_12789(PokemonEntity.getNICKNAME_VISIBLE())
                && nickname.method_10851() != class_8828.field_46625) {
            return class_124.method_539(nickname.getString());
        }
        return entity.getPokemon().getSpecies().getTranslatedName().getString();
    }

    public class_2960 getUid() {
        return UID;
    }
}
