/*
 * Opens a popup in which several options can be ticked, and hands the chosen values to a callback
 * when OK is pressed. open measures every option label to choose between two grids, hides the
 * other grid, and wires the search field, Cancel and OK. fill rebuilds the visible grid each time
 * the filter changes. All checkboxes share one mutable picked set, so ticks made under one filter
 * survive a later refill. Each toggle refreshes the count note.
 */
package net.quarovo.apexintegration.modules.gts.ui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Grid;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;

/**
 * A many-of-many choice dialog: a checkbox grid inside the {@code dialogs#multi-pick} shell,
 * optionally with a search field, and a running "n / max" (dropped when only one may be chosen).
 * Returns the chosen option values to the callback on OK; Cancel returns nothing.
 */
@Environment(EnvType.CLIENT)
public final class MultiPickPopup {

    /** Past this label width the grid widens to three columns. */
    private static final int THREE_COLUMNS_MOST = 79;

    private MultiPickPopup() {
    }

    public static void open(GtsScreen host, class_2561 title, List<Option> options, Set<String> initial,
                            int max, boolean searchable, Consumer<List<String>> onOk) {
        // The initial set is copied into a new set, so toggles never change the caller's set.
        // Values that match no option stay in this set and count towards max, but OK never returns
        // them.
        Set<String> picked = new LinkedHashSet<>(initial);
        int widest = 0;
        for (Option o : options) widest = Math.max(widest, DrawContext.font().method_27525(o.label()));
        // Any label measuring more than 79 selects the mp-grid-wide grid, and the plain mp-grid is
        // hidden. Otherwise it is the other way round.
        boolean three = widest > THREE_COLUMNS_MOST;
        host.popups().openCentred("gts/dialogs#multi-pick", ui -> {
            ui.find("mp-title", Label.class).text(title);
            ui.find(three ? "mp-grid" : "mp-grid-wide", Grid.class).visible(false);
            Grid grid = ui.find(three ? "mp-grid-wide" : "mp-grid", Grid.class);
            SearchField search = ui.find("mp-search", SearchField.class);
            search.visible(searchable);
            // A refill keeps the same picked set, so a ticked option that the filter hides is
            // still returned on OK.
            search.onChange(filter -> fill(ui, grid, options, picked, max, filter));
            ui.find("mp-cancel", Button.class).onClick(c -> ui.popups().close());
            // The result follows the order of the options list, not the order of the clicks.
            ui.find("mp-ok", Button.class).onClick(c -> {
                ui.popups().close();
                List<String> chosen = new ArrayList<>();
                for (Option o : options) if (picked.contains(o.value())) chosen.add(o.value());
                onOk.accept(chosen);
            });
            // The first fill uses an empty filter, so every option is shown.
            fill(ui, grid, options, picked, max, "");
        });
    }

    private static void fill(Ui ui, Grid grid, List<Option> options, Set<String> picked, int max,
                             String filter) {
        // Clearing first stops a refill from adding its checkboxes a second time.
        grid.clear();
        // The filter is trimmed and lower-cased before matching. For example, " Fi " becomes "fi",
        // which matches a label "Fire". An empty needle lets every option through.
        String needle = filter.trim().toLowerCase(Locale.ROOT);
        for (Option o : options) {
            if (!needle.isEmpty() && !o.label().getString().toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            Checkbox box = (Checkbox) ui.expand("gts-ctl-check", Map.of());
            box.label(o.label());
            box.checked(picked.contains(o.value())).onChange(on -> {
                if (!on) {
                    picked.remove(o.value());
                } else if (max == 1) {
                    picked.clear();
                    picked.add(o.value());
                    for (Widget w : grid.children()) {
                        if (w instanceof Checkbox other && other != box) other.checked(false);
                    }
                } else if (picked.size() < max) {
                    picked.add(o.value());
                } else {
                    // The limit is full, so the box is reset to unticked. With max 3 and three
                    // already picked, a fourth tick is undone.
                    box.checked(false);
                }
                ui.find("mp-note", Label.class).text(note(picked, max));
            });
            grid.add(box);
        }
        ui.find("mp-note", Label.class).text(note(picked, max));
        ui.markDirty();
    }

    /** The note text, empty when at most one may be chosen. */
    private static class_2561 note(Set<String> picked, int max) {
        // A max of 0 or below also gives the empty note. Otherwise, with 2 picked and max 5, the
        // note reads "2 / 5".
        return max <= 1
                ? class_2561.method_43473()
                : class_2561.method_43470(picked.size() + " / " + max);
    }
}
