/*
 * Loads tera data from client resource files on every resource reload and answers lookups against
 * it. init registers a reload listener that reads each .json under tera/aspects into one
 * aspect-to-type map, and each .json under tera/sizes into a pokemon → form → key → Placement
 * table. Both maps are built locally and then swapped into the static fields together at the end,
 * so readers see either the old data or the new data as a whole. teraAspect, typeOf and placement
 * only read those fields, so they find nothing before the first reload. TeraRenderer builds one
 * shader and one crystal program per entry of TYPES.
 */
package net.quarovo.apexintegration.modules.tera;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.quarovo.apexintegration.ServerIntegrationMod;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class TeraClient {
    public static final String NAMESPACE = "apexintegration";
    public static final String PLAY_ASPECT = "play_tera";
    public static final String CRYSTAL_KEY = "tera_crystal";

    /**
     * Nineteen type names; TeraRenderer turns each one into a program id such as
     * "tera_crystal_fire" and uses it as the key under which the built shader is stored.
     */
    public static final List<String> TYPES = List.of(
        "normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
        "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy", "stellar"
    );

    /**
     * Expects an object whose "aspects" field maps aspect names to type names;
     * fieldOf(...).codec() makes that single field the codec for the whole file.
     */
    private static final Codec<Map<String, String>> ASPECTS_CODEC =
        Codec.unboundedMap(Codec.STRING, Codec.STRING).fieldOf("aspects").codec();
    /**
     * A sizes file names one pokemon (matched against the species id path) and a "size_config" map
     * of form name to placement key to Placement.
     */
    private static final Codec<Sizes> SIZES_CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.STRING.fieldOf("pokemon").forGetter(Sizes::pokemon),
        Codec.unboundedMap(Codec.STRING, Codec.unboundedMap(Codec.STRING, Placement.CODEC))
            .fieldOf("size_config").forGetter(Sizes::forms)
    ).apply(instance, Sizes::new));

    /**
     * Start as empty immutable maps, so lookups return null until a reload has run; a reload
     * replaces them and never changes them in place.
     */
    private static Map<String, String> aspectTypes = Map.of();
    private static Map<String, Map<String, Map<String, Placement>>> placements = Map.of();

    private TeraClient() {}

    public static void init() {
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return class_2960.method_60655(NAMESPACE, "tera");
            }

            @Override
            public void method_14491(class_3300 manager) {
                Map<String, String> types = new HashMap<>();
                // If two files map the same aspect, the one read later in the manager's iteration
                // order wins through putAll.
                for (Map.Entry<class_2960, class_3298> file : manager.method_14488("tera/aspects", path -> path.method_12832().endsWith(".json")).entrySet()) {
                    try (Reader reader = file.getValue().method_43039()) {
                        types.putAll(ASPECTS_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader)).getOrThrow());
                    } catch (Exception e) {
                        ServerIntegrationMod.getLogger().error("[GGPLAYS] Failed to load tera aspects " + file.getKey(), e);
                    }
                }

                Map<String, Map<String, Map<String, Placement>>> sizes = new HashMap<>();
                for (Map.Entry<class_2960, class_3298> file : manager.method_14488("tera/sizes", path -> path.method_12832().endsWith(".json")).entrySet()) {
                    try (Reader reader = file.getValue().method_43039()) {
                        Sizes parsed = SIZES_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader)).getOrThrow();
                        // Several files for the same pokemon merge: forms and keys are combined,
                        // and a key that repeats is taken from the later file.
                        Map<String, Map<String, Placement>> forms = sizes.computeIfAbsent(parsed.pokemon(), k -> new HashMap<>());
                        parsed.forms().forEach((form, keys) -> forms.computeIfAbsent(form, k -> new HashMap<>()).putAll(keys));
                    } catch (Exception e) {
                        ServerIntegrationMod.getLogger().error("[GGPLAYS] Failed to load tera sizes " + file.getKey(), e);
                    }
                }

                // Assigning only after both loops keeps readers from ever seeing a half-filled
                // map.
                aspectTypes = types;
                placements = sizes;
            }
        });
    }

    @Nullable
    public static String teraAspect(Set<String> aspects) {
        // Returns the first match in the set's iteration order, so if several aspects are known,
        // which one wins depends on that order.
        for (String aspect : aspects) {
            if (aspectTypes.containsKey(aspect)) {
                return aspect;
            }
        }
        return null;
    }

    /**
     * Returns null for an aspect that is not in the loaded map; callers pass in values that
     * teraAspect has already found there.
     */
    public static String typeOf(String teraAspect) {
        return aspectTypes.get(teraAspect);
    }

    @Nullable
    public static Placement placement(Pokemon pokemon, String key) {
        // The lookup goes species id path, then form name, then key, and returns null as soon as
        // any level is missing.
        Map<String, Map<String, Placement>> forms = placements.get(pokemon.getSpecies().getResourceIdentifier().method_12832());
        if (forms == null) {
            return null;
        }
        Map<String, Placement> keys = forms.get(pokemon.getForm().getName());
        return keys == null ? null : keys.get(key);
    }

    /**
     * When scale or translate is left out of the file, it defaults to (1,1,1) or (0,0,0); the
     * renderer reads entries 0 to 2 of each list.
     */
    public record Placement(List<Float> scale, List<Float> translate) {
        static final Codec<Placement> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.listOf().optionalFieldOf("scale", List.of(1.0f, 1.0f, 1.0f)).forGetter(Placement::scale),
            Codec.FLOAT.listOf().optionalFieldOf("translate", List.of(0.0f, 0.0f, 0.0f)).forGetter(Placement::translate)
        ).apply(instance, Placement::new));
    }

    private record Sizes(String pokemon, Map<String, Map<String, Placement>> forms) {}
}
