/*
 * Runs the browse page of the wiki screen: a filtered, paged card grid of species beside a detail
 * pane for one selected species. Filter, search, paging, selection and pane choices all live in
 * the shared PwikiScreen.browseMemory() object, so they outlast a rebind of the page. Each widget
 * callback writes its field there, usually resets paging, and calls refresh. refresh rebuilds the
 * shown list through filtered(), reloads the grid, reselects, then redraws the info label via
 * showInfo and the pane via showPane. selected() and pageGen() read the shown list, so they only
 * agree with the widgets after a refresh.
 */
package net.quarovo.apexintegration.modules.pwiki.ui.pages;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.Dropdown;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.pwiki.PwikiDex;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiPage;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiPane;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiStyle;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class BrowsePage extends PwikiPage {

    /** The species the current filters and search match, in grid order. */
    private List<Species> shown = List.of();

    public BrowsePage(PwikiScreen screen) {
        super(screen, "browse");
    }

    /** The species the detail pane is showing, the selection the current filters still show, else the first match, or null when nothing matches. */
    @Nullable
    public Species selected() {
        // The fallback to the first match does not write memory.selected. A remembered species
        // that a filter hides comes back as the selection once the filter readmits it.
        PwikiScreen.BrowseMemory memory = PwikiScreen.browseMemory();
        Species species = memory.selected == null ? null : PwikiDex.byId(memory.selected);
        if (species != null && this.shown.contains(species)) {
            return species;
        }

        return this.shown.isEmpty() ? null : this.shown.getFirst();
    }

    /** The generation of the first card on the active grid page, 1 when there is none. */
    public int pageGen() {
        // Before the page is bound, ui() can be null. In that case, or when lookup finds no grid,
        // the method falls back to 1.
        CardGrid grid = ui() == null ? null : ui().lookup("grid", CardGrid.class);
        if (grid == null || this.shown.isEmpty()) {
            return 1;
        }

        // Takes the index of the page's first card, capped at the last match. Example: page 3 with
        // 24 cards per page gives index 72, but with only 50 matches it gives 49. Math.max keeps a
        // zero page size from sending every page to index 0.
        int first = Math.min(this.shown.size() - 1, grid.page() * Math.max(1, grid.pageSize()));
        return PwikiDex.gen(this.shown.get(first).getNationalPokedexNumber());
    }

    @Override
    protected void bind(Ui ui) {
        // bindPage wires the handlers and restores the grid page before refresh fills the shown
        // list and redraws against those widgets.
        bindPage(ui);
        refresh();
        this.screen.showPendingStatus();
    }

    @Override
    protected void bindPage(Ui ui) {
        PwikiScreen.BrowseMemory memory = PwikiScreen.browseMemory();
        CardGrid grid = ui.find("grid", CardGrid.class);

        List<Option> gens = new ArrayList<>();
        // Offers generations 1 to 9, and each option's value is the number as text, which the
        // change handler parses back.
        for (int gen = 1; gen <= 9; gen++) {
            gens.add(new Option(String.valueOf(gen), class_2561.method_43469("pwiki.browse.gen", PwikiDex.roman(gen))));
        }

        ui.find("gen", Dropdown.class).options(gens).onChange(value -> {
            // Looks for the first match whose dex number reaches the chosen generation's start. If
            // none does, it lands on the last match. Example: with 20 cards per page and the first
            // hit at index 45, the grid jumps to page 2.
            int start = PwikiDex.genStart(Integer.parseInt(value));
            int index = this.shown.size() - 1;
            for (int i = 0; i < this.shown.size(); i++) {
                if (this.shown.get(i).getNationalPokedexNumber() >= start) {
                    index = i;
                    break;
                }
            }

            // The index is -1 only when nothing is shown, and then the page is left as it is.
            if (index >= 0) {
                grid.page(index / Math.max(1, grid.pageSize()));
            }

            refresh();
        });

        List<String> types = new ArrayList<>();
        // The "all" entry comes first. Any row id that ElementalTypes.get does not resolve is
        // drawn as this all row.
        types.add("all");
        for (ElementalType type : ElementalTypes.all()) {
            types.add(type.showdownId());
        }

        ui.find("type", Dropdown.class)
                .rows(types, id -> id, (card, id) -> {
                    ElementalType type = ElementalTypes.get(id);
                    Icon icon = card.find("icon", Icon.class);
                    Label name = card.find("name", Label.class);

                    icon.visible(type != null);
                    if (type != null) {
                        icon.src(PwikiStyle.typeIcon(type));
                    }

                    // When card.face() is true the row reads pwiki.browse.type, otherwise
                    // pwiki.moves.type.all.
                    name.text(type == null
                            ? class_2561.method_43471(card.face() ? "pwiki.browse.type" : "pwiki.moves.type.all")
                            : PwikiStyle.typeName(type));
                }).value(memory.type)
                .onChange(id -> {
                    memory.type = id;
                    // Any filter change can shrink the match list below the current page. So the
                    // anchor and the page both go back to the first card.
                    memory.anchor = 0;
                    grid.page(0);

                    refresh();
                });

        ui.find("legendary", Checkbox.class).checked(memory.legendary).onChange(on -> {
            memory.legendary = on;
            memory.anchor = 0;
            grid.page(0);

            refresh();
        });

        ui.find("alt-forms", Checkbox.class).checked(memory.altForms).onChange(on -> {
            memory.altForms = on;
            memory.anchor = 0;
            grid.page(0);

            refresh();
        });

        ui.find("rideable", Checkbox.class).checked(memory.rideable).onChange(on -> {
            memory.rideable = on;
            memory.anchor = 0;
            grid.page(0);

            refresh();
        });

        ui.find("exotic", Checkbox.class).checked(memory.exotic).onChange(on -> {
            memory.exotic = on;
            memory.anchor = 0;
            grid.page(0);

            refresh();
        });

        SearchField search = ui.find("search", SearchField.class);
        // Writes the remembered query into the field only when the field holds something else.
        if (!search.text().equals(memory.search)) {
            search.text(memory.search);
        }

        search.onChange(text -> {
            memory.search = text;
            memory.anchor = 0;
            // Clearing paneSpecies makes showPane pick the form again from the new query, even
            // when the same species stays selected.
            memory.paneSpecies = "";
            grid.page(0);

            refresh();
        });

        grid.onSelect((Species species) -> {
            // Stores the species as its resource id string, which selected() resolves back through
            // PwikiDex.byId. The camera reset starts the new model from the default view.
            memory.selected = species.getResourceIdentifier().toString();

            ui().find("pane-model", PokemonPreview.class).resetCamera();
            showPane(ui());
        });

        grid.onActivate(this::open);

        grid.onPage(page -> {
            memory.anchor = page * Math.max(1, grid.pageSize());

            showInfo(ui());
            this.screen.frame();
        });

        ui.find("pane-open", Button.class).onClick(click -> {
            Species species = selected();
            if (species != null) {
                open(species);
            }
        });

        ui.find("pane-shiny", IconButton.class).onClick(click -> {
            memory.shiny = !memory.shiny;
            showPane(ui());
        });

        ui.find("pane-forms", OptionGroup.class).onChange(this::paneForm);
        ui.find("pane-form-list", Dropdown.class).onChange(this::paneForm);
        ui.find("pane-skin", Dropdown.class).onChange(key -> {
            // "normal" is stored as an empty key. showPane finds no skin with that key and falls
            // back to the form's own aspects.
            memory.skin = key.equals("normal") ? "" : key;
            showPane(ui());
        });

        // Fills the grid straight from filtered() because the shown list may still be empty at
        // this point. refresh replaces the items right after.
        grid.items(filtered(), species -> species.getResourceIdentifier().toString(), this::tile);
        grid.page(memory.anchor / Math.max(1, grid.pageSize()));
    }

    /** Every species the active filters and search match. */
    private List<Species> filtered() {
        PwikiScreen.BrowseMemory memory = PwikiScreen.browseMemory();

        // Collects the species that appear in any exotic catalog entry. The set is built only
        // while the exotic filter is live.
        Set<Species> skinned = new HashSet<>();
        if (exotic()) {
            for (ExoticCatalog.Category category : ExoticCatalog.categories()) {
                for (ExoticCatalog.Entry entry : category.entries) {
                    skinned.add(entry.species);
                }
            }
        }

        List<Species> list = new ArrayList<>();
        for (Species species : PwikiDex.all()) {
            FormData form = species.getStandardForm();

            // The legendary filter keeps species labelled either legendary or mythical.
            if (legendary() && !PwikiDex.labelled(species, "legendary") && !PwikiDex.labelled(species, "mythical")) {
                continue;
            }
            if (memory.altForms && PwikiDex.forms(species).size() < 2) {
                continue;
            }
            // Keeps a species if at least one of its forms has a riding seat. Since allMatch is
            // true on an empty stream, a species with no forms is dropped.
            if (memory.rideable && PwikiDex.forms(species).stream().allMatch(each -> each.getRiding().getSeats().isEmpty())) {
                continue;
            }
            if (exotic() && !skinned.contains(species)) {
                continue;
            }
            // Only the standard form's primary and secondary types are compared, so a type that
            // only an alternate form has does not match.
            if (!memory.type.equals("all")
                    && !form.getPrimaryType().showdownId().equals(memory.type)
                    && (form.getSecondaryType() == null || !form.getSecondaryType().showdownId().equals(memory.type))) {
                continue;
            }
            if (!PwikiDex.matches(species, memory.search)) {
                continue;
            }

            list.add(species);
        }

        return list;
    }

    /** The legendary filter is live only once the species labels have loaded. */
    private static boolean legendary() {
        return PwikiScreen.browseMemory().legendary && PwikiDex.labelsLoaded();
    }

    /** The exotic filter is live only once the catalog has loaded. */
    private static boolean exotic() {
        return PwikiScreen.browseMemory().exotic && ExoticCatalog.isLoaded();
    }

    private void tile(Card card, Species species) {
        // The card shows the form the search text matched, so a form search shows that form.
        // Otherwise it shows the standard form, and never as shiny.
        FormData found = PwikiDex.matchedForm(species, PwikiScreen.browseMemory().search);
        card.find("model", PokemonPreview.class).pokemon(species, PwikiStyle.aspects(found == null ? species.getStandardForm() : found, false));

        card.find("dex", Label.class).text(PwikiDex.dex(species));
        card.find("forms", Icon.class).visible(PwikiDex.forms(species).size() > 1);
        card.find("name", Label.class).text(species.getTranslatedName());
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        PwikiScreen.BrowseMemory memory = PwikiScreen.browseMemory();

        // The list must be recomputed before selected() runs, because selected() checks membership
        // in it.
        this.shown = filtered();

        CardGrid grid = ui.find("grid", CardGrid.class);
        grid.items(this.shown, species -> species.getResourceIdentifier().toString(), this::tile);

        Species selected = selected();
        // Passing null clears the grid's selection when nothing matches.
        grid.select(selected == null ? null : selected.getResourceIdentifier().toString());

        ui.find("empty", Label.class).visible(this.shown.isEmpty());

        ui.find("type", Dropdown.class).value(memory.type);
        // The legendary and exotic boxes stay hidden until their data has loaded, in step with
        // legendary() and exotic().
        ui.find("legendary", Checkbox.class).checked(memory.legendary).visible(PwikiDex.labelsLoaded());
        ui.find("alt-forms", Checkbox.class).checked(memory.altForms);
        ui.find("rideable", Checkbox.class).checked(memory.rideable);
        ui.find("exotic", Checkbox.class).checked(memory.exotic).visible(ExoticCatalog.isLoaded());

        showInfo(ui);
        showPane(ui);
        this.screen.frame();
    }

    /**
     * Points the grid's info label at the current filters and page: the dex-number
     * range of the page normally, or the match count once any filter or search is
     * on. Then sets the generation dropdown to the page's generation.
     */
    private void showInfo(Ui ui) {
        PwikiScreen.BrowseMemory memory = PwikiScreen.browseMemory();
        CardGrid grid = ui.find("grid", CardGrid.class);

        // Uses legendary() and exotic(), so a ticked box whose data is not yet loaded keeps the
        // label in range mode rather than count mode.
        boolean filtered = legendary() || memory.altForms || memory.rideable || exotic()
                || !memory.type.equals("all") || !memory.search.isBlank();

        Label info = ui.find("info-text", Label.class);
        if (this.shown.isEmpty()) {
            info.text(class_2561.method_43469("pwiki.browse.matches", 0));
        } else if (filtered) {
            info.text(class_2561.method_43469(this.shown.size() == 1 ? "pwiki.browse.matches.one" : "pwiki.browse.matches", this.shown.size()));
        } else {
            // Example: 24 per page on page 1 gives cards 24 to 47. With 30 matches the last is
            // capped at 29.
            int size = Math.max(1, grid.pageSize());
            int first = Math.min(this.shown.size() - 1, grid.page() * size);
            int last = Math.min(this.shown.size() - 1, first + size - 1);

            info.text(class_2561.method_43469("pwiki.browse.range", PwikiDex.dex(this.shown.get(first)), PwikiDex.dex(this.shown.get(last))));
        }

        ui.find("gen", Dropdown.class).value(String.valueOf(pageGen()));
    }

    /** Fills the detail pane for the selected species, or hides it when nothing matches. */
    private void showPane(Ui ui) {
        Species species = selected();
        ui.find("pane-content", Widget.class).visible(species != null);

        Button open = ui.find("pane-open", Button.class);
        open.enabled(species != null);
        if (species == null) {
            return;
        }

        PwikiScreen.BrowseMemory memory = PwikiScreen.browseMemory();
        String id = species.getResourceIdentifier().toString();
        // Form and skin are reset only when the pane moves to another species. Choices made for
        // the same species survive each refresh.
        if (!id.equals(memory.paneSpecies)) {
            FormData found = PwikiDex.matchedForm(species, memory.search);

            memory.paneSpecies = id;
            // The stored form stays empty when the search matched no particular form.
            memory.form = found == null ? "" : found.getName();
            memory.skin = "";
        }

        FormData form = PwikiDex.form(species, memory.form);
        List<PwikiDex.Skin> skins = PwikiDex.skins(species, form);
        // An empty or unknown skin key leaves skin null, and then the model uses the form's own
        // aspects.
        PwikiDex.Skin skin = skins.stream().filter(each -> each.key().equals(memory.skin)).findFirst().orElse(null);

        // Shiny art appears only when the toggle is on and the skin, if any, has shiny art.
        // memory.shiny itself keeps the toggle as it was set.
        boolean shiny = memory.shiny && (skin == null || skin.shinyArt());

        ui.find("pane-name", Label.class).text(PwikiStyle.name(species, form));
        ui.find("pane-dex", Label.class).text(PwikiDex.dex(species));
        PwikiStyle.types(form, ui.find("type1-icon", Icon.class), ui.find("type1-name", Label.class), ui.find("type2-icon", Icon.class), ui.find("type2-name", Label.class));

        ui.find("pane-model", PokemonPreview.class).pokemon(species, skin == null ? PwikiStyle.aspects(form, shiny) : skin.aspects(shiny));

        PwikiPane.shiny(ui, shiny, skin);

        int total = 0;
        // Sums every base stat into the total. Example: 45, 49, 49, 65, 65 and 45 give 318.
        for (int stat : form.getBaseStats().values()) {
            total += stat;
        }

        ui.find("pane-bst", Label.class).text(String.valueOf(total));

        PwikiPane.forms(ui, species, form);
        PwikiPane.skins(ui, species, form, skins, skin);
    }

    /** Applies a grid-pane form change: selects the form, drops a skin the new form lacks, resets the model's camera and redraws the pane. */
    private void paneForm(String name) {
        PwikiScreen.BrowseMemory memory = PwikiScreen.browseMemory();
        Species species = selected();
        if (species == null) {
            return;
        }

        memory.form = name;
        // If the new form offers no skin with the remembered key, the skin is cleared.
        if (PwikiDex.skins(species, PwikiDex.form(species, name)).stream().noneMatch(skin -> skin.key().equals(memory.skin))) {
            memory.skin = "";
        }

        ui().find("pane-model", PokemonPreview.class).resetCamera();
        showPane(ui());
    }

    /** Opens the overview for the species, carrying along the form, skin and shiny state the grid pane is showing. */
    private void open(Species species) {
        PwikiScreen.BrowseMemory memory = PwikiScreen.browseMemory();

        // The pane's form, skin and shiny state carry over only when the opened species is the one
        // the pane was set up for. Otherwise the overview opens with what screen.show sets.
        boolean inPane = species.getResourceIdentifier().toString().equals(memory.paneSpecies);
        String form = memory.form;
        String skin = memory.skin;

        this.screen.show(species, "overview");
        if (!inPane) {
            return;
        }

        // Passes the name of the form that PwikiDex.form resolves from the stored name, not the
        // stored string itself.
        this.screen.form(PwikiDex.form(species, form).getName());
        this.screen.skin(skin);
        this.screen.shiny(memory.shiny);
    }
}
