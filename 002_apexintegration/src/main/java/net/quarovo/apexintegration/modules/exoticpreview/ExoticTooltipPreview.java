package net.quarovo.apexintegration.modules.exoticpreview;

import com.cobblemon.mod.common.CobblemonItemComponents;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.item.components.PokemonItemComponent;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5684;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_8001;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticType;
import net.quarovo.apexintegration.modules.menukit.preview.PlayerPreview;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.utils.Utils;

import org.joml.Vector2ic;

/**
 * The exotic blow-up next to item tooltips: a bordered panel above or below
 * the tooltip with the model turning inside it, plus a small hint strip
 * beneath the panel.
 *
 * <p>Cosmetic items (headwear, bodywear, held items) show a {@link PlayerPreview}
 * instead: a small live model of a player wearing that whole set. It persists
 * between hovers so we re-dress it instead of re-creating it.</p>
 *
 * <p>Slots and zoom come from {@link ExoticModelRenderer}. The panel is a solid
 * one-colour frame with the variant-coloured gradient line across its top. It
 * only shows when the tooltip-models container option is on, and the
 * {@code tooltip_blowup} value on the item overrides whether it shows.</p>
 */
@Environment(EnvType.CLIENT)
public class ExoticTooltipPreview {

    /** Boolean item-NBT key. true forces on, false off; absent or unparseable follows exotic. */
    private static final String NBT_KEY = "tooltip_blowup";
    /** Panel size ceiling in screen pixels. */
    private static final int PANEL = 108;
    /** Do not draw anything smaller than this. */
    private static final int MIN_PANEL = 40;
    /**
     * blowup adds a further 3 px on top of this gap between the tooltip and the panel.
     */
    private static final int GAP = 3;
    private static final int SCREEN_MARGIN = 2;
    /** One full turn in ms. */
    private static final float SPIN_PERIOD = 6_000f;
    /** Extra magnification applied on top of the fitted scale. */
    private static final float MODEL_ZOOM = 1.3f;
    /** Panel well forward of the tooltip so it draws over the text behind it. */
    private static final float Z_PANEL = 600f;
    /** Depth the model is drawn at inside the panel. */
    private static final float Z_MODEL = 400f;
    /** How tall the hint strip under the panel is. */
    private static final int HINT_STRIP = 8;
    /**
     * Space between the panel's bottom edge and the hint strip.
     */
    private static final int HINT_GAP = 1;
    /** The strip text is drawn at this scale. */
    private static final float HINT_SCALE = 0.5f;

    // accumulated spin time; holding shift freezes it
    private static long spinMillis;
    /**
     * Starts at 0, so the first draw adds the whole clock to spinMillis. Only the value modulo
     * SPIN_PERIOD is used, so this just sets an arbitrary starting angle. Time between tooltips
     * also counts toward the spin unless shift is held.
     */
    private static long lastDrawMillis;

    /** The preview persists between hovers so we re-dress it rather than re-create it. */
    private static PlayerPreview wearter;
    /**
     * Starts as the empty stack, which render and renderChat never pass on, so the first cosmetic
     * hover always dresses.
     */
    private static class_1799 worn = class_1799.field_8037;

    /** Item-NBT key holding the id of the player who wears the set. */
    private static final String WEARTER_KEY = "apexintegration:wearer";
    /** How much of the panel the wearer fills. */
    private static final float WEARTER_ZOOM = 0.85f;
    private static final int WEARTER_DROP = 16;

    private ExoticTooltipPreview() {}

    /** Draws the panel's contents into a square box. */
    @FunctionalInterface
    private interface Model {
        void draw(class_332 graphics, int x, int y, int size, float spin);
    }

    /** The blow-up for a tooltip shown over a menu slot. */
    public static void render(class_332 graphics, class_1799 stack, int mouseX, int mouseY) {
        if (!UserOptions.getContainerMenus().exoticPreviewTooltipModels() || stack.method_7960()) return;
        pokemon(graphics, stack, mouseX, mouseY, ExoticPreviewClient.canOpenFor(stack)
                ? "exoticpreview.tooltip_hint.open" : "exoticpreview.tooltip_hint.pause");
    }

    /**
     * Chat, where the tooltip comes from the hovered item in a message, so a
     * clickable item gets the click hint instead of the pause one.
     */
    public static void renderChat(class_332 graphics, class_1799 stack, List<class_1799> message,
                                  boolean clickable, int mouseX, int mouseY) {
        if (!UserOptions.getContainerMenus().exoticPreviewTooltipModels() || stack.method_7960()) return;
        CosmeticType type = CosmeticState.getType(stack);
        if (type != CosmeticType.HEADWEAR && type != CosmeticType.BODYWEAR && type != CosmeticType.HELD_ITEMS) {
            pokemon(graphics, stack, mouseX, mouseY, clickable && ExoticPreviewClient.canOpenFor(stack)
                    ? "exoticpreview.tooltip_hint.click" : "exoticpreview.tooltip_hint.pause");
            return;
        }
        if (wearter == null) wearter = new PlayerPreview();
        // A new item means a new set. Checked by identity, so an equal but distinct stack re-dresses.
        if (stack != worn) {
            worn = stack;
            dress(stack, message.isEmpty() ? List.of(stack) : message);
        }
        // Starting yaw per cosmetic category.
        float start = type == CosmeticType.BODYWEAR ? 155f : type == CosmeticType.HELD_ITEMS ? -50f : 25f;
        blowup(graphics, stack, mouseX, mouseY, class_2561.method_43471("exoticpreview.tooltip_hint.pause"), ExoticUi.ACCENT_GRADIENT,
                (g, x, y, size, spin) -> {
                    g.method_51448().method_22903();
                    g.method_51448().method_46416(0f, 0f, Z_MODEL);
                    // Subtracting spin turns the wearer the opposite way from the pokemon model,
                    // which adds it.
                    wearter.drawIn(g, x, y, size, size, start - spin, WEARTER_ZOOM, size / 16);
                    g.method_51448().method_22909();
                    // Flush and restore the GUI lighting after the model.
                    g.method_51452();
                    class_308.method_24211();
                });
    }

    /**
     * Rebuilds the tracked set from the message's pieces, or just the item
     * itself when the message carries none.
     */
    private static void dress(class_1799 stack, List<class_1799> pieces) {
        class_1799 head = null, body = null, held = null;
        for (class_1799 piece : pieces) {
            CosmeticType type = CosmeticState.getType(piece);
            // A later piece of the same type replaces an earlier one. A type with no piece is set
            // to null, clearing what the last set wore.
            if (type == CosmeticType.HEADWEAR) head = piece;
            else if (type == CosmeticType.BODYWEAR) body = piece;
            else if (type == CosmeticType.HELD_ITEMS) held = piece;
        }
        wearter.head(head).body(body).held(held);
        // Use the profile of the player id stored on the item, if that player is known to the connection.
        class_634 connection = class_310.method_1551().method_1562();
        class_640 info = null;
        try {
            Optional<UUID> id = Utils.getNBT(stack, WEARTER_KEY).map(UUID::fromString);
            if (id.isPresent() && connection != null) info = connection.method_2871(id.get());
        } catch (IllegalArgumentException ignored) { }
        wearter.profile(info == null ? null : info.method_2966());
    }

    private static void pokemon(class_332 graphics, class_1799 stack, int mouseX, int mouseY, String hint) {
        PokemonItemComponent item = stack.method_57824(CobblemonItemComponents.POKEMON_ITEM);
        // Items with no pokemon component, no flag and no exotic aspect, or an unknown species,
        // show no panel.
        if (item == null) return;
        boolean exotic = item.getAspects().stream().anyMatch(aspect -> aspect.startsWith("exotic-"));
        // The server's flag on the item wins; without one, only exotics show.
        if (!serverFlag(stack).orElse(exotic)) return;
        Species species = PokemonSpecies.getByIdentifier(item.getSpecies());
        if (species == null) return;
        ExoticModelRenderer.Slot slot = ExoticModelRenderer.slot(species, item.getAspects());
        // The fitted scale takes 0.85 of the box, and the extra 1.3 zoom brings that to about
        // 1.105. The model can therefore spill past the box, where the scissor in draw cuts it
        // off.
        blowup(graphics, stack, mouseX, mouseY, class_2561.method_43471(hint), gradient(item.getAspects()), (g, x, y, size, spin) ->
                ExoticModelRenderer.render(g, slot, x + size / 2f, y, size,
                        ExoticModelRenderer.fitScale(slot, size, size, 0.85f) * MODEL_ZOOM,
                        325f + spin, 13f, Z_MODEL));
    }

    /**
     * Measures the tooltip the way vanilla lays it out, then draws our
     * blow-up relative to it on whichever side has more room.
     */
    private static void blowup(class_332 graphics, class_1799 stack, int mouseX, int mouseY, class_2561 hint,
                               int[] gradient, Model model) {
        class_310 minecraft = class_310.method_1551();
        List<class_5684> components = new ArrayList<>();
        for (class_2561 line : class_437.method_25408(minecraft, stack)) {
            components.add(class_5684.method_32662(line.method_30937()));
        }
        if (components.isEmpty()) return;
        // The tooltip image, if any, goes right after the name line.
        stack.method_32347().ifPresent(data -> components.add(1, class_5684.method_32663(data)));
        int width = 0;
        // A lone line measures 2 px shorter than its own height. For example, a single 10 px line
        // totals 8, while two 10 px lines total 20.
        int height = components.size() == 1 ? -2 : 0;
        for (class_5684 component : components) {
            width = Math.max(width, component.method_32664(minecraft.field_1772));
            height += component.method_32661();
        }
        Vector2ic position = class_8001.field_41687.method_47944(graphics.method_51421(), graphics.method_51443(),
                mouseX, mouseY, width, height);

        // Leave room under the panel for the hint strip too.
        int over = position.y() - GAP - 3 - SCREEN_MARGIN;
        int under = graphics.method_51443() - SCREEN_MARGIN - 3 - (position.y() + height + GAP);
        boolean above = over >= under;
        // Worked example with a 240 px screen and a tooltip at y 100 that is 40 tall: over =
        // 100-3-3-2 = 92 and under = 240-2-3-143 = 92. The tie goes above, so size = min(108,
        // 92-1-8) = 83.
        int size = Math.min(PANEL, Math.min((above ? over : under) - HINT_GAP - HINT_STRIP, graphics.method_51421() - SCREEN_MARGIN * 2));
        // Nothing is drawn below this size, not even the hint strip.
        if (size < MIN_PANEL) return;
        // Centred on the tooltip, then clamped to the screen. Size is at most width minus both
        // margins, so the clamp range is never inverted.
        int x = class_3532.method_15340(position.x() + width / 2 - size / 2,
                SCREEN_MARGIN, graphics.method_51421() - size - SCREEN_MARGIN);
        // Above, the panel sits higher by the hint strip and its gap, so the strip ends where the
        // tooltip clearance begins.
        int y = above ? position.y() - GAP - 3 - HINT_GAP - HINT_STRIP - size : position.y() + height + GAP + 3;

        draw(graphics, model, gradient, x, y, size, hint);
    }

    private static void draw(class_332 graphics, Model model, int[] gradient, int x, int y, int size, class_2561 hint) {
        long now = class_156.method_658();
        // Holding shift pauses the spin.
        if (!class_437.method_25442()) spinMillis += now - lastDrawMillis;
        lastDrawMillis = now;
        // Example: spinMillis 7500 gives 1500 ms into the period, and 1500 / 6000 * 360 = 90
        // degrees.
        float spin = (spinMillis % (long) SPIN_PERIOD) / SPIN_PERIOD * 360f;

        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        pose.method_46416(0f, 0f, Z_PANEL);

        // A solid fill, a one-colour frame, then the variant gradient line across the top.
        graphics.method_25294(x, y, x + size, y + size, 0xF80D1117);
        // The gradient must have at least one colour; its first colour doubles as the frame
        // colour.
        ExoticUi.drawBorder(graphics, x, y, size, size, gradient[0]);
        ExoticUi.drawGradientLine(graphics, x + 1, y, size - 2, gradient);

        // Keep the model inside the frame.
        graphics.method_44379(x + 1, y + 1, x + size - 1, y + size - 1);
        model.draw(graphics, x + 2, y + 2, size - 4, spin);
        graphics.method_44380();

        // The hint strip under the panel.
        int hintWidth = class_3532.method_15386(ExoticUi.font().method_27525(hint) * HINT_SCALE) + 4;
        // Clamped on its own, so near a screen edge the strip can sit off-centre from the panel.
        int hintX = class_3532.method_15340(x + size / 2 - hintWidth / 2,
                SCREEN_MARGIN, graphics.method_51421() - hintWidth - SCREEN_MARGIN);
        int hintY = y + size + HINT_GAP;
        graphics.method_25294(hintX, hintY, hintX + hintWidth, hintY + HINT_STRIP, 0xF80D1117);
        ExoticUi.drawBorder(graphics, hintX, hintY, hintWidth, HINT_STRIP, 0xFF34404F);
        pose.method_22903();
        pose.method_46416(hintX + 2, hintY + 2, 0f);
        pose.method_22905(HINT_SCALE, HINT_SCALE, 1f);
        ExoticUi.drawText(graphics, hint, 0, 0, 0xFF9AA4B2);
        pose.method_22909();

        // Pops the Z_PANEL push; the inner push and pop only scope the text scale.
        pose.method_22909();
    }

    /**
     * The matching variant's accent, else the first known exotic category's
     * gradient, else the default accent.
     */
    private static int[] gradient(Set<String> aspects) {
        // The first exotic aspect whose category is known decides. With several, the Set's
        // iteration order picks which one.
        for (String aspect : aspects) {
            if (!aspect.startsWith("exotic-")) continue;
            ExoticCatalog.Category category = ExoticCatalog.category(aspect.substring("exotic-".length())).orElse(null);
            if (category == null) continue;
            // A variant's accent is used only when its aspect is also on the item.
            return category.variants.stream().filter(variant -> aspects.contains(variant.aspect)).findFirst()
                    .map(variant -> variant.accent).orElse(category.gradient);
        }
        return ExoticUi.ACCENT_GRADIENT;
    }

    /**
     * The server's choice when it sent one, read from the custom-data
     * component, else through {@link Utils#getNBT}. Empty means nothing was
     * written, and the caller falls back to exotic.
     */
    private static Optional<Boolean> serverFlag(class_1799 stack) {
        // A key in custom data decides on its own. If it is present but unparseable, the result is
        // empty and Utils.getNBT is not consulted.
        class_9279 data = stack.method_57824(class_9334.field_49628);
        if (data != null) {
            class_2520 value = data.method_57461().method_10580(NBT_KEY);
            if (value != null) return parseFlag(value.method_10714());
        }
        return Utils.getNBT(stack, NBT_KEY).flatMap(ExoticTooltipPreview::parseFlag);
    }

    /** true/1/1b is on, false/0/0b is off, anything else is empty. */
    private static Optional<Boolean> parseFlag(String value) {
        // Only true and false ignore case. "1B" or "0B" parse as empty.
        if (value.equalsIgnoreCase("true") || value.equals("1") || value.equals("1b")) return Optional.of(true);
        if (value.equalsIgnoreCase("false") || value.equals("0") || value.equals("0b")) return Optional.of(false);
        return Optional.empty();
    }
}
