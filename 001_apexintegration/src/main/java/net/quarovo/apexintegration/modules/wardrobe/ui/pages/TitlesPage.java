/*
 * Builds the wardrobe titles page from WardrobeCache data: on "all" it lists catalog titles plus
 * the player's custom titles, on "colours" the profile's title colours, and on "gradients" the
 * gradient definitions. request asks for the data, bind wires the tabs, grid, group chip and
 * colour swatches to the shared memory and fields, and refresh syncs widget visibility and group
 * options before the grid is rebuilt. Colour and gradient cards preview the selected title by
 * copying the view's current TitleLook and swapping in one colour or gradient. Gradient favourites
 * are read from TITLE_GRADIENTS state and toggled over the network by right-click.
 */
package net.quarovo.apexintegration.modules.wardrobe.ui.pages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.TitleLook;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TitleView;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TypeView;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeCatalogPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeProfilePacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeTitlesPacket;

/** The titles page, with tabs for titles, colours and gradients. */
@Environment(EnvType.CLIENT)
public final class TitlesPage extends ListPage {
    /** Colour types for the gradient colour filter. */
    private static final List<String> COLOUR_TYPES = List.of("red", "orange", "yellow", "green", "blue",
            "light_blue", "pink", "purple", "white", "gray", "black");

    /**
     * Category filter for the "all" tab: "all", a catalog cycle name or "custom". refresh resets
     * it to "all" when it is no longer an option, and bind does the same when the remembered
     * selection falls outside it.
     */
    private String group = "all";
    /**
     * Shared title view holding the current look, the gradient being tried on and ownership
     * checks.
     */
    private final TitleView view;
    /**
     * Null means no colour filter, otherwise one of COLOUR_TYPES; clicking the active swatch again
     * clears it.
     */
    private String colourFilter;

    public TitlesPage(WardrobeScreen screen) {
        super(screen, "titles", "wardrobe/titles");
        // The cast assumes the screen returns a TitleView for TITLES, otherwise construction
        // throws ClassCastException.
        view = (TitleView) screen.view(WardrobeType.TITLES);
    }

    @Override
    protected void request() {
        ask("catalog", WardrobeType.TITLES);
        ask("state", WardrobeType.TITLES);
        ask("profile", null);
        // In view mode the requests stop here, so owned titles and gradient favourite state are
        // not fetched.
        if (screen.viewMode()) return;
        ask("titles", null);
        ask("state", WardrobeType.TITLE_GRADIENTS);
    }

    /** Whether a gradient card is hearted. */
    private boolean favourite(WardrobeTitlesPacket.GradientDef gradient) {
        // State is null until the TITLE_GRADIENTS state arrives, which reads as not favourite.
        WardrobeCache.TypeState state = WardrobeCache.state(screen.target, WardrobeType.TITLE_GRADIENTS);
        return !screen.viewMode() && state != null && state.favourite(gradient.id());
    }

    @Override
    protected List<WardrobeCache.Item> items() {
        List<WardrobeCache.Item> all = new ArrayList<>();
        WardrobeCache.Catalog catalog = WardrobeCache.catalog(WardrobeType.TITLES);
        // Before the catalog reply arrives only custom titles are listed.
        if (catalog != null) all.addAll(catalog.items);
        // custom titles the player owns are added as entries of the "custom" category
        WardrobeTitlesPacket titles = WardrobeCache.titles();
        if (titles != null && !screen.viewMode()) for (WardrobeTitlesPacket.OwnedTitle own : titles.owned()) {
            if (!own.custom()) continue;
            // Each custom title becomes a synthetic entry whose id, text and lowercase copy all
            // come from the title name, with category "custom" and the owned nameplate as its only
            // plate; the other fields are fixed defaults.
            all.add(new WardrobeCache.Item(WardrobeType.TITLES, new WardrobeCatalogPacket.Entry(own.name(),
                    class_2561.method_43470(own.name()), own.name(), own.name().toLowerCase(Locale.ROOT), "custom", "",
                    class_2561.method_43473(), 5, 0.0, 0, 0L, "", 0, class_1799.field_8037, "", List.of(),
                    List.of(own.nameplate()), List.of("custom"))));
        }
        return all;
    }

    /** The item matching the remembered selection, if any. */
    @Override
    protected WardrobeCache.Item selected() {
        // Rebuilds the item list and returns the first key match, or null when nothing matches,
        // including when no selection is remembered.
        for (WardrobeCache.Item item : items()) if (item.key().equals(memory.selected)) return item;
        return null;
    }

    @Override
    protected List<Tabs.Tab> tabs() {
        return List.of(
                new Tabs.Tab("all", class_2561.method_43471("wardrobe.titles.tab.titles")),
                new Tabs.Tab("colours", class_2561.method_43471("wardrobe.titles.tab.colours")),
                new Tabs.Tab("gradients", class_2561.method_43471("wardrobe.titles.tab.gradients")));
    }

    /**
     * Example: group "Rare" whose cycle lists ["rare", "epic"] admits an item with category
     * "EPIC", because the comparison ignores case. A group with no matching cycle, including the
     * case where the catalog is missing, admits everything only when the group is "all".
     */
    @Override
    protected boolean inTab(WardrobeCache.Item item) {
        // custom titles show under their own group and under "all"
        boolean custom = item.entry().categoryId().equals("custom");
        if (group.equals("custom")) return custom;
        if (custom && group.equals("all")) return true;
        WardrobeCache.Catalog catalog = WardrobeCache.catalog(WardrobeType.TITLES);
        WardrobeCatalogPacket.Cycle cycle = catalog == null ? null : catalog.cycle(group);
        if (cycle == null) return group.equals("all");
        for (String id : cycle.categoryIds()) if (id.equalsIgnoreCase(item.entry().categoryId())) return true;
        return false;
    }

    @Override
    protected TypeView idleView() {
        return view;
    }

    @Override
    protected class_2561 info() {
        // the counter is per tab
        WardrobeTitlesPacket titles = WardrobeCache.titles();
        WardrobeProfilePacket profile = WardrobeCache.profile();
        // Only owned colours are ever listed, so the colour counter reads owned out of owned.
        int owned = profile == null ? 0 : profile.titleColors().size();
        if (memory.tab.equals("colours")) return class_2561.method_43469("wardrobe.info", owned, owned);
        if (memory.tab.equals("gradients")) return class_2561.method_43469("wardrobe.info",
                titles == null ? 0 : titles.ownedGradientIds().size(), titles == null ? 0 : titles.gradients().size());
        // The titles counter honours only the group filter, not search or the show chip; e.g. 3
        // owned of 10 in the group gives 3/10.
        int have = 0, total = 0;
        for (WardrobeCache.Item item : items()) {
            if (!inTab(item)) continue;
            total++;
            if (view.owned(item)) have++;
        }
        return class_2561.method_43469("wardrobe.info", have, total);
    }

    @Override
    protected class_2561 crumb() {
        // Gives "/  Titles" on the main tab and appends "  /  " plus the tab name on the other
        // tabs.
        return class_2561.method_43470("/  ").method_10852(class_2561.method_43471("wardrobe.nav.titles"))
                .method_10852(memory.tab.equals("all") ? class_2561.method_43473()
                        : class_2561.method_43470("  /  ").method_10852(class_2561.method_43471("wardrobe.titles.tab." + memory.tab)));
    }

    @Override
    protected void bindCard(Card card, WardrobeCache.Item item) {
        boolean owned = view.owned(item);
        boolean on = view.equipped(item);
        WardrobeCache.Catalog catalog = WardrobeCache.catalog(WardrobeType.TITLES);
        // Locked titles get a recoloured copy of the plate, so the plate from TitleView keeps its
        // own colour.
        class_2561 plate = owned ? TitleView.plate(item)
                : TitleView.plate(item).method_27661().method_54663(0x8FB3D9);
        // Card state goes by priority: equipped first, then owned (idle), otherwise locked.
        wide(card, on ? CardState.EQUIPPED : owned ? CardState.IDLE : CardState.LOCKED, plate, null,
                !screen.viewMode() && WardrobeCache.favourite(screen.target, item), !owned, on,
                catalog != null && catalog.isNew(item.entry()));
        fit(card, plate);
        card.find("art", Icon.class).visible(false);
        card.tooltip(() -> view.tooltip(item, false));
    }

    /** Shrinks a nameplate to fit the card, so nothing overflows the edge. */
    private static void fit(Card card, class_2561 plate) {
        Label name = card.find("name", Label.class);
        // The floor of 1 avoids dividing by zero on an empty plate; a 224-pixel plate scales to
        // 0.5, while an 80-pixel one stays at 1.
        int width = Math.max(1, DrawContext.font().method_27525(plate));
        name.scale(Math.min(1f, 112f / width));
    }

    /** The panel's sample mark, for previewing colours and gradients. */
    private class_2561 sample() {
        WardrobeCache.Item item = selected();
        // With nothing selected, previews use the literal word "Title".
        return item == null ? class_2561.method_43470("Title") : TitleView.plate(item);
    }

    @Override
    protected void fill() {
        // An empty search matches everything, because every string contains "".
        String filter = memory.search.trim().toLowerCase(Locale.ROOT);
        TitleLook look = view.look();
        if (memory.tab.equals("colours")) {
            WardrobeProfilePacket profile = WardrobeCache.profile();
            List<WardrobeProfilePacket.NamedColor> colours = new ArrayList<>();
            for (WardrobeProfilePacket.NamedColor colour : profile == null ? List.<WardrobeProfilePacket.NamedColor>of() : profile.titleColors())
                if (colour.name().toLowerCase(Locale.ROOT).contains(filter)) colours.add(colour);
            grid.items(colours, WardrobeProfilePacket.NamedColor::name, (card, colour) -> {
                // Each card works on a copy, so previews never change the real look; colour and
                // gradient are exclusive, so the other is cleared.
                TitleLook trial = look.copy();
                trial.colour = colour;
                trial.gradient = null;
                class_2561 plate = trial.apply(sample());
                wide(card, CardState.IDLE, plate, class_2561.method_43470(colour.name()), false, false, false, false);
                fit(card, plate);
                card.find("art", Icon.class).visible(false);
            });
            // The colour card is highlighted only when the look uses a plain colour, not a
            // gradient.
            grid.select(look.gradient == null && look.colour != null ? look.colour.name() : null);
            return;
        }
        if (memory.tab.equals("gradients")) {
            WardrobeTitlesPacket titles = WardrobeCache.titles();
            List<WardrobeTitlesPacket.GradientDef> gradients = new ArrayList<>();
            for (WardrobeTitlesPacket.GradientDef def : titles == null ? List.<WardrobeTitlesPacket.GradientDef>of() : titles.gradients()) {
                // titles is non-null here, because a null packet leaves the loop with nothing to
                // iterate.
                boolean owned = titles.ownedGradientIds().contains(def.id());
                // && binds tighter than ||, so "unlocked" drops locked gradients and "locked"
                // drops owned ones.
                if (show().equals("unlocked") && !owned || show().equals("locked") && owned) continue;
                if (show().equals("equipped") && !def.equals(look.gradient)) continue;
                if (memory.favourites && !favourite(def)) continue;
                if (colourFilter != null && def.colorTypes().stream().noneMatch(colourFilter::equalsIgnoreCase)) continue;
                if (!def.name().getString().toLowerCase(Locale.ROOT).contains(filter)) continue;
                gradients.add(def);
            }
            // The tried-on gradient is read once, before the cards are bound.
            WardrobeTitlesPacket.GradientDef trying = view.trying();
            grid.items(gradients, WardrobeTitlesPacket.GradientDef::id, (card, def) -> {
                // Ownership is checked again per card because the lambda only receives the
                // definition.
                boolean owned = titles.ownedGradientIds().contains(def.id());
                TitleLook trial = look.copy();
                trial.gradient = def;
                trial.colour = null;
                class_2561 plate = trial.apply(sample());
                wide(card, owned ? CardState.IDLE : CardState.LOCKED, plate, WardrobeText.unbold(def.name()),
                        favourite(def), !owned, def.equals(look.gradient), false);
                fit(card, plate);
                card.find("art", Icon.class).visible(false);
            });
            // A gradient being tried on takes the highlight over the equipped one.
            grid.select(trying != null ? trying.id() : look.gradient == null ? null : look.gradient.id());
            return;
        }
        // The titles tab uses the generic list flow driven by items, inTab and bindCard.
        super.fill();
    }

    @Override
    protected void buttons(WardrobeCache.Item item) {
        super.buttons(item);
        // On the non-title tabs the square button is reused as a gradient heart, but only if the
        // base class left it visible; on the colours tab gradient is null, so it is hidden.
        if (memory.tab.equals("all") || !square.visible) return;
        WardrobeTitlesPacket.GradientDef gradient = !memory.tab.equals("gradients") ? null
                : view.trying() != null ? view.trying() : view.look().gradient;
        square.visible(gradient != null);
        if (gradient != null) TypeView.heart(square, WardrobeType.TITLE_GRADIENTS,
                gradient.id(), favourite(gradient));
    }

    @Override
    protected void rightClicked(Object row) {
        // right-clicking a gradient toggles its favourite
        if (row instanceof WardrobeTitlesPacket.GradientDef gradient && !screen.viewMode())
            WardrobeNet.action(null, "FAVOURITE", WardrobeType.TITLE_GRADIENTS, gradient.id(), "", 0, !favourite(gradient));
        else super.rightClicked(row);
    }

    @Override
    protected void bind(Ui ui) {
        WardrobeCache.Item item = selected();
        // Dropping back to "all" first keeps the remembered selection from being hidden by a stale
        // group.
        if (item != null && !inTab(item)) group = "all";
        super.bind(ui);
        // Switching tabs resets the page, the search text and the search field before rebuilding.
        ui.find("tabs", Tabs.class).onChange(id -> { memory.tab = id; grid.page(0); memory.search = ""; ui.find("search", SearchField.class).text(""); refresh(); });
        grid.onSelect(row -> {
            WardrobeTitlesPacket titles = WardrobeCache.titles();
            // The row's type tells which tab produced it: catalog items, profile colours or
            // gradient definitions.
            if (row instanceof WardrobeCache.Item selected) picked(selected);
            else if (row instanceof WardrobeProfilePacket.NamedColor colour) view.colour(colour);
            else if (row instanceof WardrobeTitlesPacket.GradientDef def)
                view.gradient(def, titles != null && titles.ownedGradientIds().contains(def.id()));
        });
        ui.find("group", CycleChip.class).onChange(id -> { group = id; refresh(); });
        // The checkbox clears the filter whatever its new checked value is.
        ui.find("filter-all", Checkbox.class).onChange(on -> { colourFilter = null; refresh(); });
        for (String type : COLOUR_TYPES)
            ui.find("filter-" + type, Swatch.class).onClick(click -> {
                // Clicking the active swatch clears the filter; clicking another swatch switches
                // to that colour.
                colourFilter = type.equals(colourFilter) ? null : type;
                refresh();
            });
        // A final refresh syncs the widgets with the wired state.
        refresh();
    }

    /** Updates the group options and the filter widgets for the current tab. */
    @Override
    protected void refresh() {
        boolean all = memory.tab.equals("all");
        boolean gradients = memory.tab.equals("gradients");
        // The view is told whether the gradients tab is active before the base refresh runs.
        view.gradients(gradients);
        super.refresh();
        Ui ui = ui();
        List<Option> options = new ArrayList<>();
        options.add(new Option("all", class_2561.method_43471("wardrobe.tab.all")));
        WardrobeCache.Catalog catalog = WardrobeCache.catalog(WardrobeType.TITLES);
        // Cycles named "all" or "favorites", in any case, are skipped because "all" is already
        // added and favourites have their own checkbox.
        for (WardrobeCatalogPacket.Cycle cycle : catalog == null ? List.<WardrobeCatalogPacket.Cycle>of() : catalog.cycles)
            if (!cycle.name().equalsIgnoreCase("all") && !cycle.name().equalsIgnoreCase("favorites"))
                options.add(new Option(cycle.name(), class_2561.method_43470(cycle.name())));
        // a custom group is added when the server has none but custom titles exist
        boolean custom = catalog != null && catalog.cycle("custom") != null;
        // A "custom" option is added only when the catalog has no such cycle and at least one
        // custom title exists.
        if (!custom && items().stream().anyMatch(item -> item.entry().categoryId().equals("custom")))
            options.add(new Option("custom", class_2561.method_43471("wardrobe.titles.custom")));
        // A group that vanished from the options falls back to "all".
        if (options.stream().noneMatch(option -> option.value().equals(group))) group = "all";
        // The group chip is shown only on the titles tab.
        ui.find("group", CycleChip.class).values(options).value(group).visible(all);
        ui.find("favourites", Checkbox.class).visible((all || gradients) && !screen.viewMode());
        ui.find("sort", CycleChip.class).visible(false);
        ui.find("show", CycleChip.class).visible(all || gradients);
        ui.find("colour-filter", Widget.class).visible(gradients);
        // The "all" checkbox reads as checked exactly when no colour filter is set.
        ui.find("filter-all", Checkbox.class).checked(colourFilter == null);
        for (String type : COLOUR_TYPES)
            ui.find("filter-" + type, Swatch.class).selected(type.equals(colourFilter));
    }
}
