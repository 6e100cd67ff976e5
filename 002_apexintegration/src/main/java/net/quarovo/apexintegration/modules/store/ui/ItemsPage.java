/*
 * Runs the client store page that lists one crate group's items as a grid of cards, with a detail
 * pane for the selected item. `request` asks for the crate list, wallet, crate detail, item list
 * and the wardrobe profile. `refresh` then rebuilds everything from `StoreCache`: it filters and
 * sorts the items, picks a selection, fills the cards, and sets the info and empty labels, the
 * pane and the buy or open button. Widget callbacks bound once in `bindPage` write to two
 * remembered states and call `refresh` again: the page's `memory` holds sort, reversal and
 * hide-owned, and the per-group `pick()` memory holds search, selection and the legendary filter.
 * Exotic reskin ids are resolved against `ExoticCatalog` so their cards and pane can show species
 * models and forms.
 */
package net.quarovo.apexintegration.modules.store.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticType;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticModelRenderer;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticStyle;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.preview.PlayerPreview;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemList;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.store.StoreCache;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.modules.store.StoreNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.TitleLook;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TypeView;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;
import net.quarovo.apexintegration.packets.store.StoreCratePacket;
import net.quarovo.apexintegration.packets.store.StoreCratesPacket;
import net.quarovo.apexintegration.packets.store.StoreItemsPacket;

import org.jetbrains.annotations.Nullable;

/** A grid of a crate's items. */
@Environment(EnvType.CLIENT)
public final class ItemsPage extends StorePage {

    /**
     * Sort keys offered by the sort chip; each also names the translation keys `store.sort.<key>`,
     * `.first` and `.last`, and any stored value not in this list falls back to "rarity".
     */
    private static final List<String> SORTS = List.of("rarity", "name");
    /** Title plate tint on a card the player has not unlocked. */
    private static final int LOCKED_PLATE = 0x8FB3D9;

    /**
     * Widgets looked up once in `bindPage` and reused by every `refresh`; `main` buys or opens the
     * crate and `trophy` takes the leaderboard icon.
     */
    private ItemList grid;
    private Button main;
    private Button trophy;
    /** The item key whose pose the panel preview is showing. */
    private String posed;
    /** The exotic form the pane's form switcher is showing. */
    private String formName;

    public ItemsPage(StoreScreen screen, String id, String layout) {
        super(screen, id, layout);
    }

    @Override
    public boolean crates() {
        return true;
    }

    @Override
    public String nav() {
        // Navigation key for this page, e.g. crate id "c1" gives "c-c1".
        return "c-" + screen.crateId();
    }

    @Override
    protected boolean onBack() {
        // Going back returns to the owning crate's page rather than the previous screen, and
        // reports the back action as handled.
        screen.crate(screen.crateId());
        return true;
    }

    /** The grid's own memory, kept per crate and group. */
    private StoreScreen.Memory pick() {
        // The key joins crate and group, e.g. crate "c1" and group "g2" use memory "items:c1|g2",
        // so search, selection and the legendary toggle are kept separately for each group.
        return screen.memory("items:" + screen.crateId() + "|" + screen.group());
    }

    private String sort() {
        // Reads the page-level memory, not `pick()`, so the chosen sort carries over between
        // groups.
        return memory.sort != null && SORTS.contains(memory.sort) ? memory.sort : "rarity";
    }

    /**
     * Returns an empty list until the item packet is cached; otherwise it applies the hide-owned,
     * legendary-only and name-search filters and then sorts, with search matched
     * case-insensitively as a substring.
     */
    private List<StoreItemsPacket.Item> shown() {
        StoreItemsPacket items = StoreCache.items(screen.crateId(), screen.group());
        if (items == null) return List.of();
        String search = pick().search.trim().toLowerCase(Locale.ROOT);
        Comparator<StoreItemsPacket.Item> byName = Comparator.comparing(item ->
                item.name().getString().toLowerCase(Locale.ROOT));
        Comparator<StoreItemsPacket.Item> order;
        if (sort().equals("name")) {
            order = memory.reversed ? byName.reversed() : byName;
        } else {
            // Rarity order negates the rarity's position in `StoreUi.RARITIES`, so an index of 3
            // sorts before an index of 1. Ties go to lower odds first, then to name; reversing
            // flips the whole chain, tie-breakers included.
            Comparator<StoreItemsPacket.Item> byRarity = Comparator
                    .comparingInt((StoreItemsPacket.Item item) ->
                            -StoreUi.RARITIES.indexOf(StoreUi.rarity(item.tier())))
                    .thenComparingDouble(StoreItemsPacket.Item::odds)
                    .thenComparing(byName);
            order = memory.reversed ? byRarity.reversed() : byRarity;
        }
        // The hide-owned flag comes from the page memory and the legendary flag from `pick()`.
        // Items whose id resolves to no exotic skin are dropped when the legendary filter is on.
        return items.items().stream()
                .filter(item -> !memory.flag || !item.owned())
                .filter(item -> !pick().flag
                        || skin(item.id()) != null && skin(item.id()).entry().legendary)
                .filter(item -> search.isEmpty()
                        || item.name().getString().toLowerCase(Locale.ROOT).contains(search))
                .sorted(order)
                .toList();
    }

    /**
     * Keeps the remembered selection when its item is still shown, else falls back to the first
     * shown item, and returns null only when nothing is shown.
     */
    private StoreItemsPacket.Item selected(List<StoreItemsPacket.Item> shown) {
        for (StoreItemsPacket.Item item : shown) {
            if (key(item).equals(pick().selected)) return item;
        }
        return shown.isEmpty() ? null : shown.getFirst();
    }

    /**
     * Identity used for grid selection and pane posing, e.g. id "abc" with sub text "Red" gives
     * "abc|Red", so items sharing an id but differing in sub text stay distinct.
     */
    private static String key(StoreItemsPacket.Item item) {
        return item.id() + "|" + item.sub().getString();
    }

    // --- Page: build once -------------------------------------------------

    @Override
    protected void bindPage(Ui ui) {
        grid = ui.find("grid", ItemList.class);
        // Cleared on every bind so the first pane after a rebuild turns the player preview again.
        posed = null;
        main = ui.find("main", Button.class);
        trophy = ui.find("square", Button.class);
        ui.find("square2", Button.class).visible(false);
        ui.find("tabs", Tabs.class).visible(false);

        Link back = ui.find("back", Link.class);
        back.visible(true);
        back.text(class_2561.method_43471("store.items.back"));
        back.onClick(click -> screen.crate(screen.crateId()));
        trophy.icon(AllCratesPage.TROPHY);
        // Opens the crate when the player holds at least one, otherwise starts a purchase of the
        // crate's key option; does nothing while the crate entry is not cached.
        main.onClick(click -> {
            StoreCratesPacket.Crate entry = screen.crateEntry(screen.crateId());
            if (entry == null) return;
            if (screen.held(entry.id()) > 0) screen.open(entry.id(), main);
            else screen.purchase(screen.keyOption(entry.id()));
        });

        SearchField search = ui.find("search", SearchField.class);
        // Only pushes the remembered search when it differs, so the field is not reset needlessly
        // on rebind.
        if (!search.text().equals(pick().search)) search.text(pick().search);
        search.onChange(text -> {
            pick().search = text;
            grid.page(0);
            refresh();
        });

        // Hiding owned items is only offered where the layout has the toggle.
        Checkbox hideOwned = ui.lookup("hide-owned", Checkbox.class);
        if (hideOwned == null) {
            // With no toggle in this layout the flag is cleared, so the owned filter cannot stay
            // on with no way to turn it off.
            memory.flag = false;
        } else {
            hideOwned.checked(memory.flag)
                    .onChange(on -> { memory.flag = on; grid.page(0); refresh(); });
        }
        // Legendary-only filter, remembered per group.
        Checkbox legends = ui.lookup("legends", Checkbox.class);
        if (legends != null) {
            legends.onChange(on -> { pick().flag = on; grid.page(0); refresh(); });
        }

        // Each option carries its label plus two order texts built from the same pair in opposite
        // order, one for normal and one for reversed direction.
        List<Option> sorts = new ArrayList<>();
        for (String sort : SORTS) {
            String key = "store.sort." + sort;
            class_2561 first = class_2561.method_43471(key + ".first");
            class_2561 last = class_2561.method_43471(key + ".last");
            sorts.add(new Option(sort, class_2561.method_43471(key),
                    class_2561.method_43469("menukit.order", first, last),
                    class_2561.method_43469("menukit.order", last, first)));
        }
        CycleChip sort = ui.lookup("sort", CycleChip.class);
        if (sort != null) {
            // Changing the sort or flipping its direction stores it in the page memory, returns
            // the grid to its first page and refreshes, as the search and filter callbacks also
            // do.
            sort.values(sorts).value(sort()).reversed(memory.reversed)
                    .onChange(value -> {
                        memory.sort = value;
                        grid.page(0);
                        refresh();
                    })
                    .onReverse(flip -> {
                        memory.reversed = flip;
                        grid.page(0);
                        refresh();
                    });
        }

        // Selecting a card also clears the form picked in the exotic pane, so the new item opens
        // on the form its own id names.
        grid.onSelect((StoreItemsPacket.Item item) -> {
            pick().selected = key(item);
            formName = null;
            refresh();
        });
        // Switches the form shown in the exotic preview.
        ui.find("pane-forms", OptionGroup.class).onChange(name -> {
            formName = name;
            refresh();
        });
        ui.find("retry", Link.class).onClick(click -> retry("items", screen.crateId() + "|" + screen.group()));
    }

    @Override
    protected void request() {
        // Asks for crates, wallet, crate detail and this group's items, the last keyed as
        // "crateId|group", the same key `retry` and `loadText` use.
        ask("crates", "");
        ask("wallet", "");
        ask("crate", screen.crateId());
        ask("items", screen.crateId() + "|" + screen.group());
        // The player preview needs the wardrobe profile.
        if (WardrobeCache.profile() == null) {
            WardrobeNet.request("profile", null, WardrobeCache.SELF, "");
        }
    }

    /**
     * Finds the crate detail's group whose key equals the screen's current group; null when the
     * detail is not cached or no key matches.
     */
    private StoreCratePacket.Group group() {
        StoreCratePacket detail = StoreCache.crate(screen.crateId());
        if (detail == null) return null;
        for (StoreCratePacket.Group group : detail.groups()) {
            if (group.key().equals(screen.group())) return group;
        }
        return null;
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        StoreCratesPacket.Crate entry = screen.crateEntry(screen.crateId());
        StoreCratePacket.Group group = group();
        List<StoreItemsPacket.Item> shown = shown();
        StoreItemsPacket.Item selected = selected(shown);
        // Writes the fallback selection back to memory before the grid is filled, so `grid.select`
        // and the pane agree on one item.
        if (selected != null) pick().selected = key(selected);

        grid.items(shown, ItemsPage::key, this::card);
        // Reflect the remembered legends toggle when the page is rebuilt.
        Checkbox legends = ui.lookup("legends", Checkbox.class);
        if (legends != null) legends.checked(pick().flag);
        grid.select(pick().selected);

        String arg = screen.crateId() + "|" + screen.group();
        class_2561 loading = loadText("items", arg);
        StoreItemsPacket items = StoreCache.items(screen.crateId(), screen.group());
        CycleChip sort = ui.lookup("sort", CycleChip.class);
        if (sort != null) {
            // The sort chip is shown while items are unloaded or when no item is a pin; any pin in
            // the group hides it.
            sort.visible(items == null || items.items().stream().noneMatch(ItemsPage::pin));
        }
        int total = items == null ? 0 : items.items().size();
        long owned = items == null ? 0 : items.items().stream().filter(StoreItemsPacket.Item::owned).count();
        // Exotic groups show no unlock count.
        boolean exotic = group != null && group.kind().equals("exotic");
        // Loading or error text wins; exotic groups get an empty line; other groups show owned out
        // of total, counted over the full packet and not the filtered list.
        ui.find("info-text", Label.class).text(loading != null ? loading
                : exotic ? class_2561.method_43473()
                : class_2561.method_43469("store.items.unlocked",
                        StoreFormat.full(owned), StoreFormat.full(total)));
        ui.find("retry", Link.class).visible(StoreNet.state("items", arg) == LoadState.FAILED);

        Label empty = ui.find("empty", Label.class);
        empty.visible(loading == null && shown.isEmpty());
        // Explains an empty grid: the group has no items at all, every item is owned while
        // hide-owned is on, or the search and filters match nothing.
        empty.text(class_2561.method_43471(total == 0 ? "store.empty.items"
                : memory.flag ? "store.items.all_owned" : "menukit.no_matches"));

        screen.crateCrumb(entry == null ? class_2561.method_43473() : entry.name(),
                group == null ? null : group.name());
        // Called with the possibly null selection; a null item clears the pane.
        showPane(ui, group, selected);

        // Buy or open the crate.
        StoreCatalogPacket.Option option = screen.keyOption(screen.crateId());
        // Without a cached crate entry there is nothing to buy or open, so the button is hidden.
        if (entry != null) CratePage.mainButton(screen, main, entry, option);
        else main.visible(false);
        CratePage.leaderboard(screen, trophy, entry);

        footer();
    }

    // --- Cards ------------------------------------------------------------

    /** Status tag for an owned item. */
    private static class_2561 owned(StoreItemsPacket.Item item) {
        return item.owned()
                ? class_2561.method_43471("store.items.owned").method_54663(0x55FF55)
                : class_2561.method_43473();
    }

    /** The tooltip shared by every item kind. */
    private static List<class_2561> tooltip(StoreItemsPacket.Item item) {
        List<class_2561> lines = new ArrayList<>();
        // Pins wrap their name in the pins format; lore follows, then a blank line and a chat
        // preview when one exists.
        lines.add(pin(item) ? class_2561.method_43469("wardrobe.pins.name", item.name()) : item.name());
        lines.addAll(item.lore());
        // Chat preview for messages and emotes.
        List<class_2561> said = said(item);
        // Message items with lines preview their filled message as a chat line; emotes with two
        // lines preview both, separated by a blank line.
        List<class_2561> body = item.kind().equals("message") && !item.lines().isEmpty()
                ? List.of(message(item, true))
                : said.isEmpty() ? List.of()
                : List.of(said.get(0), class_2561.method_43473(), said.get(1));
        if (!body.isEmpty()) {
            lines.add(class_2561.method_43473());
            lines.addAll(body);
        }
        return lines;
    }

    private static boolean pin(StoreItemsPacket.Item item) {
        return item.type().equals("PINS");
    }

    /** The name filled in for the player placeholder; Steve when no player is loaded. */
    private static class_2561 playerName() {
        class_310 minecraft = class_310.method_1551();
        // Uses the local player's profile name when a player exists, otherwise "Steve".
        return class_2561.method_43470(minecraft.field_1724 == null
                ? "Steve" : minecraft.field_1724.method_7334().getName());
    }

    /** A title's plate text: its first line, or its name when it has none. */
    private static class_2561 plate(StoreItemsPacket.Item item) {
        return item.lines().isEmpty() ? item.name() : item.lines().getFirst();
    }

    /** A message item's template with the player filled in, as a chat name
     *  when shown as chat. */
    private static class_2561 message(StoreItemsPacket.Item item, boolean chat) {
        if (item.lines().isEmpty()) return item.name();
        // Only the first line is used as the template; `%player%` becomes the chat-formatted name
        // for chat previews and the plain name on cards.
        return WardrobeText.fill(item.lines().getFirst(), Map.of("%player%",
                chat ? WardrobeText.chatName("", playerName()) : playerName()));
    }

    /** An emote's source and target lines, filled with sample names. */
    private static List<class_2561> said(StoreItemsPacket.Item item) {
        // Emotes need at least two lines; the source is the player as a chat name and the target
        // is always "Steve", and every other item gets an empty list.
        if (item.kind().equals("emote") && item.lines().size() >= 2) {
            java.util.Map<String, class_2561> names = java.util.Map.of(
                    "%source%", WardrobeText.chatName("", playerName()),
                    "%target%", class_2561.method_43470("Steve"));
            return List.of(WardrobeText.fill(item.lines().get(0), names),
                    WardrobeText.fill(item.lines().get(1), names));
        }
        return List.of();
    }

    /** A title card draws its plate, tinted while locked. */
    private void titleCard(Card card, StoreItemsPacket.Item item) {
        card.state(item.owned() ? CardState.IDLE : CardState.LOCKED);
        boolean gradient = !item.colours().isEmpty();
        // Items with colours draw the plate as a gradient over those colours; otherwise the plain
        // plate is used.
        class_2561 plate = gradient ? TitleLook.gradient(plate(item), item.colours()) : plate(item);
        Label label = card.find("plate", Label.class);
        // The locked tint applies only to non-gradient plates of unowned items. The scale that
        // follows fits the text to 112 pixels, so a plate 140 wide shrinks to 0.8 and a narrower
        // one stays at 1.
        label.text(!item.owned() && !gradient ? plate.method_27661().method_54663(LOCKED_PLATE) : plate);
        // Shrink wide plates to fit the card.
        label.scale(Math.min(1f, 112f / Math.max(1, DrawContext.font().method_27525(plate))));
        card.find("lock", Icon.class).visible(!item.owned());
        card.tooltip(() -> tooltip(item));
    }

    /** A message card shows the message text itself. */
    private void messageCard(Card card, StoreItemsPacket.Item item) {
        card.state(item.owned() ? CardState.IDLE : CardState.LOCKED);
        card.find("name", Label.class).text(StoreFormat.recoloured(StoreFormat.name(item.name()), 0xFFFFFF));
        card.find("message", Label.class).text(WardrobeText.unsigned(message(item, false)));
        card.find("lock", Icon.class).visible(!item.owned());
        card.tooltip(() -> tooltip(item));
    }

    private void card(Card card, StoreItemsPacket.Item item) {
        // Reset first because grid cards are reused between items; each sub-builder then sets its
        // own state.
        card.state(CardState.IDLE);
        // The card layout's child widgets mark which kind of card it is.
        if (Ui.search(card, "dex", Label.class) != null) { exoticCard(card, item); return; }
        if (Ui.search(card, "plate", Label.class) != null) { titleCard(card, item); return; }
        if (Ui.search(card, "message", Label.class) != null) { messageCard(card, item); return; }
        card.find("name", Label.class).text(StoreFormat.recoloured(StoreFormat.name(item.name()), 0xFFFFFF));
        card.tooltip(() -> tooltip(item));
        card.state(item.owned() ? CardState.IDLE : CardState.LOCKED);
        card.find("lock", Icon.class).visible(!item.owned());
        // Cards with an `art` icon show the wardrobe type's icon, or hide it and draw the item's
        // glyph instead when the item has one.
        Icon art = Ui.search(card, "art", Icon.class);
        if (art != null) {
            WardrobeType type = WardrobeType.of(item.type());
            boolean glyph = !item.glyph().isEmpty();
            // Unknown types fall back to the emotes icon.
            art.src(type == null ? WardrobeType.EMOTES.icon : type.icon);
            art.visible(!glyph);
            Label glyphLabel = card.find("glyph", Label.class);
            glyphLabel.text(MenuGlyphs.styled(item.glyph())).visible(glyph);
            if (glyph) TypeView.placeGlyph(glyphLabel, item.glyph(), 4f);
            return;
        }
        // Otherwise a swatch shows the colour stops when the layout has one and the item has
        // colours, and the item icon shows in every other case.
        Swatch swatch = Ui.search(card, "swatch", Swatch.class);
        ItemView icon = card.find("icon", ItemView.class);
        boolean gradient = swatch != null && !item.colours().isEmpty();
        if (swatch != null) {
            swatch.visible(gradient);
            if (gradient) swatch.stops(item.colours().stream().mapToInt(Integer::intValue).toArray());
        }
        icon.visible(!gradient);
        icon.stack(item.icon());
    }

    /** Chance lines for the pane: one per part when the group has several,
     *  else the group's own chance. */
    private List<StoreUi.Line> categoryLines(StoreCratePacket.Group group) {
        if (group == null) return List.of();
        // With several parts, each part gets its own label and precise chance; with one or none, a
        // single line uses the group chance.
        if (group.parts().size() > 1) {
            return group.parts().stream()
                    .map(part -> new StoreUi.Line(class_2561.method_43470(part.label()),
                            class_2561.method_43470(StoreFormat.precise(part.chance()))))
                    .toList();
        }
        StoreCratesPacket.Crate entry = screen.crateEntry(screen.crateId());
        // The crate-shortened group name is used when the crate entry is cached, otherwise the
        // group's full name.
        String name = entry == null
                ? group.name().getString()
                : StoreFormat.categoryShort(entry.name(), group.name());
        return List.of(new StoreUi.Line(class_2561.method_43470(name), class_2561.method_43470(StoreFormat.precise(group.chance()))));
    }

    private void showPane(Ui ui, StoreCratePacket.Group group, StoreItemsPacket.Item item) {
        // No selection clears the pane.
        if (item == null) { StoreUi.pane(ui, null); return; }
        // Only exotic items that resolve to a skin take the exotic pane; unresolved exotics fall
        // through to the generic pane.
        Skin skin = item.kind().equals("exotic") ? skin(item.id()) : null;
        if (skin != null) { exoticPane(ui, group, item, skin); return; }
        List<StoreUi.Line> lines = categoryLines(group);
        // A non-null cosmetic type for the item's icon means the item can be worn and previewed on
        // the player.
        CosmeticType worn = CosmeticState.getType(item.icon());
        List<class_2561> chat = item.kind().equals("message") && !item.lines().isEmpty()
                ? List.of(message(item, true)) : said(item);
        // Preview choice runs in a fixed priority: colour stops, then title plate, then pin glyph,
        // then chat preview, then player model, then a large item icon. Title and glyph previews
        // blank the name.
        StoreUi.Pane pane = new StoreUi.Pane().status(item.owned())
                .trophies(item.trophies())
                .name(StoreFormat.name(item.name())).pills(StoreUi.tags(item.tier()))
                .date(item.unlocked()).lines(lines);
                // The preview matches the item's kind.
                if (!item.colours().isEmpty()) {
                    pane.stops(item.colours().stream().mapToInt(Integer::intValue).toArray());
                } else if (item.kind().equals("title")) {
                    pane.plate(plate(item)).name(class_2561.method_43473());
                } else if (pin(item) && !item.glyph().isEmpty()) {
                    pane.glyph(item.glyph()).name(class_2561.method_43473());
                } else if (!chat.isEmpty()) {
                    pane.chat(chat);
                } else if (worn != null) {
                    pane.player(List.of(new StoreCatalogPacket.Piece(item.name(),
                            item.icon(), item.owned(), worn.name())));
                } else {
                    pane.item(item.icon()).large();
                }
                StoreUi.pane(ui, pane);
                // Turn the player preview only when a different item is shown.
                if (worn != null && !key(item).equals(posed)) {
                    // Bodywear turns to 155 degrees, held items to -50 and other worn types to 25,
                    // so a repeated refresh of the same item keeps any yaw the player has set.
                    ui.find("pane-player", PlayerPreview.class).yaw(worn == CosmeticType.BODYWEAR
                            ? 155f : worn == CosmeticType.HELD_ITEMS ? -50f : 25f);
                }
                // Remembers the posed item only while a worn preview is shown, so returning to it
                // later turns it again.
                posed = worn == null ? null : key(item);
    }

    // --- Exotic reskins ---------------------------------------------------

    /** An exotic skin id resolved against the {@link ExoticCatalog}. */
    record Skin(ExoticCatalog.Category category, @Nullable ExoticCatalog.Variant variant, ExoticCatalog.Entry entry,
                ExoticCatalog.Form form, boolean shiny) {}

    /** Resolve {@code KIND-SHINY-VARIANT:speciesId:formId}, or null when it
     *  names no known category and species. */
    @Nullable static Skin skin(String id) {
        // For example "exotic-shiny-gold:abc:base" splits into head ["exotic","shiny","gold"],
        // species "abc" and form "base". Fewer than three colon parts yields null.
        String[] parts = id.split(":");
        if (parts.length < 3) return null;
        String[] head = parts[0].split("-");
        for (ExoticCatalog.Category category : ExoticCatalog.categories()) {
            // Category, variant, species and form all match case-insensitively; an unmatched
            // variant, or a head with fewer than three parts, leaves the variant null.
            if (!category.id.equalsIgnoreCase(head[0])) continue;
            ExoticCatalog.Variant variant = head.length < 3 ? null
                    : category.variants.stream()
                    .filter(cut -> cut.id.equalsIgnoreCase(head[2]))
                    .findFirst().orElse(null);
            for (ExoticCatalog.Entry entry : category.entries) {
                // Species with no forms are skipped. The first matching entry wins, and a form
                // name that matches nothing falls back to the species' first form.
                if (entry.species.showdownId().equalsIgnoreCase(parts[1]) && !entry.forms.isEmpty()) {
                    ExoticCatalog.Form form = entry.forms.stream()
                            .filter(candidate -> candidate.name.equalsIgnoreCase(parts[2]))
                            .findFirst().orElse(entry.forms.getFirst());
                    // Shiny only when the second head part is "shiny"; any other second part
                    // counts as not shiny.
                    return new Skin(category, variant, entry, form,
                            head.length > 1 && head[1].equalsIgnoreCase("shiny"));
                }
            }
        }
        return null;
    }

    /** An exotic card: a live model when enabled, otherwise the dex number,
     *  and the plain item icon when the id resolves to no skin. */
    private void exoticCard(Card card, StoreItemsPacket.Item item) {
        Skin skin = skin(item.id());
        // Live models also depend on the client menu option, so a resolved skin may still show
        // only its dex number.
        boolean live = skin != null && UserOptions.getClientMenus().exoticPreviewLiveModels();
        PokemonPreview model = card.find("model", PokemonPreview.class);
        model.visible(live);
        if (live) model.pokemon(ExoticModelRenderer.slot(
                skin.entry(), skin.form(), skin.shiny(), skin.variant()));
        // Exactly one of model, dex number or plain icon is visible: the model when live, the dex
        // for a resolved skin that is not live, and the icon when the id resolves to nothing.
        card.find("dex", Label.class)
                .text(skin == null ? "" : ExoticStyle.dex(skin.entry().dexNumber))
                .visible(skin != null && !live);
        ItemView icon = card.find("icon", ItemView.class);
        icon.visible(skin == null);
        icon.stack(item.icon());
        card.find("legendary", Widget.class).visible(skin != null && skin.entry().legendary);
        card.find("owned", Label.class).text(owned(item)).visible(item.owned());
        String species = skin == null ? ""
                : skin.shiny()
                ? class_2561.method_43469("store.items.shiny", skin.entry().name()).getString()
                : skin.entry().name();
        card.find("name", Label.class).text(skin == null
                ? StoreFormat.name(item.name())
                : ExoticStyle.gradient(species,
                ExoticStyle.nameStops(skin.category(), skin.variant())));
        // Unresolved ids get a one-line reskin tooltip; resolved ones use the exotic tooltip with
        // category, variant and tier tags.
        card.tooltip(() -> skin == null
                ? List.of(class_2561.method_43469("store.items.reskin", StoreFormat.name(item.name())))
                : StoreUi.exoticTooltip(class_2561.method_43469("store.items.reskin", item.name().getString()).getString(),
                skin.category(), skin.variant(), StoreUi.exoticTags(item.tier(), skin.category())));
    }

    private void exoticPane(Ui ui, StoreCratePacket.Group group, StoreItemsPacket.Item item,
                            Skin skin) {
        List<StoreUi.Line> lines = categoryLines(group);
        // The heading depends on several parts. The shown form is the one picked in `pane-forms`,
        // matched case-sensitively by name, else the form resolved from the id.
        boolean groups = group != null && group.parts().size() > 1;
        // The form picked in the pane, else the one the id names.
        ExoticCatalog.Form form = skin.entry().forms.stream()
                .filter(candidate -> candidate.name.equals(formName))
                .findFirst().orElse(skin.form());
        // Every form of the species becomes a switcher option, with the active form preselected by
        // name.
        List<Option> forms = skin.entry().forms.stream()
                .map(each -> new Option(each.name, class_2561.method_43470(each.label)))
                .toList();
        // The reskins heading only when the group has several parts.
        StoreUi.pane(ui, new StoreUi.Pane()
                .species(skin.entry().species.getResourceIdentifier().toString(), List.copyOf(form.aspects(skin.shiny(), skin.variant())))
                .forms(forms, form.name)
                .name(ExoticStyle.gradient(
                        class_2561.method_43469("store.items.reskin", item.name().getString()).getString(),
                        ExoticStyle.nameStops(skin.category(), skin.variant())))
                .pills(StoreUi.exoticTags(item.tier(), skin.category()))
                .heading(groups ? class_2561.method_43471("store.pane.reskins") : null)
                .lines(lines)
                .reserve(2));
    }
}
