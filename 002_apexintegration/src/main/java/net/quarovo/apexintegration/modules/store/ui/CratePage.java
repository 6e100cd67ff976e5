/*
 * Builds and refreshes the client-side store page for one crate, and its layout depends on the
 * crate kind given at construction: spinner groups, legend, pokemon or egg species, or rewards.
 * bindPage runs first; it caches widgets from the page's Ui and installs click and change
 * handlers. request asks for the crates, wallet and store data, plus the current crate's detail.
 * refresh rebuilds the grid, pane, header and buttons from StoreCache and the screen's state.
 * Search text, the toggle flag and the selected key live in a StoreScreen.Memory keyed by page id
 * and crate id, so handlers write to it and then call refresh. Blacklist and pity changes go
 * through StoreNet.action and request the crate detail again once they finish.
 */
package net.quarovo.apexintegration.modules.store.ui;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.gts.ui.GtsUi;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.Glyph;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.store.StoreCache;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.modules.store.StoreNet;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;
import net.quarovo.apexintegration.packets.store.StoreCratePacket;
import net.quarovo.apexintegration.packets.store.StoreCratesPacket;

// The crate page. One screen, modes driven by the crate kind: spinner groups, legend, pokemon and
// egg species, and rewards. Only the click differs: a group opens its items, a species or a reward
// becomes the selection shown in the pane.
@Environment(EnvType.CLIENT)
public final class CratePage extends StorePage {

    /**
     * Icon for the side button in legend crates, where it adds or removes the selected species
     * from the blacklist.
     */
    static final TextureRef CROSS = TextureRef.parse("items:textures/icons_2/cross_red.png", null);
    /**
     * Icon for the side button in egg crates, where it sets or clears the pity species.
     */
    static final TextureRef HEART = TextureRef.parse("items:textures/icons_2/heart.png", null);

    /**
     * Fixed for the life of the page and also part of the page id. Every switch below branches on
     * it, so a kind not matched in bindPage gets no kind-specific handlers and is drawn by
     * refresh's species branch.
     */
    private final String kind;
    /**
     * Always present in the layout, because bindPage fetches it with find.
     */
    private CardGrid grid;
    /**
     * Optional large-card grid, fetched with lookup and null-checked in bindPage. The rewards
     * branch of refresh uses it without a check, so a rewards layout must provide it.
     */
    private CardGrid big;
    private Button main;
    private Button square2;
    private Button trophy;

    /**
     * Both strings passed to StorePage carry the kind, so each kind gets its own page id and its
     * own layout path.
     */
    public CratePage(StoreScreen screen, String kind) {
        super(screen, "crate-" + kind, "store/crate#" + kind);
        this.kind = kind;
    }

    @Override public boolean crates() { return true; }

    /**
     * The navigation key comes from the crate currently shown, not from the kind.
     */
    @Override public String nav() { return "c-" + screen.crateId(); }

    /**
     * Read from the screen on every call, so the handlers follow whichever crate the screen shows,
     * even after that changes.
     */
    private String crate() { return screen.crateId(); }

    // The kinds whose grid shows species.
    private boolean species() { return kind.equals("legend") || kind.equals("pokemon") || kind.equals("egg"); }

    // The kinds with a shiny toggle.
    private boolean shinyBox() { return kind.equals("legend") || kind.equals("egg"); }

    /**
     * Memory is keyed per page and per crate, for example "crate-egg:" plus the crate id. Each
     * crate keeps its own search, toggle and selection when the player switches between crates.
     */
    private StoreScreen.Memory pick() { return screen.memory(id + ":" + crate()); }

    @Override
    protected void bindPage(Ui ui) {
        grid = ui.find("grid", CardGrid.class);
        big = ui.lookup("grid-big", CardGrid.class);
        main = ui.find("main", Button.class);
        square2 = ui.find("square2", Button.class);
        trophy = ui.find("square", Button.class);
        ui.find("tabs", Tabs.class).visible(false);
        ui.find("back", Link.class).visible(false);
        // The page's own square is the crate's leaderboard trophy.
        trophy.icon(AllCratesPage.TROPHY);
        // Looks up the entry again at click time instead of capturing it at bind time. With at
        // least one key held it opens the crate, with main as the anchor; with none held it buys
        // the key option.
        main.onClick(click -> {
            StoreCratesPacket.Crate entry = screen.crateEntry(crate());
            if (entry == null) return;
            if (screen.held(entry.id()) > 0) screen.open(entry.id(), main);
            else screen.purchase(screen.keyOption(entry.id()));
        });
        SearchField search = ui.find("search", SearchField.class);
        // Only legend and pokemon crates get a search field; egg species lists are never filtered
        // by text.
        boolean searchable = species() && !kind.equals("egg");
        search.visible(searchable);
        if (searchable) {
            // Puts the remembered search back into the field when the page is rebuilt, and writes
            // only when the text differs.
            if (!search.text().equals(pick().search)) search.text(pick().search);
            // A new search can shrink the list, so the grid goes back to its first page before the
            // refresh.
            search.onChange(text -> {
                pick().search = text;
                grid.page(0);
                refresh();
            });
        }
        switch (kind) {
            case "spinner" -> {
                // In a spinner the side button buys another key, while the main button opens.
                // Selecting a group drills into it instead of selecting it.
                square2.icon(AllCratesPage.BUY).tooltip(class_2561.method_43471("store.crate.buy_tip"));
                square2.onClick(click -> screen.purchase(screen.keyOption(crate())));
                grid.onSelect(this::drill);
                ui.find("bundles-link", Link.class).onClick(click -> screen.store("bundles", crate()));
            }
            case "legend" -> {
                // Toggles the selected species on the blacklist: it sends 1 to add a species that
                // is not blacklisted and 0 to remove one that is. It then requests the crate
                // detail again so the marks and counts update.
                square2.onClick(click -> {
                    StoreCratePacket.Species species = selectedSpecies();
                    if (species == null) return;
                    StoreNet.action(square2, "BLACKLIST", species.id(), "",
                            species.blacklisted() ? 0 : 1, 0.0, result -> StoreNet.request("crate", crate(), true));
                });
                // Here the flag only switches shiny odds and models. The shown list stays the
                // same, so the grid keeps its page.
                ui.find("shiny", Checkbox.class).checked(pick().flag).onChange(on -> {
                    pick().flag = on;
                    refresh();
                });
            }
            // In a pokemon crate the flag limits the list to legendaries. The list can shrink, so
            // the grid resets to page 0.
            case "pokemon" -> ui.find("legends", Checkbox.class).checked(pick().flag).onChange(on -> {
                pick().flag = on;
                grid.page(0);
                refresh();
            });
            case "egg" -> {
                // Legendary species can never become the pity target. Clicking the current pity
                // species sends an empty id to clear it; any other species sends its own id to
                // become the target.
                square2.onClick(click -> {
                    StoreCratePacket.Species species = selectedSpecies();
                    StoreCratePacket detail = StoreCache.crate(crate());
                    if (species == null || detail == null || species.legendary()) return;
                    String pity = detail.pity().equals(species.id()) ? "" : species.id();
                    StoreNet.action(square2, "PITY", crate(), pity, 0, 0.0,
                            result -> StoreNet.request("crate", crate(), true));
                });
                ui.find("shiny", Checkbox.class).checked(pick().flag).onChange(on -> {
                    pick().flag = on;
                    refresh();
                });
            }
        }
        // Spinner grids drill through drill, so only the other kinds store the clicked entry as
        // the selection.
        if (!kind.equals("spinner")) grid.onSelect(picked -> {
            pick().selected = key(picked);
            refresh();
        });
        // The large grid is only shown for rewards, and it stores its selection into the same
        // memory as the regular grid.
        if (big != null) big.onSelect(picked -> {
            pick().selected = key(picked);
            refresh();
        });
        ui.find("retry", Link.class).onClick(click -> retry("crate", crate()));
    }

    /**
     * Produces the string stored in Memory.selected, matching the key each grid uses for its
     * items: a group's key, a reward's displayed name, or a species id. Any other object maps to
     * the empty string. Two rewards with the same name therefore share one selection.
     */
    private static String key(Object entry) {
        return switch (entry) {
            case StoreCratePacket.Group group -> group.key();
            case StoreCratePacket.Reward reward -> reward.name().getString();
            case StoreCratePacket.Species species -> species.id();
            default -> "";
        };
    }

    // Clicking a group in a spinner crate opens the items inside that category.
    private void drill(StoreCratePacket.Group group) {
        // A null group is ignored rather than opening an items page.
        if (group != null) screen.items(crate(), group.key(), group.kind());
    }

    @Override
    protected void request() {
        ask("crates", "");
        ask("wallet", "");
        ask("store", "");
        // An empty crate id skips the crate detail request and asks only for the three shared data
        // sets.
        if (!crate().isEmpty()) ask("crate", crate());
    }

    /**
     * Null until the crate's detail is in the cache, so every caller checks for null.
     */
    private StoreCratePacket detail() { return StoreCache.crate(crate()); }

    // Rewards sort rarest first, then by name.
    private List<StoreCratePacket.Reward> shownRewards() {
        StoreCratePacket detail = detail();
        if (detail == null) return List.of();
        // Ascending chance puts the smallest odds first, so 0.5 comes before 2.0. Equal chances
        // fall back to the lowercased card name.
        return detail.rewards().stream()
                .sorted(Comparator.comparingDouble(StoreCratePacket.Reward::chance)
                        .thenComparing(reward -> GtsUi.cardName(reward.name()).getString().toLowerCase(Locale.ROOT)))
                .toList();
    }

    /**
     * Returns the shown reward whose name matches the remembered selection. A missing or stale
     * selection falls back to the first reward, and an empty list gives null.
     */
    private StoreCratePacket.Reward selectedReward() {
        List<StoreCratePacket.Reward> rewards = shownRewards();
        for (StoreCratePacket.Reward reward : rewards) {
            if (reward.name().getString().equals(pick().selected)) return reward;
        }
        return rewards.isEmpty() ? null : rewards.getFirst();
    }

    /**
     * The search is trimmed and lowercased, so " Pika " matches "Pikachu". The legendary-only
     * filter applies only to pokemon crates with the flag on.
     */
    private List<StoreCratePacket.Species> shownSpecies() {
        StoreCratePacket detail = detail();
        if (detail == null) return List.of();
        String search = pick().search.trim().toLowerCase(Locale.ROOT);
        boolean legends = kind.equals("pokemon") && pick().flag;
        return detail.species().stream()
                .filter(species -> !legends || species.legendary())
                .filter(species -> search.isEmpty() || species.name().getString().toLowerCase(Locale.ROOT)
                        .contains(search))
                .toList();
    }

    /**
     * Same fallback as selectedReward: match the remembered id, else the first shown species, else
     * null.
     */
    private StoreCratePacket.Species selectedSpecies() {
        List<StoreCratePacket.Species> shown = shownSpecies();
        for (StoreCratePacket.Species species : shown) {
            if (species.id().equals(pick().selected)) return species;
        }
        return shown.isEmpty() ? null : shown.getFirst();
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        StoreCratesPacket.Crate entry = screen.crateEntry(crate());
        StoreCratePacket detail = detail();
        StoreCatalogPacket catalog = StoreCache.catalog();
        // Non-null while the crate is loading or has a load message. It replaces the header text
        // and keeps the empty label hidden.
        net.minecraft.class_2561 loading = loadText("crate", crate());
        String name = entry == null ? "" : entry.name().getString();
        int count = 0;
        switch (kind) {
            case "spinner" -> {
                List<StoreCratePacket.Group> groups = detail == null ? List.of() : detail.groups();
                grid.items(groups, StoreCratePacket.Group::key, this::groupCard);
                count = groups.size();
                ui.find("info-text", Label.class).text(loading != null ? loading : header(entry));
                ui.find("bundles-link", Link.class).visible(entry != null && entry.bundles());
                StoreUi.pane(ui, entry == null ? null : AllCratesPage.cratePane(screen, catalog, entry));
                // Shown only while a key is held and a key option exists, because with no key held
                // the main button already offers the purchase.
                square2.visible(entry != null && screen.keyOption(entry.id()) != null
                        && screen.held(entry.id()) > 0);
            }
            case "rewards" -> {
                List<StoreCratePacket.Reward> rewards = shownRewards();
                StoreCratePacket.Reward selected = selectedReward();
                // Writes the fallback selection back so it stays selected on later refreshes.
                if (selected != null) pick().selected = selected.name().getString();
                // Up to four rewards show as large cards sized to fit the room; more fall back to
                // the regular grid.
                boolean large = !rewards.isEmpty() && rewards.size() <= 4;
                grid.visible(!large);
                big.visible(large);
                // The card width shrinks as the count grows: 1 reward is 200 wide, 2 are 140, 3
                // are 96 and 4 are 72, each 150 tall.
                if (large) big.card(new Dim(rewards.size() == 1 ? 200 : rewards.size() == 2 ? 140
                        : rewards.size() == 3 ? 96 : 72, 150));
                (large ? big : grid).items(rewards, reward -> reward.name().getString(),
                        (card, reward) -> rewardCard(card, reward, large));
                (large ? big : grid).select(pick().selected);
                (large ? grid : big).items(List.of(), reward -> reward, (card, reward) -> {});
                count = rewards.size();
                ui.find("info-text", Label.class).text(loading != null ? loading : header(entry));
                rewardPane(ui, catalog, entry, selected);
            }
            default -> {
                List<StoreCratePacket.Species> shown = shownSpecies();
                StoreCratePacket.Species selected = selectedSpecies();
                // Stores the fallback species so the grid highlight and the pane agree.
                if (selected != null) pick().selected = selected.id();
                grid.items(shown, StoreCratePacket.Species::id, this::speciesTile);
                grid.select(pick().selected);
                count = shown.size();
                ui.find("info-text", Label.class).text(loading != null ? loading : header(entry));
                // Brings the checkbox back in line with the remembered flag after a rebuild.
                if (shinyBox()) ui.find("shiny", Checkbox.class).checked(pick().flag);
                speciesPane(ui, catalog, entry, selected);
            }
        }
        // The retry link appears only when the crate request has failed.
        ui.find("retry", Link.class).visible(StoreNet.state("crate", crate()) == LoadState.FAILED);
        Label empty = ui.find("empty", Label.class);
        empty.visible(loading == null && count == 0);
        // Says "no matches" only when the crate has species but the search or filter removed them
        // all. Spinner and rewards crates, and crates without species, show the generic empty
        // text.
        empty.text(class_2561.method_43471(detail != null && species() && !detail.species().isEmpty()
                ? "menukit.no_matches" : "store.empty.crate"));
        screen.crateCrumb(entry == null ? net.minecraft.class_2561.method_43473() : entry.name(), null);
        // The main button's job follows the one rule: hold a key, open; hold none, purchase it.
        StoreCatalogPacket.Option option = screen.keyOption(crate());
        // Without a crate entry there is nothing to open or buy, so the main button is hidden.
        if (entry != null) {
            mainButton(screen, main, entry, option);
        } else {
            main.visible(false);
        }
        // The trophy shows the crate's leaderboard when it has leaders.
        leaderboard(screen, trophy, entry);
        footer();
    }

    /**
     * Gives empty text without an entry, otherwise the crate name drawn in the crate's own
     * colours.
     */
    private static net.minecraft.class_2561 header(StoreCratesPacket.Crate entry) {
        return entry == null ? net.minecraft.class_2561.method_43473()
                : StoreFormat.crateColours(entry.name(), entry.name().getString());
    }

    // The crate's one button: hold a key, open (or hatch) it; hold none, purchase it. Greyed out
    // when neither is possible.
    static void mainButton(StoreScreen screen, Button main, StoreCratesPacket.Crate crate,
                            StoreCatalogPacket.Option option) {
        // The label comes from two checks: the crate's group ("eggs" gives hatch or purchase_egg,
        // anything else gives open or purchase_key) and whether a key is held.
        boolean held = screen.held(crate.id()) > 0;
        boolean egg = crate.group().equals("eggs");
        main.visible(true);
        main.label(class_2561.method_43471(held ? egg ? "store.button.hatch" : "store.button.open"
                : egg ? "store.button.purchase_egg" : "store.button.purchase_key"));
        StoreUi.spinSound(main, held);
        // Usable when a key is held or a purchase option exists. Otherwise the button turns gray,
        // is disabled and shows the not-for-sale tooltip; a usable button clears that tooltip by
        // passing null.
        boolean usable = held || option != null;
        main.colour(usable ? "green" : "gray");
        main.enabled(usable);
        main.tooltip(usable ? null : class_2561.method_43471("store.crate.not_for_sale"));
    }

    // The trophy's hover card lists the crate's top openers; it is hidden when there are none.
    static void leaderboard(StoreScreen screen, Button trophy, StoreCratesPacket.Crate crate) {
        // A null crate or missing detail hides the trophy, just like an empty leader list.
        StoreCratePacket detail = crate == null ? null : StoreCache.crate(crate.id());
        boolean shown = detail != null && !detail.leaders().isEmpty();
        trophy.visible(shown);
        // The hover card is built only when it is shown. It carries the leaders plus the viewer's
        // own place and open count from the detail.
        trophy.tooltipCard(!shown ? null : PlacesPopup.card(screen.ui(),
                net.minecraft.class_2561.method_43473(),
                net.minecraft.class_2561.method_43469("store.leaderboard.sub", StoreFormat.name(crate.name())),
                detail.leaders(), detail.yourPlace(), detail.yourOpens(), true));
    }

    private void groupCard(Card card, StoreCratePacket.Group group) {
        card.state(CardState.IDLE);
        // A group with colour stops draws a gradient swatch in place of its item icon; with no
        // stops it shows the icon.
        boolean gradient = !group.colours().isEmpty();
        ItemView icon = card.find("icon", ItemView.class);
        icon.visible(!gradient);
        icon.stack(group.icon());
        Swatch swatch = card.find("swatch", Swatch.class);
        swatch.visible(gradient);
        if (gradient) swatch.stops(group.colours().stream().mapToInt(Integer::intValue).toArray());
        // In a limited crate, group names take the crate's colours.
        StoreCratesPacket.Crate entry = screen.crateEntry(crate());
        boolean limited = entry != null && entry.group().equals("limited");
        card.find("name", Label.class).text(limited
                ? StoreFormat.crateColours(entry.name(), group.name().getString()) : group.name());
        // The tag is the server's rarity tier. Absent means no tag.
        String rarity = StoreUi.rarity(group.tier());
        Glyph tag = card.find("tag", Glyph.class);
        tag.visible(rarity != null);
        if (rarity != null) tag.name("pill:" + rarity);
        // The line under the name shows the group's roll chance.
        card.find("line", Label.class).text(net.minecraft.class_2561.method_43470(
                StoreFormat.precise(group.chance())));
        // The tip widget is expanded once per card on each refresh and anchored to the mouse.
        card.tooltipCardAtMouse(groupTip(group));
    }

    // The group hover: the name over the category's stat table of owned items and trophies. Exotic
    // groups show the name alone.
    private net.quarovo.apexintegration.modules.menukit.core.Widget groupTip(StoreCratePacket.Group group) {
        // Expands a fresh copy of the tip template each call, so every card owns its own tip.
        net.quarovo.apexintegration.modules.menukit.core.Widget tip = ui().expand("store-category-tip", java.util.Map.of());
        boolean exotic = group.kind().equals("exotic");
        StoreCratesPacket.Crate entry = screen.crateEntry(crate());
        net.minecraft.class_2561 name = group.name();
        // Limited crates give the name the crate's colours; the crate with id "cosmetic" uses
        // aqua. Both add the same formatting to the name.
        if (entry != null && entry.group().equals("limited")) {
            name = StoreFormat.crateColours(entry.name(), group.name().getString())
                    .method_27692(net.minecraft.class_124.field_1067);
        } else if (entry != null && entry.id().equals("cosmetic")) {
            name = StoreFormat.coloured(group.name(), 0x55FFFF).method_27692(net.minecraft.class_124.field_1067);
        }
        // The plate grows to the name rather than clipping a long one.
        int nameWidth = net.quarovo.apexintegration.modules.menukit.core.DrawContext.font()
                .method_27525(name) + 14;
        // 14 is added as padding. A non-exotic tip is at least 140 wide, so a 100-pixel name gives
        // 140 and a 150-pixel name gives 164. An exotic tip is exactly the padded name width.
        tip.width = net.quarovo.apexintegration.modules.menukit.core.Size.fixed(exotic ? nameWidth : Math.max(140, nameWidth));
        net.quarovo.apexintegration.modules.menukit.core.Ui.findIn(tip, "tip-name", Label.class).text(name);

        net.quarovo.apexintegration.modules.menukit.core.Ui.findIn(tip, "tip-table", net.quarovo.apexintegration.modules.menukit.core.Widget.class)
                .visible(!exotic);
        net.quarovo.apexintegration.modules.menukit.core.Ui.findIn(tip, "tip-bar", net.quarovo.apexintegration.modules.menukit.widgets.Bar.class)
                .frac(group.total() <= 0 ? 0f : (float) group.owned() / group.total());
        net.quarovo.apexintegration.modules.menukit.core.Ui.findIn(tip, "tip-owned", Label.class).text(
                net.minecraft.class_2561.method_43470(StoreFormat.full(group.owned()) + "/"
                        + StoreFormat.full(group.total())));
        // The holder's count of this category's trophies over the category's total. Hidden where
        // the category has no trophies at all.
        net.quarovo.apexintegration.modules.menukit.core.Ui.findIn(tip, "tip-trophies-row",
                net.quarovo.apexintegration.modules.menukit.core.Widget.class).visible(group.trophiesTotal() > 0);
        net.quarovo.apexintegration.modules.menukit.core.Ui.findIn(tip, "tip-trophies",
                net.quarovo.apexintegration.modules.menukit.widgets.Amount.class).value(group.trophies());
        net.quarovo.apexintegration.modules.menukit.core.Ui.findIn(tip, "tip-trophies-total", Label.class)
                .text(net.minecraft.class_2561.method_43470(" / " + StoreFormat.full(group.trophiesTotal())));
        return tip;
    }

    // Rewards as cards, not list rows: image, name, the detail line on large cards, and the odds.
    private void rewardCard(Card card, StoreCratePacket.Reward reward, boolean big) {
        card.state(CardState.IDLE);
        card.find("icon", ItemView.class).stack(reward.icon());
        card.find("name", Label.class).text(GtsUi.cardName(reward.name()));
        Label line = card.find("line", Label.class);
        net.minecraft.class_2561 detail = GtsUi.cardName(reward.detail());
        // The detail line is hidden when blank or when it repeats the card name.
        line.visible(big && !detail.getString().isBlank()
                && !detail.getString().equals(GtsUi.cardName(reward.name()).getString()));
        line.text(detail);
        card.find("price", Label.class).text(net.minecraft.class_2561.method_43470(
                StoreFormat.precise(reward.chance())));
        // The tooltip is built when it is shown, from the reward's name followed by its lore
        // lines.
        card.tooltip((Supplier<List<class_2561>>) () -> {
            java.util.List<net.minecraft.class_2561> lines = new java.util.ArrayList<>();
            lines.add(reward.name());
            lines.addAll(StoreUi.lore(reward.lore()));
            return lines;
        });
        net.quarovo.apexintegration.modules.menukit.widgets.Icon check =
                net.quarovo.apexintegration.modules.menukit.core.Ui.search(card, "check",
                        net.quarovo.apexintegration.modules.menukit.widgets.Icon.class);
        // search may find no check icon in this card, so the null check comes before hiding it.
        if (check != null) check.visible(false);
    }

    // The selected reward's pane: its icon, name, and the crate's store price. The side button
    // has no job here.
    private void rewardPane(Ui ui, StoreCatalogPacket catalog, StoreCratesPacket.Crate entry,
                             StoreCratePacket.Reward reward) {
        // The side button is always hidden for rewards, even when no reward is selected.
        square2.visible(false);
        if (reward == null) {
            StoreUi.pane(ui, null);
            return;
        }
        // The price line needs the crate entry; without one the pane shows only the icon and name.
        List<StoreUi.Line> lines = entry == null ? List.of()
                : List.of(AllCratesPage.storePrice(screen, catalog, entry));
        StoreUi.pane(ui, new StoreUi.Pane()
                .item(reward.icon())
                .name(GtsUi.cardName(reward.name()))
                .lines(lines));
        // The pane name's hover shows the reward's lore, read when it is shown.
        ui.find("pane-name", Label.class).tooltip((Supplier<List<class_2561>>) () -> StoreUi.lore(reward.lore()));
    }

    // The odds a species rolls at: its own, times the shiny chance while the shiny toggle is on.
    private double chance(StoreCratePacket.Species species) {
        // With shiny on, a species chance of 5 and a shiny chance of 0.01 give 0.05. Without
        // detail the species' own chance is used.
        StoreCratePacket detail = detail();
        boolean shiny = shinyBox() && pick().flag && detail != null;
        return shiny ? species.chance() * detail.shinyChance() : species.chance();
    }

    private java.util.List<String> aspects(StoreCratePacket.Species species) {
        // Builds a new list before adding "shiny", so the species' own aspect list is left
        // unchanged.
        if (shinyBox() && pick().flag) {
            java.util.List<String> aspects = new java.util.ArrayList<>(species.aspects());
            aspects.add("shiny");
            return aspects;
        }
        return species.aspects();
    }

    private net.minecraft.class_2561 speciesName(StoreCratePacket.Species species) {
        // Only egg crates colour species names with the crate's colours; elsewhere they are plain
        // white.
        StoreCratesPacket.Crate entry = kind.equals("egg") ? screen.crateEntry(crate()) : null;
        if (entry == null) return StoreFormat.coloured(species.name(), 0xFFFFFF);
        // With shiny on, the name is wrapped in the shiny translation before the crate colours are
        // applied.
        String name = shinyBox() && pick().flag
                ? net.minecraft.class_2561.method_43469("store.items.shiny", species.name().getString()).getString()
                : species.name().getString();
        return StoreFormat.crateColours(entry.name(), name);
    }

    // A species tile: its model with the rolling aspects, its name and chance, and a corner plate
    // for the pity boost or a legendary outside legend crates.
    private void speciesTile(Card card, StoreCratePacket.Species species) {
        StoreCratePacket detail = detail();
        // The pity species draws its card in the EQUIPPED state.
        boolean pity = detail != null && detail.pity().equals(species.id());
        card.state(pity ? CardState.EQUIPPED : CardState.IDLE);
        PokemonPreview model = card.find("model3d", PokemonPreview.class);
        // Species the client cannot resolve get no model instead of a broken one.
        Species found = GtsUi.species(species.species());
        model.visible(found != null);
        if (found != null) model.pokemon(found, new HashSet<>(aspects(species))).live(false);
        // A blacklisted species has its model dimmed to 35% opacity, shows the cross icon and has
        // its name drawn in a muted blue.
        model.alpha(species.blacklisted() ? 0.35f : 1f);
        card.find("cross", Icon.class).visible(species.blacklisted());
        card.find("name", Label.class).text(species.blacklisted()
                ? StoreFormat.coloured(species.name(), 0x8FB3D9) : speciesName(species));
        card.find("chance", Label.class).text(net.minecraft.class_2561.method_43470(
                StoreFormat.precise(chance(species))));
        Widget corner = card.find("corner-plate", Widget.class);
        // The legendary plate shows outside legend crates only, since there every species would
        // carry it.
        boolean legendary = !kind.equals("legend") && species.legendary();
        corner.visible(pity || legendary);
        // When a species is both the pity target and legendary, the pity boost takes the corner.
        if (pity) card.find("corner", Label.class).text(net.minecraft.class_2561.method_43470(
                StoreFormat.boost(detail.pityBoost())));
        else if (legendary) card.find("corner", Label.class).text(class_2561.method_43471("store.crate.legendary_plate"));
        // In an egg crate, a species that is a reskin shows the exotic tooltip for what it becomes.
        ItemsPage.Skin skin = kind.equals("egg") ? ItemsPage.skin(species.id()) : null;
        // The tooltip reads the shiny flag when it is shown, so it follows the toggle without a
        // rebuild. Its tier tags use the shiny or normal tier to match.
        if (skin != null) card.tooltip((Supplier<List<class_2561>>) () -> {
            boolean shiny = pick().flag;
            String name = skin.entry().fullName(skin.variant());
            if (shiny) name = net.minecraft.class_2561.method_43469("store.items.shiny", name).getString();
            return StoreUi.exoticTooltip(net.minecraft.class_2561.method_43469("store.items.reskin", name)
                    .getString(), skin.category(), skin.variant(),
                    StoreUi.exoticTags(shiny ? species.shinyTier() : species.tier(), skin.category()));
        });
    }

    private void speciesPane(Ui ui, StoreCatalogPacket catalog, StoreCratesPacket.Crate entry,
                              StoreCratePacket.Species species) {
        StoreCratePacket detail = detail();
        // With no species or no detail, the pane is cleared and the side button hidden, so no
        // blacklist or pity control stays on screen.
        if (species == null || detail == null) {
            StoreUi.pane(ui, null);
            square2.visible(false);
            return;
        }
        boolean pity = detail.pity().equals(species.id());
        java.util.List<StoreUi.Line> lines = new ArrayList<>();
        // The chance lines appear only when the chance is above zero. The legendary chance is
        // shown in egg and pokemon crates; the shiny chance is shown where the shiny toggle
        // exists.
        if ((kind.equals("egg") || kind.equals("pokemon")) && detail.legendaryChance() > 0) {
            lines.add(StoreUi.Line.of("store.pane.legendary_chance",
                    net.minecraft.class_2561.method_43470(StoreFormat.exact(detail.legendaryChance()))));
        }
        if (shinyBox() && detail.shinyChance() > 0) {
            lines.add(StoreUi.Line.of("store.pane.shiny_chance",
                    net.minecraft.class_2561.method_43470(StoreFormat.exact(detail.shinyChance()))));
        }
        if (species.ivs() > 0) lines.add(StoreUi.Line.of("store.pane.perfect_ivs",
                net.minecraft.class_2561.method_43470(String.valueOf(species.ivs()))));
        // Forms are listed only in egg crates and only when the species has more than one.
        if (kind.equals("egg") && species.forms().size() > 1) {
            lines.add(StoreUi.Line.of("store.pane.forms",
                    net.minecraft.class_2561.method_43470(String.join(", ", species.forms()))));
        }
        if (kind.equals("legend")) {
            // Shows how many blacklist slots are used out of the crate's maximum.
            lines.add(StoreUi.Line.of("store.pane.blacklist", net.minecraft.class_2561.method_43469("store.crate.used_of",
                    detail.blacklist().size(), detail.blacklistMax())));
        }
        // In egg crates the current pity species gets a gold line with its boost.
        if (kind.equals("egg") && pity) {
            lines.add(StoreUi.Line.of("store.pane.pity", net.minecraft.class_2561.method_43470(
                    StoreFormat.boost(detail.pityBoost())).method_54663(0xFFD84A)));
        }
        if (entry != null) lines.add(AllCratesPage.storePrice(screen, catalog, entry));
        java.util.List<String> pills = new java.util.ArrayList<>();
        if (kind.equals("egg")) {
            // The egg tier pill follows the shiny toggle and is left out when that tier is empty.
            String tier = pick().flag ? species.shinyTier() : species.tier();
            if (!tier.isEmpty()) pills.add(tier);
        }
        StoreUi.pane(ui, new StoreUi.Pane()
                .species(species.species(), aspects(species))
                .name(speciesName(species))
                .pills(pills)
                .lines(lines));
        // The side button: blacklist in a legend crate, pity otherwise, nothing in a pokemon crate.
        if (kind.equals("pokemon")) {
            square2.visible(false);
        } else if (kind.equals("legend")) {
            square2.icon(CROSS);
            // The blacklist is full only for adding: with a maximum of 3 and 3 used, other species
            // are disabled while blacklisted ones can still be removed.
            boolean full = !species.blacklisted() && detail.blacklist().size() >= detail.blacklistMax();
            square2.visible(true);
            square2.enabled(!full);
            square2.alpha(species.blacklisted() ? 1f : 0.55f);
            // The tooltip checks in order: removal first, then a maximum of zero or less, then a
            // full list, then add.
            square2.tooltip(class_2561.method_43471(species.blacklisted() ? "store.crate.blacklist_remove"
                    : detail.blacklistMax() <= 0 ? "store.crate.blacklist_none"
                    : full ? "store.crate.blacklist_full" : "store.crate.blacklist_add"));
        } else {
            // Reached for egg crates and any other species kind not handled above. Legendaries
            // cannot be the pity target, and the current target is drawn at full opacity.
            square2.icon(HEART);
            square2.visible(true);
            square2.enabled(!species.legendary());
            square2.alpha(pity ? 1f : 0.55f);
            square2.tooltip(class_2561.method_43469(species.legendary() ? "store.crate.pity_legendary"
                    : pity ? "store.crate.pity_clear" : "store.crate.pity_set",
                    new Object[]{StoreFormat.boost(detail.pityBoost())}));
        }
    }
}
