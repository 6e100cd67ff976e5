/*
 * Lists catalog categories as cards filtered by a search box, and previews the selected card in a
 * side pane. The raw search text is normalised by query() and feeds three things: the category
 * filter in refresh(), hit() (which finds a matching entry inside a category) and open(). bindPage
 * wires each widget callback to the shared fields search, picked and shown. refresh() rebuilds
 * shown before selecting a card and calling showPane(), because selected() reads shown.
 */
package net.quarovo.apexintegration.modules.exoticpreview.ui.pages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewSort;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticUi;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticPage;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticScreen;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticStyle;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.Pill;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;

import org.jetbrains.annotations.Nullable;

/**
 * The "All Skins" tab: a toolbar of [search | Sort:], a grid of per-category cards, and a pane that
 * previews the selected card.
 */
@Environment(EnvType.CLIENT)
public final class AllSkinsPage extends ExoticPage {

    /**
     * ARGB colours for the card's date line: white for a search hit's entry name, faint for
     * release dates and cut counts.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int FAINT = 0xFF6F9CC9;

    private String search = "";
    /**
     * Id of the card the user last selected; it may name a category that the current filter hides.
     */
    @Nullable
    private String picked;
    /**
     * Empty until the first refresh(), so selected() returns null before then.
     */
    private List<ExoticCatalog.Category> shown = List.of();

    public AllSkinsPage(ExoticScreen screen) {
        super(screen, "all");
    }

    @Override
    protected class_2561 crumb() {
        return class_2561.method_43471("exoticpreview.nav.all");
    }

    private String query() {
        // Trimmed and lower-cased with Locale.ROOT, so "  Fire " becomes "fire" whatever the
        // default locale is.
        return search.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The entry a matched card should show for {@code category} under this query, or
     * null when the query is empty or matches the category name itself rather than something inside it.
     */
    @Nullable
    private ExoticCatalog.Entry hit(ExoticCatalog.Category category) {
        var query = query();
        // With query "dra" and a category named "Dragon", this returns null and the card keeps its
        // normal date line; a hit is only reported when the match lies inside the category's
        // entries.
        if (query.isEmpty() || category.displayName.toLowerCase(Locale.ROOT).contains(query)) return null;
        // The first matching entry in list order wins, and the result is null if no entry matches.
        return category.entries.stream().filter(entry -> entry.matchesSearch(query)).findFirst().orElse(null);
    }

    /** The category the pane watches: the picked one while it is still showing, else the first. */
    @Nullable
    private ExoticCatalog.Category selected() {
        // A null picked never equals an id, so the fallback below applies.
        for (ExoticCatalog.Category category : shown) if (category.id.equals(picked)) return category;
        return shown.isEmpty() ? null : shown.getFirst();
    }

    /** Opens {@code category} under the current query - card activation and the pane's Open agree. */
    private void open(ExoticCatalog.Category category) {
        var hit = hit(category);
        // Without a hit only the category id is sent; with one, the matched species' resource
        // identifier string is passed as well.
        if (hit == null) screen.openLine(category.id);
        else screen.openLine(category.id, hit.species.getResourceIdentifier().toString());
    }

    @Override
    protected void bindPage(Ui ui) {
        var search = ui.find("search", SearchField.class);
        // Writes the stored search back into the field only when the two differ.
        if (!search.text().equals(this.search)) search.text(this.search);
        search.onChange(text -> {
            this.search = text;
            refresh();
        });

        var sorts = new ArrayList<Option>();
        // Options are keyed by the enum constant's name, which lets valueOf in onChange map the
        // choice back.
        for (var mode : ExoticPreviewSort.values()) sorts.add(new Option(mode.name(), mode.getDisplayName(), mode.hint()));
        ui.find("sort", CycleChip.class).values(sorts).value(screen.sort().name())
                .onChange(name -> screen.sort(ExoticPreviewSort.valueOf(name)));

        var cards = ui.find("cards", CardGrid.class);
        // Selecting a card records it and repaints only the pane; the grid is left as it is.
        cards.onSelect((ExoticCatalog.Category category) -> { picked = category.id; showPane(ui()); });
        cards.onActivate(this::open);
        // Resets both the stored search and the field text, then refilters.
        ui.find("clear", Link.class).onClick(click -> { this.search = ""; ui().find("search", SearchField.class).text(""); refresh(); });
        ui.find("pane-open", Button.class).onClick(click -> {
            // Goes through selected(), so Open acts on the first shown category when no card is
            // picked.
            var category = selected();
            if (category != null) open(category);
        });
    }

    @Override
    protected void refresh() {
        var ui = ui();
        var query = query();
        // Keeps the screen's sort order; each category applies its own matchesSearch to the query,
        // which may be empty.
        shown = screen.sortedCategories().stream().filter(category -> category.matchesSearch(query)).toList();
        var cards = ui.find("cards", CardGrid.class);
        cards.items(shown, category -> category.id, this::card);
        var selected = selected();
        // Re-selects in the grid so the highlight follows the fallback when the picked card was
        // filtered out.
        cards.select(selected == null ? null : selected.id);

        // The total always counts every catalog category, so a filtered search reads as something
        // like 3 matches of 12.
        var total = ExoticCatalog.categories().size();
        ui.find("info-text", Label.class).text(query.isEmpty()
                ? class_2561.method_43469("exoticpreview.all.totals", ExoticCatalog.totalForms(), total)
                : class_2561.method_43469("exoticpreview.all.matches", shown.size(), total));
        // The hint and the empty placeholder are shown in opposite cases.
        ui.find("info-hint", Label.class).visible(!shown.isEmpty());
        ui.find("empty", Widget.class).visible(shown.isEmpty());
        showPane(ui);
    }

    private void card(Card card, ExoticCatalog.Category category) {
        card.find("name", Label.class).text(ExoticStyle.name(category));
        card.find("voucher", ItemView.class).stack(category.icon);
        card.find("count", Label.class).text(class_2561.method_43469("exoticpreview.species_count", category.speciesCount()));
        card.find("pill", Pill.class).name(category.pill());

        var hit = hit(category);
        var date = card.find("date", Label.class);
        // The "new" pill is hidden whenever a search hit takes over the date line.
        var isNew = hit == null && category.isNew();
        card.find("new", Pill.class).visible(isNew);
        // Priority order: hit name, then blank for new categories, then release date, then cut
        // count, then blank.
        if (hit != null) date.text(hit.name()).colour(WHITE);
        else if (isNew) date.text(class_2561.method_43473());
        else if (category.hasReleaseDate())
            date.text(ExoticStyle.shortDate(category.releaseDate())).colour(FAINT);
        else
            date.text(category.variants.isEmpty() ? class_2561.method_43473()
                    : class_2561.method_43469("exoticpreview.all.cut_count", category.variants.size())).colour(FAINT);
    }

    private void showPane(Ui ui) {
        var category = selected();
        ui.find("pane-content", Widget.class).visible(category != null);
        ui.find("pane-open", Button.class).enabled(category != null);
        // With nothing selected, the content is hidden and Open is disabled before any field is
        // written.
        if (category == null) return;
        ui.find("pane-name", Label.class).text(ExoticStyle.name(category));
        ui.find("pane-pill", Pill.class).name(category.pill());
        ui.find("pane-voucher", ItemView.class).stack(category.icon);
        ui.find("pane-species", Label.class).text(String.valueOf(category.speciesCount()));
        ui.find("pane-forms-count", Label.class).text(String.valueOf(category.formCount()));
        ui.find("pane-legendary", Label.class).text(String.valueOf(category.entries.stream().filter(entry -> entry.legendary).count()));
        ui.find("pane-rideable", Label.class).text(String.valueOf(category.entries.stream().filter(entry -> entry.rideable).count()));
        // The row is hidden when there are no variants, but its count is still written as 0.
        ui.find("pane-cuts-row", Widget.class).visible(!category.variants.isEmpty());
        ui.find("pane-cuts", Label.class).text(String.valueOf(category.variants.size()));
        ui.find("pane-released-label", Label.class).visible(category.hasReleaseDate());
        var released = ui.find("pane-released", Label.class);
        released.visible(category.hasReleaseDate());
        // The date text is only set when a release date exists; otherwise the label keeps its old
        // text but stays hidden.
        if (category.hasReleaseDate()) released.text(ExoticUi.formatReleaseDate(category.releaseDate()));
    }
}
