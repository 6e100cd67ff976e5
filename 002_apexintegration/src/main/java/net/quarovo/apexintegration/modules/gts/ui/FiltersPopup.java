/*
 * Edits a working copy of a market page's filter memory: the constructor copies `memory.filters`
 * and `memory.criteria` into local collections, `show` opens the centred popup and wires its Add,
 * Clear and Apply controls, and `refresh` rebuilds the chips and criteria section from `GtsCache`.
 * As the editor's host it hands over the live ui, the criteria list and the options catalogue for
 * the chosen species. Editor edits come back through `changed`, which re-requests options and then
 * refreshes. Only Apply writes back to memory and tells the page; closing otherwise keeps the
 * local selections for `reopen`.
 */
package net.quarovo.apexintegration.modules.gts.ui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.gts.GtsCache;
import net.quarovo.apexintegration.modules.gts.GtsNet;
import net.quarovo.apexintegration.modules.gts.ui.pages.MarketPage;
import net.quarovo.apexintegration.modules.menukit.core.Column;
import net.quarovo.apexintegration.modules.menukit.core.Grid;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.popup.Popup;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.ScrollBox;
import net.quarovo.apexintegration.packets.gts.Criterion;
import net.quarovo.apexintegration.packets.gts.GtsHelloPacket;
import net.quarovo.apexintegration.packets.gts.GtsOptionsPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestPacket;

/** The Filters popup — quick filter chips plus (for Pokémon markets) the criteria editor. */
@Environment(EnvType.CLIENT)
public final class FiltersPopup implements CriteriaEditor.Host {

    private final GtsScreen screen;
    private final MarketPage page;
    private final GtsScreen.Memory memory;
    private final boolean pokemon;
    /**
     * Ticked quick-filter keys; the LinkedHashSet keeps tick order and ignores a repeated add.
     */
    private final Set<String> quick = new LinkedHashSet<>();
    /**
     * Shared with the editor through `criteria()`; in Pokémon mode `refresh` keeps a species
     * criterion at index 0.
     */
    private final List<Criterion> criteria = new ArrayList<>();
    private final CriteriaEditor editor;
    private Ui ui;
    /**
     * Cache key of the last options request, null when no species is chosen; `options()` reads the
     * catalogue through it.
     */
    private String optionsKey;
    /**
     * Whether the add-criterion panel is expanded; Clear, picking an attribute, or having nothing
     * left to add resets it.
     */
    private boolean addOpen;

    private FiltersPopup(GtsScreen screen, MarketPage page, GtsScreen.Memory memory, boolean pokemon) {
        this.editor = new CriteriaEditor(this, true);
        this.screen = screen;
        this.page = page;
        this.memory = memory;
        this.pokemon = pokemon;
        // New collections are filled from memory, so edits here stay local until Apply copies them
        // back.
        quick.addAll(memory.filters);
        criteria.addAll(memory.criteria);
    }

    /** Open a filters dialog bound to {@code memory}; {@code onClosed} runs when the popup closes. */
    public static FiltersPopup open(GtsScreen screen, MarketPage page, GtsScreen.Memory memory,
                                    boolean pokemon, Runnable onClosed) {
        FiltersPopup filters = new FiltersPopup(screen, page, memory, pokemon);
        filters.show(onClosed);
        return filters;
    }

    /** Open the dialog again, keeping the current selections. */
    public void reopen(Runnable onClosed) {
        show(onClosed);
    }

    private void show(Runnable onClosed) {
        // The lambda runs when the layout binds and stores the root in `ui`, which `refresh` and
        // the editor need before they do anything.
        Popup popup = screen.popups().openCentred("gts/dialogs#filters", root -> {
            ui = root;
            CycleChip add = ui.find("f-add", CycleChip.class);
            add.onPress(() -> {
                addOpen = !addOpen;
                refresh();
                // Only an opening toggle scrolls; closing the panel just refreshes.
                if (addOpen) {
                    // Reflow has not run yet; scroll once it has, so the panel appears in view.
                    ui.find("f-scroll", ScrollBox.class).scrollToLater(ui.find("add-panel", Column.class));
                }
            }).tooltip((class_2561) null);
            ui.find("f-clear", Button.class).onClick(click -> {
                quick.clear();
                criteria.clear();
                addOpen = false;
                refresh();
            });
            ui.find("f-apply", Button.class).onClick(click -> {
                // Apply replaces memory wholesale and drops criteria with no values, so the empty
                // species placeholder added by `refresh` is saved only once a species is picked.
                memory.filters.clear();
                memory.filters.addAll(quick);
                memory.criteria.clear();
                for (Criterion criterion : criteria) {
                    if (!criterion.values().isEmpty()) memory.criteria.add(criterion);
                }
                ui.popups().close();
                page.filtersChanged();
            });
        });
        // When `openCentred` returns null, no close hook is attached and nothing is requested or
        // rendered.
        if (popup == null) return;
        popup.onClose(() -> {
            // With `ui` null, later `refresh` calls are no-ops until the popup is shown again.
            ui = null;
            onClosed.run();
        });
        // `request` runs before `refresh` so `options()` already has the key for the chosen
        // species when the editor renders.
        request();
        refresh();
    }

    @Override public GtsScreen screen() { return screen; }

    @Override public Ui editorUi() { return ui; }

    @Override public List<Criterion> criteria() { return criteria; }

    @Override
    public GtsOptionsPacket options() {
        return optionsKey == null ? null : GtsCache.get(optionsKey, GtsOptionsPacket.class);
    }

    @Override
    public void changed() {
        request();
        refresh();
    }

    @Override
    public void status(class_2561 text, boolean ok) {
        page.status(text, ok);
    }

    /** Ask the server for the options catalogue behind the selected species, when not yet cached. */
    public void request() {
        // The key is cleared first so that, with no species chosen, `options()` returns null
        // rather than the previous species' catalogue.
        optionsKey = null;
        String species = editor.speciesId();
        if (species == null) return;
        GtsRequestPacket request = GtsRequestPacket.of("options").arg(species);
        optionsKey = request.key();
        // Sends only on a cache miss; the reply is read later from `GtsCache` under the same key.
        if (!GtsCache.has(optionsKey)) GtsNet.request(request);
    }

    /** Rebuild the quick-filter chips and the criteria section; safe to call before the popup binds. */
    public void refresh() {
        if (ui == null) return;
        GtsHelloPacket hello = GtsCache.hello();
        Grid chips = ui.find("f-quick", Grid.class);
        chips.clear();
        // With no hello packet cached yet, no chips are built.
        for (String key : hello == null ? List.<String>of() : hello.quickFilters()) {
            Checkbox chip = (Checkbox) ui.expand("gts-ctl-check", Map.of());
            // The key is lower-cased into a translation key, e.g. "SHINY" becomes
            // "gts.filter.shiny".
            chip.label(class_2561.method_43471("gts.filter." + key.toLowerCase(Locale.ROOT)));
            // The listener edits `quick` directly without a rebuild, since the chip already shows
            // its own state.
            chip.checked(quick.contains(key)).onChange(checked -> {
                if (checked) quick.add(key); else quick.remove(key);
            });
            chips.add(chip);
        }
        // The attribute criteria only mean something for Pokémon species.
        ui.find("f-attributes", Widget.class).visible(pokemon);
        if (pokemon) {
            // A species criterion with no values is inserted at the front if missing, so the
            // editor always has a species slot.
            if (CriteriaEditor.find(criteria, "species") == null) {
                criteria.add(0, new Criterion("species", List.of()));
            }
            editor.show(ui.find("f-criteria", Column.class));
            // "+ Add criterion" hides once every attribute has been added.
            boolean canAdd = !editor.addable().isEmpty();
            // Forcing the panel shut keeps a hidden Add chip from leaving an open, empty panel.
            if (!canAdd) addOpen = false;
            ui.find("f-add", CycleChip.class).visible(canAdd);
            Column addPanel = ui.find("add-panel", Column.class);
            addPanel.visible(addOpen);
            if (addOpen) {
                // Picking an attribute closes the panel and rebuilds, so the new criterion appears
                // in the criteria column.
                editor.addPanel(ui.find("add-grid", Grid.class), () -> {
                    addOpen = false;
                    refresh();
                });
            }
        }
        // Marks the layout dirty so the rebuilt widgets are laid out again.
        ui.markDirty();
    }
}
