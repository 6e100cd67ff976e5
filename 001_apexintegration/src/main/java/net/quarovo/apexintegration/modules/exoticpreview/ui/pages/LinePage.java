/*
 * Builds the client-side page that lists one catalog category's species as a filtered, name-sorted
 * card grid and drives a preview pane for one selected species. show and focus set the page state
 * (category, cut, filters, search, picked species, form, shiny). Callbacks attached in bindPage
 * write that state and call refresh or showPane. refresh recomputes the shown list, rebuilds cut
 * options, badges and tiles, and then redraws the pane. Grid clicks and arrow keys go through
 * pick, and showPane, onKey and openWiki all resolve the selection through selected(), so they
 * read whatever list the last refresh stored in shown.
 */
package net.quarovo.apexintegration.modules.exoticpreview.ui.pages;

import com.cobblemon.mod.common.pokemon.FormData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticModelRenderer;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticPage;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticScreen;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticStyle;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Pill;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Tint;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.pwiki.PwikiClient;
import net.quarovo.apexintegration.modules.pwiki.PwikiDex;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiStyle;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The species of one category, filterable by legendary and alternate
 * forms and by search, shown as a card grid. Clicking a tile selects it
 * and drives the right-hand preview pane; the arrow keys move the same
 * selection along the drawn tile order.
 */
@Environment(EnvType.CLIENT)
public final class LinePage extends ExoticPage {

    /**
     * Colour value for the secondary lines of the cut tooltips and for the forms line of tile
     * tooltips.
     */
    private static final int TOOLTIP_DIM = 0xFF9AA4B2;

    /**
     * Empty until show or focus sets it; with no matching category, refresh returns early and the
     * crumb and pane stay blank.
     */
    private String categoryId = "";
    /**
     * Matched case-insensitively in variant(); an empty or unknown id resolves to the category's
     * first variant.
     */
    private String variantId = "";
    /**
     * When set, refresh keeps only entries flagged legendary.
     */
    private boolean legendaryOnly;
    /**
     * When set, refresh keeps only entries whose hasAltForm() is true.
     */
    private boolean altFormOnly;
    /**
     * Raw text from the search field; refresh trims and lowercases it before matching.
     */
    private String search = "";
    /** The selected species in the preview pane, and any form override. */
    private String picked;
    /**
     * Null means no override, and form() then falls back to the entry's first form.
     */
    private String formName;
    /**
     * showPane forces this back to false whenever the shown form has no shiny texture.
     */
    private boolean shiny;
    /** Arrival focus: the tile is already selected when the screen opens,
     * but its selector must still scroll into view once the grid exists. */
    private boolean revealPicked;
    /** The model currently shown in the pane; a new model resets the camera. */
    private String shownModel = "";
    /**
     * The filtered, sorted entries from the last refresh: the drawn tile order that onKey steps
     * through and selected() searches.
     */
    private List<ExoticCatalog.Entry> shown = List.of();

    /**
     * Passes the page key "line" to the base page.
     */
    public LinePage(ExoticScreen screen) {
        super(screen, "line");
    }

    public String categoryId() {
        return categoryId;
    }

    /** Switching to a different line clears its cut, search, pick and form. */
    public void show(String id) {
        // Reopening the current category keeps every filter and the pick; the legendary, alt-form
        // and shiny flags are never reset here, unlike in focus.
        if (id.equals(categoryId)) return;
        categoryId = id;
        variantId = "";
        search = "";
        picked = null;
        formName = null;
        revealPicked = false;
        // Does nothing before the UI exists, since scrollTop checks ui() for null.
        scrollTop();
    }

    public void focus(ExoticScreen.Focus focus) {
        // Overwrites all state even for the current category; empty ids in the focus mean no pick
        // or no form override.
        categoryId = focus.categoryId();
        variantId = focus.variantId();
        search = "";
        legendaryOnly = false;
        altFormOnly = false;
        picked = focus.speciesId().isEmpty() ? null : focus.speciesId();
        // Lowercased here, although form() compares names case-insensitively anyway.
        formName = focus.formName().isEmpty() ? null : focus.formName().toLowerCase(Locale.ROOT);
        shiny = focus.shiny();
        // Consumed and cleared by the next refresh, which scrolls the picked tile into view.
        revealPicked = picked != null;
    }

    private ExoticCatalog.@Nullable Category category() {
        return ExoticCatalog.category(categoryId).orElse(null);
    }

    private ExoticCatalog.@Nullable Variant variant(ExoticCatalog.Category category) {
        // A category without variants has no cut; callers then style by category alone and hide
        // the cuts group.
        if (category.variants.isEmpty()) return null;
        // For example, variantId "" or an id not in the list resolves to the first variant, so a
        // category with cuts always shows one as active.
        return category.variants.stream().filter(v -> v.id.equalsIgnoreCase(variantId))
                .findFirst().orElse(category.variants.getFirst());
    }

    /** The selected entry, degrading to the first visible one so the pane
     * never reads blank while the grid is not. */
    private ExoticCatalog.@Nullable Entry selected() {
        // picked may be null or filtered out; for example, if a search hides the picked species,
        // the pane shows the first visible entry while picked keeps its value, so clearing the
        // search brings the original pick back.
        for (ExoticCatalog.Entry entry : shown)
            if (speciesId(entry).equals(picked)) return entry;
        return shown.isEmpty() ? null : shown.getFirst();
    }

    private static String speciesId(ExoticCatalog.Entry entry) {
        return entry.species.getResourceIdentifier().toString();
    }

    private static ExoticCatalog.Form form(ExoticCatalog.Entry entry, @Nullable String name) {
        // A null name is compared as "", and an unmatched name falls back to the first form;
        // getFirst throws on an entry with an empty forms list.
        return entry.forms.stream().filter(f -> f.name.equalsIgnoreCase(name == null ? "" : name))
                .findFirst().orElse(entry.forms.getFirst());
    }

    @Override
    protected class_2561 crumb() {
        ExoticCatalog.Category category = category();
        // Without a category, the crumb is built with no category or cut name.
        if (category == null) return class_2561.method_43473();
        ExoticCatalog.Variant variant = variant(category);
        // With a cut, the crumb passes both the category and cut display names to the
        // "exoticpreview.crumb.cut" key.
        return variant == null
                ? class_2561.method_43470(category.displayName)
                : class_2561.method_43469("exoticpreview.crumb.cut",
                category.displayName, variant.displayName);
    }

    private void scrollTop() {
        // Uses lookup with a null check, so it is safe to call from show before the page has been
        // bound.
        CardGrid grid = ui() == null ? null : ui().lookup("grid", CardGrid.class);
        if (grid != null) grid.scrollTop();
    }

    @Override
    protected void bindPage(Ui ui) {
        // Each filter toggle scrolls to the top before refresh so the reshaped grid starts at its
        // first row.
        ui.find("legendary", Checkbox.class).checked(legendaryOnly).onChange(on -> {
            legendaryOnly = on;
            scrollTop();
            refresh();
        });
        ui.find("alt-form", Checkbox.class).checked(altFormOnly).onChange(on -> {
            altFormOnly = on;
            scrollTop();
            refresh();
        });
        SearchField field = ui.find("search", SearchField.class);
        // Restore the remembered search only when the field differs from it.
        if (!field.text().equals(search)) field.text(search);
        field.onChange(text -> {
            search = text;
            scrollTop();
            refresh();
        });
        OptionGroup cuts = ui.find("cuts", OptionGroup.class);
        // A cut change keeps the scroll position, filters and pick; refresh recolours tiles and
        // pane with the new cut's accent.
        cuts.onChange(id -> {
            variantId = id;
            refresh();
            screen.frame();
        });
        // Hovering a cut lists where it is unlocked.
        cuts.tooltip(() -> {
            ExoticCatalog.Category category = category();
            String hovered = cuts.hoveredOption();
            // Returning an empty list when nothing is hovered gives the tooltip no lines.
            if (category == null || hovered == null) return List.of();
            // One dimmed, styled line per unlockSource string of the hovered cut, matched by exact
            // id.
            return category.variants.stream().filter(v -> v.id.equals(hovered)).findFirst()
                    .map(v -> v.unlockSource.stream()
                            .<class_2561>map(line -> class_2561.method_43470(line).method_54663(TOOLTIP_DIM)
                                    .method_27692(class_124.field_1056)).toList())
                    .orElse(List.of());
        });
        // A grid click only selects the entry and updates the preview pane.
        CardGrid grid = ui.find("grid", CardGrid.class);
        grid.onSelect((ExoticCatalog.Entry entry) -> pick(entry));
        // Clears filters and search but keeps the cut and pick; the field's text is set as well so
        // it matches the cleared search state.
        ui.find("clear", Link.class).onClick(click -> {
            legendaryOnly = false;
            altFormOnly = false;
            search = "";
            ui().find("search", SearchField.class).text("");
            refresh();
        });
        // Only the pane is redrawn, because tiles always render the first form without shiny.
        ui.find("pane-shiny", IconButton.class).onClick(click -> {
            shiny = !shiny;
            showPane(ui());
        });
        // The chosen form is kept by name until pick or show resets it.
        ui.find("pane-forms", OptionGroup.class).onChange(name -> {
            formName = name;
            showPane(ui());
        });
        ui.find("pane-action", Button.class)
                .label(class_2561.method_43471("exoticpreview.wiki_page"))
                .onClick(click -> openWiki());
    }

    /** Select a tile as the preview subject and refresh the pane. */
    private void pick(ExoticCatalog.Entry entry) {
        // Resets the form override so a new species opens on its first form; it does not call
        // grid.select, which onKey does itself before calling pick.
        picked = speciesId(entry);
        formName = null;
        showPane(ui());
    }

    @Override
    protected boolean onKey(int key, int scanCode, int modifiers) {
        // The arrow keys move the selection along the drawn order; up and
        // down move by a whole row.
        int step = switch (key) {
            case GLFW.GLFW_KEY_RIGHT -> 1;
            case GLFW.GLFW_KEY_LEFT -> -1;
            case GLFW.GLFW_KEY_DOWN -> ui().find("grid", CardGrid.class).columns();
            case GLFW.GLFW_KEY_UP -> -ui().find("grid", CardGrid.class).columns();
            default -> 0;
        };
        ExoticCatalog.Entry current = selected();
        // Other keys, or an empty grid, return false so the key stays unhandled.
        if (step == 0 || current == null) return false;
        // current is always an element of shown (possibly the fallback first entry), so indexOf
        // finds it.
        int next = shown.indexOf(current) + step;
        // The edges do not wrap: a step past either end is swallowed by returning true.
        if (next < 0 || next >= shown.size()) return true;
        ExoticCatalog.Entry entry = shown.get(next);
        CardGrid grid = ui().find("grid", CardGrid.class);
        grid.select(speciesId(entry));
        // Bring the newly selected tile into view.
        grid.reveal(speciesId(entry), false);
        ui().theme().soundOrNone("click").play();
        pick(entry);
        return true;
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        ExoticCatalog.Category category = category();
        // Without a category, nothing is updated and the grid keeps its previous contents.
        if (category == null) return;
        ExoticCatalog.Variant variant = variant(category);
        int[] accent = ExoticStyle.accentStops(category, variant);

        String query = search.trim().toLowerCase(Locale.ROOT);
        // The filters combine with AND, and the case-insensitive name sort sets the arrow-key
        // order, e.g. "abra", "Beta", "cyan" rather than putting the capitalised name first.
        shown = category.entries.stream()
                .filter(entry -> !legendaryOnly || entry.legendary)
                .filter(entry -> !altFormOnly || entry.hasAltForm())
                .filter(entry -> entry.matchesSearch(query))
                .sorted(Comparator.comparing(ExoticCatalog.Entry::name,
                        String.CASE_INSENSITIVE_ORDER))
                .toList();

        ui.find("legendary", Checkbox.class).checked(legendaryOnly);
        ui.find("alt-form", Checkbox.class).checked(altFormOnly);

        OptionGroup cuts = ui.find("cuts", OptionGroup.class);
        cuts.visible(variant != null);
        // Compares against speciesCount(), not the entry list; e.g. 5 of 12 shown uses
        // "exoticpreview.line.of" with 5 and 12, while all 12 uses the plain species count.
        class_2561 count = shown.size() == category.speciesCount()
                ? class_2561.method_43469("exoticpreview.species_count", category.speciesCount())
                : class_2561.method_43469("exoticpreview.line.of", shown.size(), category.speciesCount());
        if (variant != null) {
            List<Option> options = new ArrayList<>();
            for (ExoticCatalog.Variant each : category.variants)
                options.add(new Option(each.id, ExoticStyle.gradient(each.displayName, each.gradient)));
            // Options are rebuilt on every refresh and the value is set to the resolved cut, so a
            // fallback first cut still appears selected.
            cuts.options(options).value(variant.id);
            for (ExoticCatalog.Variant each : category.variants)
                cuts.accent(each.id, each.color());
        }

        // The category pill stands in for the cuts group, so it shows only when there is no cut.
        ui.find("pill", Pill.class).name(category.pill()).visible(variant == null);
        ui.find("hidden-pill", Pill.class).visible(category.hidden());

        Label countLabel = ui.find("count", Label.class);
        countLabel.text(count);
        // The tooltip sums forms across the visible entries, e.g. entries with 1, 2 and 4 forms
        // give 7.
        countLabel.tooltip(class_2561.method_43469("exoticpreview.form_count",
                shown.stream().mapToInt(entry -> entry.forms.size()).sum()));
        ui.find("accent-line", Tint.class).stops(accent);

        CardGrid grid = ui.find("grid", CardGrid.class);
        grid.thumb(accent);
        // Tiles are keyed by species id, the same key that select and reveal use.
        grid.items(shown, LinePage::speciesId, (card, entry) -> tile(card, entry, category, variant));
        ExoticCatalog.Entry selected = selected();
        // Highlights the fallback first entry too, so grid and pane always agree.
        grid.select(selected == null ? null : speciesId(selected));
        if (revealPicked && selected != null) grid.reveal(speciesId(selected), true);
        // Cleared even when nothing was revealed, so a stale arrival focus cannot scroll the grid
        // on a later refresh.
        revealPicked = false;
        ui.find("empty", Widget.class).visible(shown.isEmpty());
        // The pane is drawn last so it reads the freshly filtered shown list.
        showPane(ui);
    }

    /** Fills one grid card for an entry, named in the category or cut gradient. */
    private void tile(Card card, ExoticCatalog.Entry entry, ExoticCatalog.Category category,
                      @Nullable ExoticCatalog.Variant variant) {
        int[] accent = ExoticStyle.accentStops(category, variant);
        // The first accent stop gives both the translucent fill (alpha 56) and the opaque edge
        // (alpha 255).
        card.find("tint", Tint.class)
                .fill(ExoticStyle.alpha(accent[0], 56))
                .edge(ExoticStyle.alpha(accent[0], 255));

        // The live-model option is read on every tile fill; when it is off, the dex number
        // replaces the model.
        boolean live = UserOptions.getClientMenus().exoticPreviewLiveModels();
        // Tiles always use the first form and no shiny texture, whatever the pane shows.
        ExoticModelRenderer.Slot slot = ExoticModelRenderer.slot(entry, entry.forms.getFirst(), false, variant);
        PokemonPreview model = card.find("model", PokemonPreview.class);
        model.visible(live);
        if (live) model.pokemon(slot);
        card.find("dex", Label.class).text(ExoticStyle.dex(entry.dexNumber)).visible(!live);

        boolean multi = entry.forms.size() > 1;
        card.find("legendary", Widget.class).visible(entry.legendary);
        card.find("rideable", Widget.class).visible(entry.rideable);
        card.find("forms", Widget.class).visible(multi);
        card.find("forms-text", Label.class).text("x" + entry.forms.size());
        Tint missing = card.find("missing", Tint.class);
        // The missing-texture marker is only shown for live models.
        missing.visible(live && slot.textureMissing);
        // Move the texture warning clear of the forms badge when one is shown.
        missing.posY = multi ? 14 : 3;

        card.find("name", Label.class)
                .text(ExoticStyle.gradient(entry.name(), ExoticStyle.nameStops(category, variant)));

        // The tooltip is built on hover but captures live and slot as they were when the tile was
        // filled.
        card.tooltip(() -> {
            List<class_2561> lines = new ArrayList<>();
            lines.add(class_2561.method_43470(entry.fullName(variant)));
            lines.add(class_2561.method_43469("exoticpreview.tooltip.forms",
                    entry.forms.stream().map(f -> f.label).collect(Collectors.joining(", "))
            ).method_54663(TOOLTIP_DIM));
            if (entry.legendary) lines.add(class_2561.method_43471("exoticpreview.tooltip.legendary")
                    .method_54663(0xFFF2C94C));
            if (entry.rideable) lines.add(class_2561.method_43471("exoticpreview.tooltip.rideable")
                    .method_54663(0xFF7AD7F0));
            if (live && slot.textureMissing) lines.add(class_2561.method_43471("exoticpreview.tooltip.texture_missing")
                    .method_54663(0xFFFF7A3D));
            return lines;
        });
    }

    /** The preview pane for the selected entry: identity, the shared
     * model, and forms, with a button to its wiki page. */
    private void showPane(Ui ui) {
        ExoticCatalog.Category category = category();
        // With no category or no visible entry, the content is hidden and the wiki button is
        // disabled before returning.
        ExoticCatalog.Entry entry = category == null ? null : selected();
        boolean has = entry != null;
        ui.find("pane-content", Widget.class).visible(has);
        ui.find("pane-empty", Label.class).text(class_2561.method_43473());
        Button action = ui.find("pane-action", Button.class);
        if (entry == null) {
            action.enabled(false);
            return;
        }

        ExoticCatalog.Variant variant = variant(category);
        ExoticCatalog.Form form = form(entry, formName);
        int[] accent = ExoticStyle.accentStops(category, variant);
        boolean shinyArt = ExoticModelRenderer.hasShinyTexture(entry, form, variant);
        // Once forced off, shiny stays off even after switching back to a form with shiny art.
        if (!shinyArt) shiny = false;

        String skin = variant == null ? category.displayName : variant.displayName;
        // Example: shiny on, cut "Alpha", entry "Beta" gives the shiny prefix followed by "Alpha
        // Beta"; without a cut, the category name takes the cut's place.
        String name = (shiny ? class_2561.method_43471("exoticpreview.shiny_prefix").getString() + " " : "")
                + skin + " " + entry.name();
        Label paneName = ui.find("pane-name", Label.class);
        paneName.text(ExoticStyle.gradient(name, ExoticStyle.nameStops(category, variant)));
        // Only a non-base form adds a tooltip naming the form label.
        paneName.tooltip(form.isBase() ? null : class_2561.method_43470(name + " (" + form.label + ")"));

        // Type icons and names come from the dex form matched by the pane's form name.
        FormData formData = PwikiDex.form(entry.species, form.name);
        PwikiStyle.types(formData,
                ui.find("type1-icon", Icon.class), ui.find("type1-name", Label.class),
                ui.find("type2-icon", Icon.class), ui.find("type2-name", Label.class));
        ui.find("pane-right", Label.class).text(ExoticStyle.dex(entry.dexNumber));

        ExoticModelRenderer.Slot slot = ExoticModelRenderer.slot(entry, form, shiny, variant);
        PokemonPreview model = ui.find("pane-model", PokemonPreview.class);
        model.pokemon(slot);
        // Reset the camera only when the species or form changes, not on
        // shiny toggles.
        String modelKey = speciesId(entry) + "|" + form.name;
        if (!modelKey.equals(shownModel)) {
            shownModel = modelKey;
            model.resetCamera();
        }
        ui.find("pane-edge", Tint.class).edge(ExoticStyle.alpha(accent[0], 255));

        IconButton shinyButton = ui.find("pane-shiny", IconButton.class);
        // The shiny button is hidden without shiny art and dimmed to 0.45 alpha while shiny is
        // off.
        shinyButton.visible(shinyArt);
        shinyButton.alpha(shiny ? 1F : 0.45F);
        shinyButton.tooltip(class_2561.method_43471(shiny
                ? "exoticpreview.button.shiny_off" : "exoticpreview.button.shiny_on"));

        OptionGroup forms = ui.find("pane-forms", OptionGroup.class);
        Label formText = ui.find("pane-form-text", Label.class);
        // A multi-form entry gets a selector; a single form is labelled only when it is not the
        // base form.
        forms.visible(entry.forms.size() > 1);
        formText.visible(entry.forms.size() == 1 && !form.isBase());
        if (entry.forms.size() > 1) {
            List<Option> options = new ArrayList<>();
            for (ExoticCatalog.Form each : entry.forms)
                options.add(new Option(each.name, class_2561.method_43470(each.label)));
            forms.options(options).value(form.name);
        } else {
            formText.text(class_2561.method_43469("exoticpreview.form_one", form.label));
        }

        List<String> tags = new ArrayList<>();
        if (entry.legendary) tags.add("legendary");
        if (entry.rideable) tags.add("rideable");
        ExoticStyle.tags(ui, tags, false);

        Label note = ui.find("pane-note", Label.class);
        // A missing texture replaces the camera hint, while the tooltip always keeps the camera
        // tip.
        note.text(slot.textureMissing
                ? class_2561.method_43471("exoticpreview.tooltip.texture_missing").method_54663(0xFFFF7A3D)
                : class_2561.method_43471("exoticpreview.note.camera"));
        note.tooltip(class_2561.method_43471("exoticpreview.note.camera.tip"));

        // Wiki availability is checked on every pane redraw; when it is unavailable, the button is
        // disabled and its tooltip says why.
        boolean wiki = PwikiClient.isAvailable();
        action.colour("green");
        action.enabled(wiki);
        action.tooltip(wiki
                ? class_2561.method_43469("exoticpreview.wiki_page.tip", entry.name())
                : class_2561.method_43471("exoticpreview.wiki_page.unavailable"));
    }

    private void openWiki() {
        ExoticCatalog.Category category = category();
        ExoticCatalog.Entry entry = category == null ? null : selected();
        // The same guards as showPane, plus wiki availability, since the button may be clicked
        // after the state changed.
        if (entry == null || !PwikiClient.isAvailable()) return;
        ExoticCatalog.Variant variant = variant(category);
        PwikiScreen wiki = PwikiScreen.species(entry.species,
                PwikiDex.form(entry.species, form(entry, formName).name).getName(), "overview");
        // The skin key is the category id, or "categoryId:variantId" when a cut is active.
        wiki.skin(variant == null ? category.id : category.id + ":" + variant.id);
        wiki.shiny(shiny);
        class_310.method_1551().method_1507(wiki);
    }
}
