/*
 * Draws tera effects on the client, but only for Pokémon that are battling. bodyRenderType swaps
 * the body onto a per-type crystal render type. renderAttachments plays a one-shot crystal
 * transformation while the play aspect is present, then draws a crown at the head locator.
 * tickParticle keeps particle storms alive near the player. registerShaders fills SHADERS through
 * callbacks, and render types fetch their shader from it only when they draw. Crystal and crown
 * share CONTEXT and renderModel; each crystal playback has its own state and clock, while all
 * crowns share one of each.
 */
package net.quarovo.apexintegration.modules.tera;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository;
import com.cobblemon.mod.common.client.particle.ParticleStorm;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationRepository;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.datafixers.util.Pair;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import kotlin.Unit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;
import net.minecraft.class_5912;
import net.minecraft.class_5944;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.quarovo.apexintegration.ServerIntegrationMod;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class TeraRenderer {
    /**
     * Uses the same key as CRYSTAL_KEY, so a sizes entry under "tera_crystal" positions this
     * model.
     */
    private static final class_2960 CRYSTAL =
        class_2960.method_60655(TeraClient.NAMESPACE, TeraClient.CRYSTAL_KEY);
    private static final class_2960 CROWN =
        class_2960.method_60655(TeraClient.NAMESPACE, "tera_hat");
    private static final String CRYSTAL_ANIMATION_GROUP = "apex_tera_crystal";
    /**
     * Matched against the species name; this species gets neither the crystal body nor the crown.
     */
    private static final String TERAPAGOS = "Terapagos";
    /**
     * Three seconds between the end of one crystal playback and the start of the next, for as long
     * as the play aspect stays.
     */
    private static final long REPLAY_DELAY_NANOS = 3_000_000_000L;
    /**
     * The crown starts drawing this long before the crystal ends; for example, with a 2.0 s
     * animation the handoff comes at 1.7 s.
     */
    private static final double CROWN_LEAD_SECONDS = 0.3D;
    /**
     * A glitter is kept for at least 2000 ms even after all of its storms have stopped.
     */
    private static final long PARTICLE_INTERVAL_MILLIS = 2_000L;
    private static final String TREYNAMI_NAMESPACE = "cobblemon";

    /**
     * Keyed by type name and filled by the consumers that registerShaders adds.
     */
    private static final Map<String, class_5944> SHADERS = new HashMap<>();
    /**
     * Keyed by "type|texture"; entries are added for each new pair and never removed.
     */
    private static final Map<String, class_1921> RENDER_TYPES = new HashMap<>();
    // Per-entity crystal playback; weak keys let entities that are gone drop out.
    private static final Map<PokemonEntity, Transformation> TRANSFORMATIONS = new WeakHashMap<>();
    /**
     * One context is reused for every model draw; the static block sets the world render state and
     * quirks once, and renderModel fills in the per-draw keys.
     */
    private static final RenderContext CONTEXT = new RenderContext();
    /**
     * All crowns share this clock and state, so they animate in step; renderCrown sets the aspects
     * again before each draw.
     */
    private static final Clock CROWN_CLOCK = new Clock();
    private static final TeraModelState CROWN_STATE = new TeraModelState();
    /**
     * Makes sure the missing-animation warning is logged only once per run.
     */
    private static boolean warnedMissingAnimation;

    static {
        CONTEXT.put(RenderContext.Companion.getRENDER_STATE(), RenderContext.RenderState.WORLD);
        CONTEXT.put(RenderContext.Companion.getDO_QUIRKS(), true);
    }

    private TeraRenderer() {}

    /**
     * Adds one program per entry of TYPES, for example id tera_crystal_water; the consumer stores
     * the built shader under "water" once it exists.
     */
    public static void registerShaders(class_5912 resources, List<Pair<class_5944, Consumer<class_5944>>> programs) throws IOException {
        for (String type : TeraClient.TYPES) {
            programs.add(Pair.of(new TeraShader(resources, class_2960.method_60655(TeraClient.NAMESPACE, "tera_crystal_" + type)),
                shader -> SHADERS.put(type, shader)));
        }
    }

    @Nullable
    public static class_1921 bodyRenderType(PokemonEntity entity) {
        String aspect = teraAspect(entity);
        // Null tells the caller to keep the normal body render type.
        if (aspect == null || entity.getPokemon().getSpecies().getName().equals(TERAPAGOS)) {
            return null;
        }
        // Uses the entity's own texture, so the crystal body keeps the species' texture and only
        // swaps the shader.
        class_2960 texture = VaryingModelRepository.INSTANCE.getTexture(
            entity.getPokemon().getSpecies().getResourceIdentifier(), (PokemonClientDelegate) entity.getDelegate());
        return crystalRenderType(texture, TeraClient.typeOf(aspect));
    }

    public static void renderAttachments(PokemonEntity entity, class_4587 poseStack, class_4597 buffer, int packedLight) {
        PokemonClientDelegate delegate = (PokemonClientDelegate) entity.getDelegate();
        Set<String> aspects = entity.getAspects();

        // While the crystal plays, the early return hides the crown. Once handedOff is set near
        // the end, both draw in the same frame. After the playback ends, replayAt stays in the
        // future for three seconds and only the crown draws. A new Transformation has replayAt 0,
        // so it plays at once.
        if (aspects.contains(TeraClient.PLAY_ASPECT)) {
            Transformation transformation = TRANSFORMATIONS.computeIfAbsent(entity, e -> new Transformation());
            if (System.nanoTime() >= transformation.replayAt) {
                renderCrystal(entity, transformation, delegate, poseStack, buffer, packedLight);
                if (!transformation.handedOff) {
                    return;
                }
            }
        }

        String aspect = teraAspect(entity);
        if (aspect != null && !entity.getPokemon().getSpecies().getName().equals(TERAPAGOS)) {
            renderCrown(entity, aspect, delegate, poseStack, buffer, packedLight);
        }
    }

    @Nullable
    public static Glitter tickParticle(PokemonEntity entity, @Nullable Glitter glitter) {
        String aspect = teraAspect(entity);
        class_746 player = class_310.method_1551().field_1724;
        // Visible only with a tera aspect, a local player, and a distance within Cobblemon's
        // shiny-notice particle range.
        boolean show = aspect != null && player != null
            && player.method_19538().method_1022(entity.method_19538()) <= Cobblemon.INSTANCE.getConfig().getShinyNoticeParticlesDistance();

        if (glitter != null) {
            boolean running = glitter.storms().stream().anyMatch(storm -> storm.method_3086() && !storm.getStopped());
            // Keeps the current glitter if it is still visible, has the same aspect, and either a
            // storm is alive or fewer than 2000 ms have passed. Otherwise every storm in it is
            // stopped before a new one may start.
            if (show && glitter.aspect().equals(aspect) && (running || System.currentTimeMillis() - glitter.startedAt() < PARTICLE_INTERVAL_MILLIS)) {
                return glitter;
            }
            glitter.storms().forEach(storm -> storm.setStopped(true));
        }
        // Nothing new spawns when the glitter is hidden or when the world is not a class_638.
        if (!show || !(entity.method_37908() instanceof class_638 level)) {
            return null;
        }

        String type = TeraClient.typeOf(aspect);
        BedrockParticleOptions effect =
            BedrockParticleOptionsRepository.INSTANCE.getEffect(class_2960.method_60655(TeraClient.NAMESPACE, "tera_" + type));
        // Looks for an effect in this mod's namespace first, then in the "cobblemon" namespace.
        if (effect == null) {
            effect = BedrockParticleOptionsRepository.INSTANCE.getEffect(class_2960.method_60655(TREYNAMI_NAMESPACE, "tera_" + type));
        }
        if (effect == null) {
            return null;
        }

        List<ParticleStorm> storms = ParticleStorm.Companion.createAtEntity(level, effect, entity, List.of("root"));
        storms.forEach(ParticleStorm::spawn);
        // The caller keeps the returned glitter and passes it back on the next tick; null means
        // nothing is running.
        return new Glitter(aspect, storms, System.currentTimeMillis());
    }

    @Nullable
    private static String teraAspect(PokemonEntity entity) {
        // Outside battle every tera lookup yields null, which turns off the body swap, the crown
        // and the glitter.
        return entity.isBattling() ? TeraClient.teraAspect(entity.getAspects()) : null;
    }

    private static void renderCrystal(PokemonEntity entity, Transformation transformation, PokemonClientDelegate delegate, class_4587 poseStack, class_4597 buffer, int packedLight) {
        BedrockAnimation animation = BedrockAnimationRepository.INSTANCE.getAnimationOrNull(
            CRYSTAL_ANIMATION_GROUP, "animation." + CRYSTAL_ANIMATION_GROUP + ".transform");
        // Without the animation, handedOff lets the crown draw instead. replayAt is left
        // unchanged, so this branch runs on every frame.
        if (animation == null) {
            if (!warnedMissingAnimation) {
                warnedMissingAnimation = true;
                ServerIntegrationMod.getLogger().warn("[GGPLAYS] Tera transformation crystal animation " + CRYSTAL_ANIMATION_GROUP + " didn't load, so it won't play; check the log for Cobblemon's animation errors");
            }
            transformation.handedOff = true;
            return;
        }

        TeraModelState state = transformation.state;
        // wind advances this playback's clock and sets the state's age and partial ticks; the
        // animation seconds read below come from that state.
        float ticks = transformation.clock.wind(state);

        // At the end, the replay is scheduled and the clock and state are reset, so the next run
        // starts at zero. Clearing handedOff makes this last frame draw neither the crystal nor
        // the crown.
        if (state.getAnimationSeconds() >= animation.getAnimationLength()) {
            transformation.replayAt = System.nanoTime() + REPLAY_DELAY_NANOS;
            transformation.handedOff = false;
            transformation.clock.reset();
            state.reset();
            state.updatePartialTicks(0F);
            return;
        }
        if (state.getAnimationSeconds() >= animation.getAnimationLength() - CROWN_LEAD_SECONDS) {
            transformation.handedOff = true;
        }

        // Without a root locator nothing is drawn, but the timing above still advances.
        MatrixWrapper root = delegate.getLocatorStates().get("root");
        if (root == null) {
            return;
        }

        poseStack.method_22903();
        poseStack.method_34425(root.getMatrix());
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(180));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180));
        // Fixed offset, then placement translate, then a base 1.5× scale, then placement scale;
        // the translations come before the scales, so the scales don't enlarge those offsets.
        poseStack.method_46416(0.08F, 0, 0);
        TeraClient.Placement placement = TeraClient.placement(entity.getPokemon(), TeraClient.CRYSTAL_KEY);
        if (placement != null) {
            poseStack.method_46416(placement.translate().get(0), placement.translate().get(1), placement.translate().get(2));
        }
        poseStack.method_22905(1.5F, 1.5F, 1.5F);
        if (placement != null) {
            poseStack.method_22905(placement.scale().get(0), placement.scale().get(1), placement.scale().get(2));
        }
        class_2960 texture = VaryingModelRepository.INSTANCE.getTexture(CRYSTAL, state);
        // The crystal uses a plain render type with its own texture; only the crown and the body
        // use the tera shader.
        renderModel(CRYSTAL, state, texture, ticks, buffer.getBuffer(class_1921.method_23576(texture)), poseStack, buffer, packedLight);
        poseStack.method_22909();
    }

    private static void renderCrown(PokemonEntity entity, String aspect, PokemonClientDelegate delegate, class_4587 poseStack, class_4597 buffer, int packedLight) {
        MatrixWrapper head = delegate.getLocatorStates().get("head");
        if (head == null) {
            return;
        }

        // The shared clock is wound on each crown draw, so when several crowns draw in one frame,
        // the first one takes up the elapsed time.
        float ticks = CROWN_CLOCK.wind(CROWN_STATE);
        CROWN_STATE.setCurrentAspects(Set.of(aspect));

        poseStack.method_22903();
        poseStack.method_34425(head.getMatrix());
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(180));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180));
        // The crown's placement key is the aspect itself, while the crystal looks up CRYSTAL_KEY.
        TeraClient.Placement placement = TeraClient.placement(entity.getPokemon(), aspect);
        if (placement != null) {
            poseStack.method_46416(placement.translate().get(0), placement.translate().get(1), placement.translate().get(2));
            poseStack.method_22905(placement.scale().get(0), placement.scale().get(1), placement.scale().get(2));
        }
        class_2960 texture = VaryingModelRepository.INSTANCE.getTexture(CROWN, CROWN_STATE);
        renderModel(CROWN, CROWN_STATE, texture, ticks, buffer.getBuffer(crystalRenderType(texture, TeraClient.typeOf(aspect))), poseStack, buffer, packedLight);
        poseStack.method_22909();
    }

    private static void renderModel(class_2960 id, TeraModelState state, class_2960 texture, float ticks, class_4588 vertices, class_4587 poseStack, class_4597 buffer, int packedLight) {
        // The order matters: bind the context, buffer and state, fill the per-draw context keys,
        // apply the animations at the given ticks, render inside the layer context, then
        // setDefault so the model is not left posed for the next caller.
        PosableModel model = VaryingModelRepository.INSTANCE.getPoser(id, state);
        model.setContext(CONTEXT);
        model.setBufferProvider(buffer);
        state.setCurrentModel(model);
        CONTEXT.put(RenderContext.Companion.getTEXTURE(), texture);
        CONTEXT.put(RenderContext.Companion.getSPECIES(), id);
        CONTEXT.put(RenderContext.Companion.getPOSABLE_STATE(), state);
        model.applyAnimations(null, state, 0F, 0F, ticks, 0F, 0F);
        model.withLayerContext(buffer, state, VaryingModelRepository.INSTANCE.getLayers(id, state), () -> {
            model.render(CONTEXT, poseStack, vertices, packedLight, class_4608.field_21444, 0xFFFFFFFF);
            return Unit.INSTANCE;
        });
        model.setDefault();
    }

    private static class_1921 crystalRenderType(class_2960 texture, String type) {
        // The texture is part of the cache key, so each texture gets its own render type; the
        // shader supplier reads SHADERS only at draw time.
        return RENDER_TYPES.computeIfAbsent(type + '|' + texture, key -> class_1921.method_24049(
            "apexintegration_tera_crystal_" + type, class_290.field_1580, class_293.class_5596.field_27382, 256, true, false,
            class_1921.class_4688.method_23598()
                .method_34578(new class_4668.class_5942(() -> SHADERS.get(type)))
                .method_34577(new class_4668.class_4683(texture, false, false))
                .method_23615(class_4668.field_21370)
                .method_23608(class_4668.field_21383)
                .method_23611(class_4668.field_21385)
                .method_23617(true)
        ));
    }

    /**
     * A stopwatch for one animation state that converts elapsed seconds into ticks for it.
     */
    private static final class Clock {
        private double seconds;
        private long lastNanos = -1L;

        float wind(TeraModelState state) {
            // Advances by real elapsed time, but not while the game is paused.
            long now = System.nanoTime();
            // The first wind after creation or reset only records the time; while the game is
            // paused, the time is dropped instead of added.
            if (lastNanos != -1L && !class_310.method_1551().method_1493()) {
                seconds += (now - lastNanos) / 1_000_000_000D;
            }
            lastNanos = now;
            // At 20 ticks per second, 1.26 s gives 25.2 ticks, so the age is 25 and the partial
            // ticks are 0.2.
            float ticks = (float) (seconds * 20D);
            state.updateAge((int) ticks);
            state.updatePartialTicks(ticks - (int) ticks);
            return ticks;
        }

        void reset() {
            seconds = 0D;
            lastNanos = -1L;
        }
    }

    /**
     * Playback data for one entity: replayAt is in System.nanoTime terms, and handedOff lets the
     * crown draw alongside the crystal or in its place.
     */
    private static final class Transformation {
        final TeraModelState state = new TeraModelState();
        final Clock clock = new Clock();
        long replayAt;
        boolean handedOff;
    }

    /**
     * startedAt is in System.currentTimeMillis terms and is compared against
     * PARTICLE_INTERVAL_MILLIS.
     */
    public record Glitter(String aspect, List<ParticleStorm> storms, long startedAt) {}
}
