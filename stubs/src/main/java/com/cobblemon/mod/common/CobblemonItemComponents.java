// Stand-in for Cobblemon's CobblemonItemComponents: the item component types Cobblemon adds.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.item.components.PokemonItemComponent;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9331;

import org.joml.Vector4f;

public final class CobblemonItemComponents {
    /** Species id, aspect count and aspects, then whether a tint follows and its four floats. */
    private static final class_9139<class_9129, PokemonItemComponent> POKEMON_ITEM_CODEC = class_9139.method_56437(
            (class_9129 buf, PokemonItemComponent item) -> {
                buf.method_10812(item.getSpecies());
                buf.method_10804(item.getAspects().size());
                for (String aspect : item.getAspects()) buf.method_10814(aspect);
                Vector4f tint = item.getTint();
                buf.method_52964(tint != null);
                if (tint != null) {
                    buf.method_52941(tint.x).method_52941(tint.y).method_52941(tint.z).method_52941(tint.w);
                }
            },
            buf -> {
                class_2960 species = buf.method_10810();
                int count = buf.method_10816();
                Set<String> aspects = new LinkedHashSet<>();
                for (int i = 0; i < count; i++) aspects.add(buf.method_19772());
                Vector4f tint = buf.readBoolean()
                        ? new Vector4f(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()) : null;
                return new PokemonItemComponent(species, aspects, tint);
            });

    public static final class_9331<PokemonItemComponent> POKEMON_ITEM =
            new class_9331<>(class_2960.method_60655("cobblemon", "pokemon_item"), POKEMON_ITEM_CODEC);

    private CobblemonItemComponents() {
    }
}
