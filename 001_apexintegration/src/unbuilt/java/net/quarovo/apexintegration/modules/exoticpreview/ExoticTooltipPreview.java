package net.quarovo.apexintegration.modules.exoticpreview;

import com.cobblemon.mod.common.CobblemonItemComponents;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5684;
import net.minecraft.class_8001;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.utils.Utils;

import org.joml.Vector2ic;

/**
 * Renders a live spinning 3D model of an exotic Pokemon in a panel next to its tooltip.
 *
 * This is a universal exotic indicator. When the item tooltip is drawn we look at the hovered Pokemon stack. If it
 * carries any {@code exotic-} aspect, we paint a spinning model above or below the tooltip, whichever side has more
 * room. We key off the aspect itself so it works for any current or future exotic, with no per-exotic list. The one
 * exception is the server's {@code tooltip_blowup} tag, which can force the preview either way.
 *
 * The model itself is drawn through {@link ExoticModelRenderer}.
 */
@Environment(EnvType.CLIENT)
public class ExoticTooltipPreview {

    /** Item tag the server stamps to prefer or forbid the model preview, beyond the exotic check. */
    private static final String NBT_KEY = "tooltip_blowup";

    /** Largest side of the square model panel. */
    private static final int PANEL = 108;
    /** Below this size the panel isn't drawn at all. */
    private static final int MIN_PANEL = 40;
    private static final int GAP = 3;
    private static final int SCREEN_MARGIN = 2;

    /** Extra zoom on top of the fitted model scale. */
    private static final float MODEL_ZOOM = 1.3f;

    private static final float Z_PANEL = 600f;
    /** Depth the model is rendered at. */
    private static final float Z_MODEL = 400f;

    /** Thin strip under the panel with the interact prompt, so the model keeps the whole space above it. */
    private static final int HINT_STRIP = 8;
    private static final int HINT_GAP = 1;
    private static final float HINT_SCALE = 0.5f;

    /** Milliseconds per full turn of the model. */
    private static final float SPIN_PERIOD = 6000f;

    /** Accumulated spin time in ms; it doesn't advance while the pause key is held. */
    private static long spinMillis;
    /**
     * Starts at 0, so the first draw adds the whole clock reading to spinMillis. Only the starting
     * angle changes, since the spin is taken modulo the period.
     */
    private static long lastDrawMillis;

    private ExoticTooltipPreview() {}

    /** Draws the preview panel for this stack's tooltip, if it is an exotic Pokemon and the screen has room. */
    public static void render(class_332 graphics, class_1799 stack, int mouseX, int mouseY) {
        if (!UserOptions.getContainerMenus().exoticPreviewTooltipModels() || stack.method_7960()) return;

        var item = stack.method_57824(CobblemonItemComponents.POKEMON_ITEM);
        if (item == null) return;

        boolean exotic = item.getAspects().stream().anyMatch(aspect -> aspect.startsWith("exotic-"));
        // A parsable server flag overrides the exotic check either way. If it is absent or
        // unparsable, the aspect check decides.
        if (!serverFlag(stack).orElse(exotic)) return;

        Species species = PokemonSpecies.getByIdentifier(item.getSpecies());
        if (species == null) return;

        // Measure the tooltip the way it is laid out, to find where it will sit on screen.
        class_310 minecraft = class_310.method_1551();
        List<class_5684> components = new ArrayList<>();
        for (class_2561 line : class_437.method_25408(minecraft, stack)) {
            components.add(class_5684.method_32662(line.method_30937()));
        }
        // The tooltip image goes right after the name line.
        if (components.isEmpty()) return;
        // Inserting at index 1 needs at least one line, which is why the empty check above returns
        // first.
        stack.method_32347().ifPresent(image -> components.add(1, class_5684.method_32663(image)));
        // A one-line tooltip counts 2 pixels shorter than the sum of its lines.
        int width = 0, height = components.size() == 1 ? -2 : 0;
        for (class_5684 component : components) {
            width = Math.max(width, component.method_32664(minecraft.field_1772));
            height += component.method_32661();
        }
        Vector2ic position = class_8001.field_41687.method_47944(graphics.method_51421(),
                graphics.method_51443(), mouseX, mouseY, width, height);

        // Pick whichever gap is bigger, so the panel sits over the side that actually has room. The panel grows
        // to fill that gap.
        int over = position.y() - GAP - 3 - SCREEN_MARGIN;
        int under = graphics.method_51443() - SCREEN_MARGIN - GAP - (position.y() + height + GAP);
        // On a tie the panel goes above.
        boolean above = over >= under;
        int size = Math.min(PANEL, Math.min((above ? over : under) - HINT_GAP - HINT_STRIP,
                graphics.method_51421() - 2 * SCREEN_MARGIN));
        // When the panel is too small, the hint strip is skipped too.
        if (size < MIN_PANEL) return;

        // size / 2 is subtracted so the panel's middle lines up with the tooltip's middle.
        int x = class_3532.method_15340(position.x() + width / 2 - size / 2, SCREEN_MARGIN,
                graphics.method_51421() - size - SCREEN_MARGIN);
        int y = above
                ? position.y() - GAP - 3 - HINT_STRIP - HINT_GAP - size
                : position.y() + height + GAP + 3;

        // The prompt offers to open the guide only when a preview target exists for this stack;
        // otherwise it offers pausing.
        class_2561 hint = class_2561.method_43471(ExoticPreviewClient.canOpenFor(stack)
                ? "exoticpreview.tooltip_hint.open" : "exoticpreview.tooltip_hint.pause");

        ExoticTooltipPreview.draw(graphics, species, item.getAspects(), x, y, size, hint);
    }

    /** Paints the framed, gradient-lined panel with the spinning model inside it, and a prompt under it. */
    private static void draw(class_332 graphics, Species species, Set<String> aspects, int x, int y, int size, class_2561 hint) {
        int[] gradient = gradient(aspects);
        ExoticModelRenderer.Slot slot = ExoticModelRenderer.slot(species, aspects);

        long now = class_156.method_658();
        //The spin runs off wall-clock time and holds still while the pause key is down.
        if (!class_437.method_25442()) spinMillis += now - lastDrawMillis;
        lastDrawMillis = now;
        // Starts at 325 degrees and adds 360 degrees per SPIN_PERIOD. Example: 1500 ms adds 90,
        // giving 415. The value is not wrapped below 360.
        float yaw = 325f + (spinMillis % (long) SPIN_PERIOD) / SPIN_PERIOD * 360f;

        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        pose.method_46416(0, 0, Z_PANEL);

        graphics.method_25294(x, y, x + size, y + size, 0xf80d1117);
        ExoticUi.drawBorder(graphics, x, y, size, size, gradient[0]);
        ExoticUi.drawGradientLine(graphics, x + 1, y, size - 2, gradient);

        //Clip the model to the inside of the panel.
        int box = size - 4;
        graphics.method_44379(x + 1, y + 1, x + size - 1, y + size - 1);
        ExoticModelRenderer.render(graphics, slot, x + size / 2f, y + 2, box,
                ExoticModelRenderer.fitScale(slot, box, box, 0.85f) * MODEL_ZOOM, yaw, 13f, Z_MODEL);
        graphics.method_44380();

        var font = ExoticUi.font();
        // Scaled text width plus 4, leaving 2 pixels on each side to match the +2 offset used when
        // drawing the text.
        int hintWidth = class_3532.method_15386(font.method_27525(hint) * HINT_SCALE) + 4;
        int hintX = class_3532.method_15340(x + size / 2 - hintWidth / 2, SCREEN_MARGIN,
                graphics.method_51421() - hintWidth - SCREEN_MARGIN);
        int hintY = y + size + HINT_GAP;
        graphics.method_25294(hintX, hintY, hintX + hintWidth, hintY + HINT_STRIP, 0xf80d1117);
        ExoticUi.drawBorder(graphics, hintX, hintY, hintWidth, HINT_STRIP, 0xff34404f);
        pose.method_22903();
        pose.method_46416(hintX + 2, hintY + 2, 0);
        pose.method_22905(HINT_SCALE, HINT_SCALE, 1f);
        ExoticUi.drawText(graphics, hint, 0, 0, 0xff9aa4b2);
        pose.method_22909();

        pose.method_22909();
    }

    /** The selected variant's accent if one is set, else the category gradient, else the default accent. */
    private static int[] gradient(Set<String> aspects) {
        for (String aspect : aspects) {
            if (!aspect.startsWith("exotic-")) continue;
            ExoticCatalog.Category category = ExoticCatalog.category(aspect.substring("exotic-".length())).orElse(null);
            if (category == null) continue;
            // The first exotic- aspect with a known category decides. A matching variant's accent
            // beats the category gradient.
            return category.variants.stream()
                    .filter(variant -> aspects.contains(variant.aspect))
                    .findFirst().map(variant -> variant.accent)
                    .orElse(category.gradient);
        }
        return ExoticUi.ACCENT_GRADIENT;
    }

    /** {@code tooltip_blowup} tag, if present. Checks the data component then raw NBT. */
    private static Optional<Boolean> serverFlag(class_1799 stack) {
        class_9279 data = stack.method_57824(class_9334.field_49628);
        // The data component is tried first. If it is absent or lacks the key, the raw NBT lookup
        // decides.
        if (data != null) {
            class_2520 value = data.method_57461().method_10580(NBT_KEY);
            if (value != null) return parseFlag(value.method_10714());
        }
        return Utils.getNBT(stack, NBT_KEY).flatMap(ExoticTooltipPreview::parseFlag);
    }

    private static Optional<Boolean> parseFlag(String value) {
        // "true" and "false" match in any case, while "1b" and "0b" match only in lowercase.
        // Anything else counts as no flag.
        if (value.equalsIgnoreCase("true") || value.equals("1") || value.equals("1b")) return Optional.of(true);
        if (value.equalsIgnoreCase("false") || value.equals("0") || value.equals("0b")) return Optional.of(false);
        return Optional.empty();
    }
}
