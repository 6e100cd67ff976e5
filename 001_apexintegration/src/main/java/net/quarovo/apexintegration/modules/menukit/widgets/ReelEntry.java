package net.quarovo.apexintegration.modules.menukit.widgets;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticModelRenderer;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/**
 * One cell of a {@link Reel}.
 */
public interface ReelEntry {

    /** Draw this cell filling {@code h} at ({@code x}, {@code y}), {@code w} wide. */
    void draw(DrawContext ctx, int x, int y, int w, int h);

    /** The stack to hover, when this cell wraps one. */
    default class_1799 tooltipItem() {
        // null means the cell has no item to hover, so tooltip() is used instead.
        return null;
    }

    /** Plain lines to hover instead, for cells with no item behind them. */
    default List<class_2561> tooltip() {
        return List.of();
    }

    // ---- the two preview sources ------------------------------------------------------

    /** An item cell. */
    static ReelEntry item(class_1799 stack) {
        return new ReelEntry() {
            @Override
            public void draw(DrawContext ctx, int x, int y, int w, int h) {
                // Centres a 16-pixel item square in the cell. In a 35 by 32 cell it sits 9 px in
                // and 8 px down.
                ctx.graphics.method_51427(stack, x + (w - 16) / 2, y + (h - 16) / 2);
            }

            @Override
            public class_1799 tooltipItem() {
                return stack;
            }
        };
    }

    /**
     * A Pokémon cell. The model slot is resolved once, when the entry is built.
     */
    static ReelEntry pokemon(Species species, Set<String> activeAspects, class_2561 name) {
        ExoticModelRenderer.Slot slot = ExoticModelRenderer.slot(species, activeAspects);
        return new ReelEntry() {
            @Override
            public void draw(DrawContext ctx, int x, int y, int w, int h) {
                // The scale is worked out on each draw from the cell size passed in.
                float scale = ExoticModelRenderer.fitScale(slot, w, h, 0.9f);
                ExoticModelRenderer.render(ctx.graphics, slot, x + w / 2f, y, h, scale,
                        325f, 13f, 100f, false);
            }

            @Override
            public List<class_2561> tooltip() {
                // Only the name is shown; tooltipItem() stays null.
                return List.of(name);
            }
        };
    }
}
