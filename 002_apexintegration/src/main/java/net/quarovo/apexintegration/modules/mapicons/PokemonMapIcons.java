/*
 * Hooks icon making into the client and puts the icons on the maps. init starts the sweep and
 * registers the HUD callback that runs ModelIcons.makeNext each frame, plus a disconnect handler
 * and a resource reload listener that both call ModelIcons.clear. draw is called by a map renderer
 * for each Pokémon; when the option is off it returns false so the caller keeps its own marker,
 * otherwise it draws a placeholder dot or the icon with its extras and returns true.
 */
package net.quarovo.apexintegration.modules.mapicons;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_327;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.quarovo.apexintegration.modules.options.UserOptions;

/** Draws Pokémon on the maps with the icons made by {@link ModelIcons}. */
@Environment(EnvType.CLIENT)
public final class PokemonMapIcons {

    /**
     * Icon edge lengths in map units, before the caller's scale is applied.
     */
    private static final int MINIMAP_SIZE = 44;
    private static final int WORLD_MAP_SIZE = 62;
    private static final int MINIMAP_STAR = 16;
    private static final int WORLD_MAP_STAR = 22;
    /**
     * Pixel size of the star texture, passed as both region and texture size so the whole texture
     * is drawn.
     */
    private static final int STAR_TEXTURE = 16;
    /**
     * ARGB black at alpha 0x40, about a quarter opaque.
     */
    private static final int NAME_BACKGROUND = 0x40000000;
    private static final int DOT = 0xFFB44CE8;

    private static final class_2960 STAR = class_2960.method_60655("cobblemon", "textures/item/advancements/shiny_icon.png");

    private PokemonMapIcons() {}

    public static void init() {
        ModelIcons.sweep();
        HudRenderCallback.EVENT.register((HudRenderCallback) (graphics, delta) -> ModelIcons.makeNext(graphics));
        // Queued with client.execute so clear, which releases textures, runs on the client's own
        // thread.
        ClientPlayConnectionEvents.DISCONNECT.register((ClientPlayConnectionEvents.Disconnect) (handler, client) -> client.execute(ModelIcons::clear));
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return class_2960.method_60655("ggplaysintegration", "map_icons");
            }

            @Override
            public void method_14491(class_3300 manager) {
                // A reload can change model textures, so every icon and failed form is dropped and
                // made again on demand.
                ModelIcons.clear();
            }
        });
    }

    public static boolean enabled() {
        return UserOptions.getMisc().pokemonMapIcons();
    }

    /**
     * Draws the Pokémon in place of the map mod's own marker.
     *
     * @return whether we drew it, so callers can skip theirs
     */
    public static boolean draw(PokemonEntity entity, class_332 graphics, double x, double y, float scale, boolean minimap, boolean overFrame) {
        if (!enabled()) return false;

        class_4587 pose = graphics.method_51448();
        // Pushed so the translate here and the scale in drawIcon are both undone by the pop below.
        pose.method_22903();
        pose.method_22904(x, y, 0.0D);

        // A missing icon is queued by this same call and shows up on a later frame.
        class_2960 icon = ModelIcons.get(entity.getPokemon().getSpecies(), entity.getAspects());
        if (icon == null) {
            // a dot until the icon is ready
            graphics.method_25294(-3, -3, 3, 3, DOT);
        } else {
            // Over the frame the icon is drawn at half the given scale.
            drawIcon(entity, icon, graphics, overFrame ? scale * 0.5F : scale, minimap);
        }

        graphics.method_51452();
        pose.method_22909();
        return true;
    }

    private static void drawIcon(PokemonEntity entity, class_2960 icon, class_332 graphics, float unit, boolean minimap) {
        // On the minimap, size 44 gives half 22, so the icon spans -22..22 around the marker.
        int size = minimap ? MINIMAP_SIZE : WORLD_MAP_SIZE;
        int half = size / 2;

        graphics.method_51448().method_22905(unit, unit, 1.0F);

        // A black outline, painted behind the icon, keeps the shape legible on any ground.
        RenderSystem.enableBlend();
        // Tinted black and drawn at the eight one-unit offsets around the centre, the copies form
        // a one-unit border around the icon's opaque shape; resetting the tint to white before the
        // last draw keeps the icon's own colours.
        graphics.method_51422(0.0F, 0.0F, 0.0F, 1.0F);
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (dx == 0 && dy == 0) continue;
                graphics.method_25293(icon, dx - half, dy - half, size, size, 0.0F, 0.0F, ModelIcons.SIZE, ModelIcons.SIZE, ModelIcons.SIZE, ModelIcons.SIZE);
            }
        }
        graphics.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.method_25293(icon, -half, -half, size, size, 0.0F, 0.0F, ModelIcons.SIZE, ModelIcons.SIZE, ModelIcons.SIZE, ModelIcons.SIZE);

        if (entity.getAspects().contains("shiny")) {
            int star = minimap ? MINIMAP_STAR : WORLD_MAP_STAR;
            // Places the star at the icon's bottom-right corner: for the minimap, star 16 and half
            // 22 give x = 22 + 5 - 16 = 11 and y = 22 - 10 = 12, so it overhangs the right edge by
            // 5 and the bottom by 6.
            graphics.method_25293(STAR, half + star * 35 / 100 - star, half - star * 65 / 100, star, star, 0.0F, 0.0F, STAR_TEXTURE, STAR_TEXTURE, STAR_TEXTURE, STAR_TEXTURE);
        }

        if (!UserOptions.getMisc().pokemonMapNames()) return;

        class_327 font = class_310.method_1551().field_1772;
        class_2561 name = entity.getPokemon().getDisplayName(false);
        int nameW = font.method_27525(name);

        // The background reaches one unit past the text on each side: for a width of 30, left is
        // -16 and right is 16.
        int nameLeft = -nameW / 2 - 1;
        int nameRight = -nameW / 2 + nameW + 1;
        // Starts one unit below the icon and is one line of the font tall plus one, so the text
        // drawn at half + 2 sits inside it.
        graphics.method_25294(nameLeft, half + 1, nameRight, half + 2 + font.field_2000, NAME_BACKGROUND);
        graphics.method_51439(font, name, -nameW / 2, half + 2, 0xFFFFFFFF, false);
    }
}
