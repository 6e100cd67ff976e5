package net.quarovo.apexintegration.modules.exoticpreview;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.gui.ProfileTransformType;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_630;
import net.quarovo.apexintegration.ServerIntegrationMod;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders Pokémon models in the exotic-catalogue window through
 * {@link PokemonGuiUtilsKt#drawProfilePokemon}, scaled to fit their slot by the measured
 * silhouette (see {@link #fitScale}).
 */
@Environment(EnvType.CLIENT)
public class ExoticModelRenderer {

    /** Top of the fallback bounds, in draw units. */
    public static final float MODEL_TOP = 5f;

    /** Reference model height in draw units; caps the fit scale (see {@link #fitScale}). */
    public static final float MODEL_HEIGHT = 33f;

    /** Default yaw. */
    public static final float DEFAULT_YAW = 325f;
    /** Default pitch (drawn from slightly above). */
    public static final float DEFAULT_PITCH = 13f;

    /** Half width of the fallback bounds. */
    private static final float MODEL_HALF_WIDTH = 16.5f;

    /** Scale passed to {@code drawProfilePokemon}, also applied to the measured bounds. */
    private static final float DRAW_SCALE = 20f;

    /** A model's extent in draw units at the default angle, used by {@link #fitScale}. */
    public static final class Bounds {
        public final float left;
        public final float top;
        public final float right;
        public final float bottom;
        /** Midpoint of the model box, scaled to draw units. */
        final Vector3f middle;

        Bounds(float left, float top, float right, float bottom, Vector3f middle) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.middle = middle;
        }

        public float width() {
            return right - left;
        }

        public float height() {
            return bottom - top;
        }

        public float centerX() {
            return (left + right) / 2f;
        }

        public float centerY() {
            return (top + bottom) / 2f;
        }
    }

    /** Bounds used when a model cannot be measured or is empty. */
    private static final Bounds FALLBACK_BOUNDS = new Bounds(
            -MODEL_HALF_WIDTH,
            MODEL_TOP,
            MODEL_HALF_WIDTH,
            MODEL_TOP + MODEL_HEIGHT,
            new Vector3f());

    /**
     * One cached model: a {@code RenderablePokemon} with its own {@link FloatingState} and
     * measured bounds.
     */
    public static final class Slot {
        public final RenderablePokemon pokemon;
        public final FloatingState state = new FloatingState();
        /** The texture fell back to a less specific one; see {@link #isTextureMissing}. */
        public final boolean textureMissing;
        /** Measured once at creation (see {@link #measure}). */
        public final Bounds bounds;

        /** Rendering once threw; it is not retried. */
        public boolean broken;

        /** Where the animation clock stands, in ticks (see {@link #elapsedTicks}). */
        private float clock;

        Slot(RenderablePokemon pokemon, boolean textureMissing, Set<String> aspects) {
            this.pokemon = pokemon;
            this.textureMissing = textureMissing;
            state.setCurrentAspects(aspects);

            // Started from the shared clock and truncated to whole ticks. clock holds the same
            // value, so the first render's delta includes the fraction.
            int age = (int) elapsedTicks();
            state.updateAge(age);
            this.clock = age;

            // Runs after the aspects are set, since measure reads them from state.
            this.bounds = measure(pokemon.getSpecies().getResourceIdentifier(), state);
        }
    }

    private static final int CACHE_SIZE = 64;

    /**
     * An LRU cache of slots keyed by species id and sorted aspect set, capped at
     * {@link #CACHE_SIZE} entries.
     */
    private static final Map<String, Slot> CACHE = new LinkedHashMap<>(CACHE_SIZE, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Slot> eldest) {
            // Access order (the true flag) makes lookups count as use. Inserting the 65th slot
            // evicts the one used longest ago.
            return size() > CACHE_SIZE;
        }
    };

    /**
     * Whether the shiny appearance has its own texture, per species and aspect set.
     */
    private static final Map<String, Boolean> SHINY_CACHE = new LinkedHashMap<>(CACHE_SIZE, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            // Same LRU rule as CACHE.
            return size() > CACHE_SIZE;
        }
    };

    private ExoticModelRenderer() {}

    /**
     * @param shiny   whether the shiny aspect is included
     * @param variant variant whose aspect is added; {@code null} for the plain category
     */
    public static Slot slot(ExoticCatalog.Entry entry, ExoticCatalog.Form form, boolean shiny,
                            @Nullable ExoticCatalog.Variant variant) {
        Set<String> aspects = form.aspects(shiny, variant);
        // Keyed only by species and aspects. Shiny and variant matter only to the textureMissing
        // check when the slot is first made. A slot created earlier through the species overload
        // is returned here with textureMissing false.
        return CACHE.computeIfAbsent(
                key(entry.species.getResourceIdentifier(), aspects),
                ignored -> create(entry, aspects, shiny, variant));
    }

    /**
     * A slot for any species and aspect set, sharing the cache with catalogue slots.
     */
    public static Slot slot(Species species, Set<String> aspects) {
        // Makes no texture check, so slots created here always have textureMissing false.
        return CACHE.computeIfAbsent(
                key(species.getResourceIdentifier(), aspects),
                ignored -> new Slot(new RenderablePokemon(species, aspects, class_1799.field_8037), false, aspects));
    }

    /**
     * Whether the shiny version resolves to a different texture than the normal one.
     */
    public static boolean hasShinyTexture(ExoticCatalog.Entry entry, ExoticCatalog.Form form,
                                          @Nullable ExoticCatalog.Variant variant) {
        Set<String> shinyAspects = form.aspects(true, variant);
        return SHINY_CACHE.computeIfAbsent(key(entry.species.getResourceIdentifier(), shinyAspects),
                ignored -> {
                    class_2960 species = entry.species.getResourceIdentifier();
                    class_2960 shiny = resolveTexture(species, shinyAspects);
                    // A failed lookup counts as having its own shiny texture.
                    return shiny == null || !shiny.equals(resolveTexture(species, form.aspects(false, variant)));
                });
    }

    /**
     * Any throwable, errors included, becomes null.
     */
    private static class_2960 resolveTexture(class_2960 species, Set<String> aspects) {
        try {
            FloatingState probe = new FloatingState();
            probe.setCurrentAspects(aspects);
            return VaryingModelRepository.INSTANCE.getTexture(species, probe);
        } catch (Throwable thrown) {
            return null; // lookup failed; callers decide what that means
        }
    }

    private static String key(class_2960 speciesId, Set<String> aspects) {
        // Sorted so that equal sets in any order share a key. Species "mod:foo" with {shiny,
        // exotic-a} gives "mod:foo|exotic-a,shiny".
        return speciesId + "|" + String.join(",", new TreeSet<>(aspects));
    }

    private static Slot create(ExoticCatalog.Entry entry, Set<String> aspects, boolean shiny,
                               @Nullable ExoticCatalog.Variant variant) {
        boolean textureMissing = isTextureMissing(entry, aspects, shiny, variant);
        if (textureMissing) {
            ServerIntegrationMod.getLogger().debug(
                    "[HUBCRAFT] No exotic texture resolved for {} with aspects {}",
                    entry.species.getResourceIdentifier(), aspects);
        }
        return new Slot(new RenderablePokemon(entry.species, aspects, class_1799.field_8037), textureMissing, aspects);
    }

    /**
     * Whether the texture for these aspects is the same as without the exotic and variant
     * aspects, or, for a shiny slot, the same as without {@code shiny}.
     */
    private static boolean isTextureMissing(ExoticCatalog.Entry entry, Set<String> aspects, boolean shiny,
                                            @Nullable ExoticCatalog.Variant variant) {
        class_2960 species = entry.species.getResourceIdentifier();
        class_2960 resolved = resolveTexture(species, aspects);
        // null means the lookup threw.
        if (resolved == null) return false; // a failed lookup is no proof either way

        // Drop the exotic aspects and the variant aspect and compare.
        Set<String> baseAspects = aspects.stream()
                .filter(aspect -> !aspect.startsWith("exotic-")
                        && (variant == null || !aspect.equals(variant.aspect)))
                .collect(Collectors.toSet());
        // Dropping every "exotic-" aspect and the variant aspect gives the plain look. If the
        // texture does not change, this set has no texture of its own.
        if (resolved.equals(resolveTexture(species, baseAspects))) return true;

        // For a shiny slot, a texture equal to the non-shiny one means the shiny texture is
        // absent.
        if (shiny) {
            Set<String> unshinyAspects = aspects.stream()
                    .filter(aspect -> !aspect.equals("shiny"))
                    .collect(Collectors.toSet());
            return resolved.equals(resolveTexture(species, unshinyAspects));
        }
        return false;
    }

    /**
     * Measures the model's bounding box in its profile pose, rotated to the default angle and
     * scaled to draw units.
     */
    private static Bounds measure(class_2960 speciesId, FloatingState state) {
        try {
            // A throw here, before posing, ends in the outer catch and the fallback bounds.
            PosableModel model = VaryingModelRepository.INSTANCE.getPoser(speciesId, state);
            try {
                // A separate state is posed, so the slot's own state, which render animates, is
                // left untouched.
                FloatingState probe = new FloatingState();
                probe.setCurrentAspects(state.getCurrentAspects());
                RenderContext context = new RenderContext();
                context.put(RenderContext.Companion.getSCALE(),
                        PokemonSpecies.getByIdentifier(speciesId).getForm(probe.getCurrentAspects()).getBaseScale());
                context.put(RenderContext.Companion.getSPECIES(), speciesId);
                context.put(RenderContext.Companion.getASPECTS(), probe.getCurrentAspects());
                context.put(RenderContext.Companion.getRENDER_STATE(), RenderContext.RenderState.PROFILE);
                context.put(RenderContext.Companion.getPOSABLE_STATE(), probe);
                context.put(RenderContext.Companion.getDO_QUIRKS(), false);
                model.setContext(context);
                probe.setCurrentModel(model);
                probe.setPoseToFirstSuitable(PoseType.PROFILE);
                // Posed at time zero with no entity, so the bounds don't depend on when the slot
                // was made.
                model.applyAnimations(null, probe, 0f, 0f, 0f, 0f, 0f);
            } catch (Throwable ignored) {
                // Posing failed; measure the default pose instead.
                model.setDefault();
            }

            // Every cube corner is transformed with its own pose matrix.
            float[] local = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                    -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            ((class_630) (Object) model.getRootPart()).method_35745(new class_4587(), (pose, path, index, cube) -> {
                Matrix4f matrix = pose.method_23761();
                for (int corner = 0; corner < 8; corner++) {
                    // Bits 0, 1 and 2 of corner pick min or max on x, y and z, visiting all eight
                    // corners of the cube.
                    extend(local, matrix.transformPosition(new Vector3f(
                            ((corner & 1) == 0 ? cube.field_3645 : cube.field_3648) / 16f,
                            ((corner & 2) == 0 ? cube.field_3644 : cube.field_3647) / 16f,
                            ((corner & 4) == 0 ? cube.field_3643 : cube.field_3646) / 16f)));
                }
            });
            // No cube was visited, so min stayed above max.
            if (local[0] > local[3]) return FALLBACK_BOUNDS; // empty model

            // Rotate the box corners to the default angle.
            Quaternionf camera = camera(DEFAULT_YAW, DEFAULT_PITCH);
            float[] rotated = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                    -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            // Rotates the eight corners of the axis-aligned local box rather than every cube
            // corner. The result can be larger than the rotated model, never smaller.
            for (int corner = 0; corner < 8; corner++) {
                extend(rotated, camera.transform(new Vector3f(
                        (corner & 1) == 0 ? local[0] : local[3],
                        (corner & 2) == 0 ? local[1] : local[4],
                        (corner & 4) == 0 ? local[2] : local[5])));
            }

            float profileScale = model.getProfileScale();
            class_243 translation = model.getProfileTranslation();
            // Vertical offset of the profile translation plus 1.5 scaled units.
            float lift = (float) translation.field_1351 + 1.5f * profileScale;

            // x is offset by the profile translation and y by the lift, then both are scaled by
            // DRAW_SCALE to match the draw call. The midpoint stays unrotated and untranslated,
            // because render rotates it itself.
            return new Bounds(
                    DRAW_SCALE * ((float) translation.field_1352 + profileScale * rotated[0]),
                    DRAW_SCALE * (lift + profileScale * rotated[1]),
                    DRAW_SCALE * ((float) translation.field_1352 + profileScale * rotated[3]),
                    DRAW_SCALE * (lift + profileScale * rotated[4]),
                    new Vector3f((local[0] + local[3]) / 2f, (local[1] + local[4]) / 2f, (local[2] + local[5]) / 2f)
                            .mul(DRAW_SCALE * profileScale));
        } catch (Throwable thrown) {
            ServerIntegrationMod.getLogger().debug(
                    "[HUBCRAFT] Could not measure the model of {} with aspects {}",
                    speciesId, state.getCurrentAspects(), thrown);
            return FALLBACK_BOUNDS;
        }
    }

    /** Rotation for the given yaw and pitch in degrees. */
    private static Quaternionf camera(float yaw, float pitch) {
        // With this composition, a transformed vector gets the yaw first, then the pitch.
        return new Quaternionf().rotateX((float) Math.toRadians(pitch)).rotateY((float) Math.toRadians(yaw));
    }

    private static void extend(float[] box, Vector3f point) {
        box[0] = Math.min(box[0], point.x);
        box[1] = Math.min(box[1], point.y);
        box[2] = Math.min(box[2], point.z);
        box[3] = Math.max(box[3], point.x);
        box[4] = Math.max(box[4], point.y);
        box[5] = Math.max(box[5], point.z);
    }

    /**
     * The scale that fits the slot's measured bounds into the box, capped by the scale of a
     * model of {@link #MODEL_HEIGHT}.
     */
    public static float fitScale(Slot slot, float boxWidth, float boxHeight, float fraction) {
        // The cap keeps small models from being enlarged past a model of MODEL_HEIGHT. A 60 by 60
        // box at fraction 0.8 gives calibrated = 48 / 33 ≈ 1.45. Bounds of 10 by 66 give fit =
        // min(4.8, 0.73) = 0.73. Bounds of 10 by 10 give 4.8, capped to 1.45. A zero width or
        // height makes that term infinite, and min discards it.
        float calibrated = boxHeight * fraction / MODEL_HEIGHT;
        float fit = Math.min(boxWidth * fraction / slot.bounds.width(), boxHeight * fraction / slot.bounds.height());
        return Math.min(calibrated, fit);
    }

    /**
     * A fixed epoch keeps the tick count small enough for float precision.
     */
    private static final long EPOCH = class_156.method_658();

    private static float elapsedTicks() {
        return (class_156.method_658() - EPOCH) / 50f;
    }

    public static void render(class_332 graphics, Slot slot,
                              float centerX, float boxTop, float boxHeight, float scale,
                              float yaw, float pitch, float z) {
        render(graphics, slot, centerX, boxTop, boxHeight, scale, yaw, pitch, z, true);
    }

    /**
     * @param animated whether the animation clock advances; when false it is only resynced.
     */
    public static void render(class_332 graphics, Slot slot,
                              float centerX, float boxTop, float boxHeight, float scale,
                              float yaw, float pitch, float z, boolean animated) {
        // A slot that threw once draws nothing until the cache is cleared.
        if (slot.broken) return;

        // Animated, the delta is the ticks since the last frame, never negative, and the clock
        // advances by exactly that. Not animated, the delta is zero and the clock jumps to now, so
        // resuming does not replay the paused time at once.
        float partialTicks = animated ? Math.max(0f, elapsedTicks() - slot.clock) : 0f;
        slot.clock = animated ? slot.clock + partialTicks : elapsedTicks();

        // How far the model's midpoint moves when rotated away from the default angle.
        Vector3f origin = new Vector3f(slot.bounds.middle);
        // Bounds were measured at the default angle. At any other angle the midpoint moves by this
        // much, which the origin below cancels. At the default angle it is zero.
        Vector3f displacement = camera(yaw, pitch).transform(new Vector3f(origin))
                .sub(camera(DEFAULT_YAW, DEFAULT_PITCH).transform(new Vector3f(origin)));

        // Place the model's centre at the box centre.
        float originX = centerX - (slot.bounds.centerX() + displacement.x) * scale;
        // A bounds centre of (2, 4) at scale 1.5 puts the origin 3 left of centerX and 6 above the
        // box middle.
        float originY = boxTop + boxHeight / 2f - (slot.bounds.centerY() + displacement.y) * scale;

        class_4587 matrices = graphics.method_51448();
        // Pushed here and popped in finally, so the stack stays balanced even when drawing throws.
        matrices.method_22903();
        matrices.method_46416(originX, originY, z);
        matrices.method_22905(scale, scale, scale);
        Quaternionf rotation = camera(yaw, pitch);

        try {
            // DRAW_SCALE must match the value measure used, or the bounds no longer describe the
            // drawn model.
            PokemonGuiUtilsKt.drawProfilePokemon(slot.pokemon, matrices, rotation,
                    PoseType.PROFILE, slot.state, partialTicks, DRAW_SCALE,
                    ProfileTransformType.PROFILE, false, 1f, 1f, 1f, 1f, 0f, 0f, 13);
        } catch (Throwable thrown) {
            // The slot is not retried.
            slot.broken = true;
            class_308.method_24211();
            ServerIntegrationMod.getLogger().warn(
                    "[HUBCRAFT] Failed to render exotic preview model for {} {}",
                    slot.pokemon.getSpecies().getResourceIdentifier(), slot.pokemon.getAspects(), thrown);
        } finally {
            matrices.method_22909();
        }
    }

    public static void clear() {
        // Also forgets broken slots, so the next request builds fresh slots that are tried again.
        CACHE.clear();
        SHINY_CACHE.clear();
    }
}
