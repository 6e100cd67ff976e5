/*
 * Replaces Jade's name line for a Pokémon that carries an "exotic-" aspect with a bold gradient
 * title. The title comes from the ExoticCatalog category and, when one matches, its variant. The
 * text is the skin name followed by the visible nickname or, failing that, the translated species
 * name. Gradient stops come from ExoticStyle.nameStops.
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

public class ExoticPokemonNameProvider implements IEntityComponentProvider {

    private static final class_2960 UID = class_2960.method_60655("ggplaysintegration", "exotic_pokemon_name");

    @Override
    public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
        if (!(accessor.getEntity() instanceof PokemonEntity entity)) return;
        Set<String> aspects = entity.getAspects();
        // Only the first aspect, in the set's iteration order, that names a known category is
        // used. The method returns after replacing the line, so any later exotic aspects are
        // ignored.
        for (String aspect : aspects) {
            if (!aspect.startsWith("exotic-")) continue;
            ExoticCatalog.Category category = ExoticCatalog.category(aspect.substring("exotic-".length()))
                    .orElse(null);
            if (category == null) continue;
            // A variant counts only if the entity also carries that variant's aspect. With none,
            // the category's display name is used as the skin name.
            ExoticCatalog.Variant variant = category.variants.stream()
                    .filter(v -> aspects.contains(v.aspect))
                    .findFirst()
                    .orElse(null);
            String skinName = variant == null ? category.displayName : variant.displayName;
            class_2561 title = ExoticStyle.gradient(skinName + " " + pokeName(entity),
                            ExoticStyle.nameStops(category, variant))
                    .method_27692(class_124.field_1067);
            tooltip.replace(JadeIds.CORE_OBJECT_NAME, title);
            return;
        }
    }

    private static String pokeName(PokemonEntity entity) {
        class_2561 nickname = entity.method_5841().method_12789(PokemonEntity.getNICKNAME());
        Boolean shown = entity.method_5841().method_12789(PokemonEntity.getNICKNAME_VISIBLE());
        // The nickname is used only when it is flagged visible and its content is not
        // class_8828.field_46625. Its string is passed through method_539 before being returned.
        if (shown && nickname.method_10851() != class_8828.field_46625)
            return class_124.method_539(nickname.getString());
        return entity.getPokemon().getSpecies().getTranslatedName().getString();
    }

    @Override
    public class_2960 getUid() {
        return UID;
    }
}
