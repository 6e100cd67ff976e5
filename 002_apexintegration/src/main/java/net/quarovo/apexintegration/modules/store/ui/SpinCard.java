/*
 * Builds and draws one card of the store's spin reel from a spin entry. The constructor resolves
 * the entry's species into a model slot once. `draw` paints the card's background, using the
 * selected painter after `landed` is set. It then draws the first available of the model, the
 * colour-swatch stops or the item icon, followed by the wrapped name and the tier pill. `tooltip`
 * reuses the entry's lore.
 */
package net.quarovo.apexintegration.modules.store.ui;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_4587;
import net.minecraft.class_5348;
import net.minecraft.class_5481;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticModelRenderer;
import net.quarovo.apexintegration.modules.gts.ui.GtsUi;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.theme.CardPainter;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.widgets.ReelEntry;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.packets.store.StoreSpinPacket;

/**
 * A spin reel card: an idle or selected painter with the entry's pokemon model, colour swatch or
 * item icon, its name and its tier tag.
 */
@Environment(EnvType.CLIENT)
final class SpinCard implements ReelEntry {

    private final StoreSpinPacket.Entry entry;
    private final CardPainter idle;
    private final CardPainter selected;
    private final ExoticModelRenderer.Slot model;
    private final class_2561 name;
    /** Set when the reel stops on this card; it is then painted as selected. */
    boolean landed;

    SpinCard(StoreSpinPacket.Entry entry, CardPainter idle, CardPainter selected) {
        this.entry = entry;
        this.idle = idle;
        this.selected = selected;
        Species species = GtsUi.species(entry.species());
        // The slot is null when the species does not resolve, and `draw` then falls back to the
        // swatch or the item icon.
        this.model = species == null ? null : ExoticModelRenderer.slot(species, new HashSet<>(entry.aspects()));
        this.name = GtsUi.cardName(entry.name());
    }

    @Override
    public void draw(DrawContext ctx, int x, int y, int w, int h) {
        // Narrows the card by 2 pixels on each side, which leaves a 4-pixel gap between
        // neighbouring reel cards.
        x += 2;
        w -= 4;
        (landed ? selected : idle).paint(ctx, x, y, w, h);
        // The tier outline is drawn only on idle cards. OR-ing in the alpha bits makes the tier
        // colour fully opaque.
        if (!landed && !entry.tier().isEmpty())
            ctx.outline(x, y, w, h, 0xFF000000 | StoreUi.tierColour(entry.tier()));
        int[] stops = Swatch.stopsOf(entry.icon());
        if (model != null) {
            ExoticModelRenderer.render(ctx.graphics, model, x + w / 2f, y + 3, 36f,
                    ExoticModelRenderer.fitScale(model, w - 10, 36f, 0.90f),
                    325f, 13f, 100f, false);
        } else if (stops != null) {
            Swatch.paintStops(ctx, x + w / 2 - 16, y + 5, 32, 32, stops);
        } else if (!entry.icon().method_7960()) {
            // Draws the 16-pixel item at twice its size, centred on (x + w/2, y + 21). The -8
            // offset centres it, and the push and pop keep the scale from leaking into later
            // drawing.
            class_4587 pose = ctx.graphics.method_51448();
            pose.method_22903();
            pose.method_46416(x + w / 2f, y + 21, 0);
            pose.method_22905(2, 2, 1);
            ctx.graphics.method_51427(entry.icon(), -8, -8);
            pose.method_22909();
        }
        List<class_5348> lines = DrawContext.font().method_27527()
                .method_27495(name, w - 4, class_2583.field_24360);
        // Name lines get the card height minus 15 for the tier row and 46 for the icon area, at 9
        // pixels per line, with at least one line. For example, h = 100 gives (100 - 61) / 9 = 4
        // lines.
        int most = Math.max(1, (h - 15 - 46) / 9);
        int shown = Math.min(most, lines.size());
        // Bottom-aligns the name block just above the tier row.
        int lineY = y + h - 15 - shown * 9;
        for (int i = 0; i < shown; i++) {
            // When the name needs more lines than fit, the last shown line is joined with the next
            // one and then trimmed to the width by `ellipsize`.
            class_5348 text = (i == most - 1 && lines.size() > most)
                    ? class_5348.method_29433(lines.get(i), class_5348.method_29430(" "), lines.get(i + 1))
                    : lines.get(i);
            class_5481 line = DrawContext.ellipsize(text, w - 4);
            ctx.text(line, x + (w - DrawContext.font().method_30880(line)) / 2, lineY + i * 9, -1, true);
        }
        if (!entry.tier().isEmpty()) {
            class_2561 tag = MenuGlyphs.text("pill:" + entry.tier());
            ctx.text(tag, x + (w - DrawContext.font().method_27525(tag)) / 2, y + h - 12, -1, false);
        }
    }

    @Override public class_1799 tooltipItem() {
        return null;
    }

    @Override public List<class_2561> tooltip() {
        // When a model is shown and lore exists, the lore alone is the tooltip; otherwise the name
        // is put first.
        if (model != null && !entry.lore().isEmpty()) return entry.lore();
        List<class_2561> lines = new ArrayList<>();
        lines.add(entry.name());
        lines.addAll(entry.lore());
        return lines;
    }

    StoreSpinPacket.Entry entry() {
        return entry;
    }

    /** A painter for a card state, with no source entries. */
    static CardPainter painter(Theme theme, CardState state) {
        CardPainter painter = new CardPainter(theme, List.of());
        painter.state = state;
        return painter;
    }
}
