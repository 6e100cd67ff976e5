/*
 * Builds the profile screen's overview page from one cached overview packet. bindPage attaches the
 * click and select handlers, and refresh then rebuilds every section from the cached data, always
 * in the same order. The current choice is kept in the screen's shared memory, which holds the
 * tile or "pin:N" slot, the warp name, the ranking id and the badge to open, so it lasts across
 * redraws and can be read by other pages. That choice decides which panel view, footer button and
 * pin ring are shown. Actions either go to the server through ProfileNet or run as player commands
 * after the screen closes.
 */
package net.quarovo.apexintegration.modules.profile.ui.pages;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5348;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.preview.PlayerPreview;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.ListRows;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.profile.ui.BioDialog;
import net.quarovo.apexintegration.modules.profile.ui.ProfilePage;
import net.quarovo.apexintegration.modules.profile.ui.ProfileScreen;
import net.quarovo.apexintegration.modules.profile.ui.ProfileStyle;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.packets.profile.ProfileLevelsPacket;
import net.quarovo.apexintegration.packets.profile.ProfileOverviewPacket;

/**
 * The profile's front page: balances, play time, six tiles with a detail panel for the
 * selected tile or pin slot, and the player pane with model, status, pins and bio.
 */
@Environment(EnvType.CLIENT)
public final class OverviewPage extends ProfilePage {

    /** The tiles along the top of the page. */
    private static final List<String> TILES = List.of(
            "wardrobe", "guild", "gts", "warps", "gyms", "stats");

    /** Empty-slot indicators for the wear and armour slots, in slot order. */
    private static final List<String> WEAR_EMPTY = List.of(
            "headwear", "bodywear", "held_items", "pin", "balloons");
    /**
     * Indicator names for the four armour rows, in order. The length of this list, like that of
     * WEAR_EMPTY, fixes how many rows wear() fills, so any armour entries past the fourth are
     * never shown.
     */
    private static final List<String> ARMOUR_EMPTY = List.of(
            "helmet", "chestplate", "leggings", "boots");

    /** Wrap width of notes in the lines layout. */
    private static final int NOTE_WIDTH = 192;

    /**
     * The target whose profile and skin were last given to the player preview. pane() compares it
     * with the data's target so the model is only reloaded when the target changes.
     */
    private UUID modelFor;

    /** One row of the lines layout: a left and a right text, each with its colour. */
    private record Line(class_2561 left, int leftColour, class_2561 right, int rightColour, boolean row, boolean head) {
        /**
         * A plain line with only a left text and no right text. Both colours are -1, and lines()
         * passes each colour straight to its label.
         */
        static Line of(class_2561 left) {
            return new Line(left, -1, class_2561.method_43473(), -1, false, false);
        }

        /**
         * An empty spacer line. It is not a row, so it also restarts the striping in lines().
         */
        static Line blank() {
            return of(class_2561.method_43473());
        }

        /**
         * A heading line in the heading colour. Its head flag makes lines() show the rule under
         * it, and because it is not a row it restarts the striping.
         */
        static Line head(String key) {
            return new Line(class_2561.method_43471(key), -4201985, class_2561.method_43473(), -1, false, true);
        }

        /**
         * A data row: the left label in the heading colour and the right value in the given
         * colour. Only rows count toward striping.
         */
        static Line row(class_2561 left, class_2561 right, int rightColour) {
            return new Line(left, -4201985, right, rightColour, true, false);
        }

        /** The text split into plain lines that fit the note width. */
        static List<Line> wrapped(class_2561 text, int colour) {
            // Splits the text with the client's font at NOTE_WIDTH pixels. Each piece becomes a
            // line built from its plain string, so styling inside the text is lost and only the
            // given colour applies.
            List<Line> lines = new ArrayList<>();
            for (class_5348 part : class_310.method_1551().field_1772.method_27527()
                    .method_27495(text, NOTE_WIDTH, class_2583.field_24360)) {
                lines.add(new Line(class_2561.method_43470(part.getString()), colour, class_2561.method_43473(), -1,
                        false, false));
            }
            return lines;
        }
    }

    public OverviewPage(ProfileScreen screen) {
        super(screen, "overview", "overview");
    }

    /**
     * Asks for the "overview" data with an empty argument. data() reads the reply back from the
     * cache under the same key.
     */
    @Override protected void request() { ask("overview", "", 15_000L, ProfileOverviewPacket.class); }
    @Override public class_2561 crumb() { return class_2561.method_43471("profile.crumb.overview"); }

    /** The cached overview, or null. */
    private ProfileOverviewPacket data() {
        return ProfileCache.get(screen.target(), "overview", ProfileOverviewPacket.class);
    }

    /** The selected tile, defaulting to wardrobe. */
    private String selected() {
        // An empty tile in memory means nothing is chosen yet. Otherwise the value is a tile id
        // from TILES or a pin key "pin:0" to "pin:3", as written by bindPage.
        String tile = screen.memory().tile;
        return tile.isEmpty() ? "wardrobe" : tile;
    }

    /** Selects a tile and redraws. */
    private void select(String tile) {
        // Stores the choice in the screen's memory, not in this page, so it lasts through the
        // redraw that rebuilds the panel, footer and pin rings.
        screen.memory().tile = tile;
        redraw();
    }

    // ---- wiring -------------------------------------------------------------------

    @Override
    protected void bindPage(Ui ui) {
        // Cleared on every bind so the next pane() pushes the profile and skin again, even when
        // the target is unchanged.
        modelFor = null;

        ui.find("tiles", CardGrid.class).onSelect((String tile) -> select(tile));

        // Each slot captures its own key, so a click on slot 2 stores "pin:2". selectedPin() later
        // parses that number back out.
        for (int slot = 0; slot < 4; slot++) {
            String key = "pin:" + slot;
            ui.find("pin-" + slot, ClickArea.class).onClick(click -> select(key));
        }

        // Both warp lists share one handler and store the warp by name. The footer's Visit button
        // and the list selection in warps() read that name back, whichever list it came from.
        for (String id : List.of("warps", "warps-trusted")) {
            ui.find(id, ListRows.class).onSelect((ProfileOverviewPacket.Warp warp) -> {
                screen.memory().warp = warp.name();
                redraw();
            });
        }
        // The ranking is remembered by id. stats() and the footer's ranking() look it up again on
        // each refresh.
        ui.find("ranks", ListRows.class).onSelect((ProfileOverviewPacket.Ranking ranking) -> {
            screen.memory().ranking = ranking.id();
            redraw();
        });

        // Opens the selected pin's badge on the badges page.
        ui.find("pin-open", Link.class).onClick(click -> {
            // The pin is read from the cache at click time, so it follows the current selection.
            // The key is split at its first colon, so "cat:id" gives category "cat" and badge
            // "id". A key without a colon does nothing.
            ProfileOverviewPacket.Pin selected = selectedPin(data());
            if (selected == null || !selected.key().contains(":")) return;
            screen.memory().category = selected.key().substring(0, selected.key().indexOf(':'));
            screen.memory().badge = selected.key().substring(selected.key().indexOf(':') + 1);
            screen.go("badges");
        });

        // Each social button passes itself to ProfileNet.action along with the action name and the
        // target, with both extra arguments left empty.
        Button party = ui.find("party", Button.class);
        party.onClick(click -> ProfileNet.action(party, "PARTY", screen.target(), "", ""));
        Button friend = ui.find("friend", Button.class);
        friend.onClick(click -> ProfileNet.action(friend, "FRIEND", screen.target(), "", ""));
        Button trade = ui.find("trade", Button.class);
        trade.onClick(click -> ProfileNet.action(trade, "TRADE", screen.target(), "", ""));
    }

    /** The pin in the selected slot, if a pin slot is selected at all. */
    private ProfileOverviewPacket.Pin selectedPin(ProfileOverviewPacket data) {
        // Only a "pin:" selection yields a pin, and its suffix is read as the slot number. A slot
        // past the end of the pin list gives null; for example, "pin:3" with two pins gives null.
        String tile = selected();
        if (data == null || !tile.startsWith("pin:")) return null;
        int slot = Integer.parseInt(tile.substring(4));
        return slot < data.pins().size() ? data.pins().get(slot) : null;
    }

    // ---- refresh ------------------------------------------------------------------

    @Override
    protected void refresh() {
        Ui ui = ui();
        ProfileOverviewPacket data = data();
        boolean self = screen.self();

        // The social row is only shown when viewing someone else. Its three buttons also need
        // data, since social() fills them from the packet.
        ui.find("social", Widget.class).visible(!self);
        ui.find("party", Button.class).visible(data != null);
        ui.find("friend", Button.class).visible(data != null);
        ui.find("trade", Button.class).visible(data != null);

        // The pane's paint is parsed from the theme again on each refresh, with one well value for
        // your own profile and another for others.
        ui.find("pane", WidgetGroup.class).paint = Painters.parse(
                self ? "well(-44)" : "well(-60)", ui.theme());

        // With no data yet, the panel is hidden, the tile grid is emptied, and the footer and
        // square are set to blank, disabled states. The early return matters because every section
        // below reads from data.
        if (data == null) {
            ui.find("panel", Widget.class).visible(false);
            ui.find("tiles", CardGrid.class).items(List.of(), t -> t, (w, t) -> {});
            footer(null, "gray", false, null, null);
            square(null, null, false, null);
            return;
        }
        ui.find("panel", Widget.class).visible(true);

        // The order counts: panel() runs warps() and stats(), which correct a stale remembered
        // warp or ranking, before footer() reads them for its button.
        balances(ui, data);
        playTime(ui, data);
        tiles(ui, data);
        panel(ui, data);
        pane(ui, data);
        footer(data);
    }

    // ---- the strips ---------------------------------------------------------------

    private void balances(Ui ui, ProfileOverviewPacket data) {
        // There are always six balance cells. Cells without an entry are hidden, and entries after
        // the sixth are ignored. The amount is cast to long before grouping.
        for (int i = 0; i < 6; i++) {
            ProfileOverviewPacket.Balance balance =
                    i < data.balances().size() ? data.balances().get(i) : null;
            Widget cell = ui.find("bal-" + i, Widget.class);
            cell.visible(balance != null);
            if (balance == null) continue;

            ui.find("bal-" + i + "-glyph", Label.class).text(MenuGlyphs.styled(balance.glyph()));
            ui.find("bal-" + i + "-text", Label.class)
                    .text(ProfileStyle.grouped((long) balance.amount()));
            cell.tooltip(balance.label());
        }
    }

    private void playTime(Ui ui, ProfileOverviewPacket data) {
        Label main = ui.find("play-all-text", Label.class);
        // An empty join date is treated as never having played. The page then shows the "never"
        // text, hides the join, AFK and separator cells, clears the tooltip and skips everything
        // below.
        boolean present = !data.joinDate().isEmpty();
        ui.find("play-joined", Widget.class).visible(present);
        ui.find("play-sep-0", Widget.class).visible(present);
        if (!present) {
            main.text(class_2561.method_43471("profile.playtime.never").method_54663(-7359527));
            ui.find("play-all", Widget.class).tooltip((class_2561) null);
            ui.find("play-afk", Widget.class).visible(false);
            ui.find("play-sep-1", Widget.class).visible(false);
            return;
        }

        // The total may carry an AFK share in trailing parentheses.
        String wire = data.playtimeAll();
        // The total is split at the first " (" only if the string also ends with ")". For example,
        // "12h (3h 25%)" shows "12h " as the total and keeps "3h 25%" as the AFK share.
        int cut = wire.indexOf(" (");
        boolean hasAfk = cut >= 0 && wire.endsWith(")");

        main.text(ProfileStyle.pair(class_2561.method_43470((hasAfk ? wire.substring(0, cut) : wire) + " "),
                -1, class_2561.method_43471("profile.playtime.played"), -7359527));

        // A new tooltip card is built from templates on every refresh, with one row per period in
        // the order day, week, month. An empty period string shows the "none" text instead.
        Widget tip = ui.expand("profile-playtime-tip", Map.of());
        WidgetGroup rows = Ui.findIn(tip, "periods", WidgetGroup.class);
        String[] names = {"last_day", "last_week", "last_month"};
        String[] spans = {data.playtimeDay(), data.playtimeWeek(), data.playtimeMonth()};
        for (int i = 0; i < names.length; i++) {
            Widget row = ui.expand("profile-playtime-period", Map.of());
            Ui.findIn(row, "name", Label.class).text(class_2561.method_43471("profile.playtime." + names[i]));
            Ui.findIn(row, "value", Label.class).text(spans[i].isEmpty()
                    ? class_2561.method_43471("profile.playtime.none").method_54663(-7359527)
                    : class_2561.method_43470(spans[i]));
            rows.add(row);
        }
        ui.find("play-all", Widget.class).tooltipCard(tip);

        ui.find("play-joined-text", Label.class).text(ProfileStyle.pair(
                class_2561.method_43471("profile.playtime.joined").method_27693(" "), -7359527,
                class_2561.method_43470(data.joinDate()), -1));

        // The AFK cell and its separator are shown only when the total carried a share in
        // parentheses.
        Widget afk = ui.find("play-afk", Widget.class);
        afk.visible(hasAfk);
        ui.find("play-sep-1", Widget.class).visible(hasAfk);
        if (!hasAfk) return;

        afk.tooltip(class_2561.method_43471("profile.playtime.afk_tip"));
        // The text between " (" and the closing ")" is split at its first space. For "3h 25%",
        // "3h" takes the first colour and " 25%" the second; a share with no space is shown whole.
        String share = wire.substring(cut + 2, wire.length() - 1);
        int percent = share.indexOf(' ');
        ui.find("play-afk-text", Label.class).text(percent < 0
                ? class_2561.method_43470(share)
                : ProfileStyle.pair(class_2561.method_43470(share.substring(0, percent)), -1,
                        class_2561.method_43470(share.substring(percent)), -7359527));
    }

    // ---- tiles --------------------------------------------------------------------

    private void tiles(Ui ui, ProfileOverviewPacket data) {
        // Cards are keyed by tile id. Each icon is picked by the tile's position in TILES, so
        // reordering TILES also changes which icon each tile gets.
        CardGrid grid = ui.find("tiles", CardGrid.class);
        grid.items(TILES, tile -> tile, (card, tile) -> {
            card.find("icon", Icon.class).src(
                    TextureRef.parse(ProfileStyle.tileIcon(TILES.indexOf(tile)), ui.theme()));
            card.find("name", Label.class).text(class_2561.method_43471("profile.tile." + tile));
            card.find("sub", Label.class).text(tileSub(tile, data));
        });
        // The grid only shows a selection when a tile is chosen. When a pin slot is chosen, the
        // grid is left with no selection.
        grid.select(TILES.contains(selected()) ? selected() : null);
    }

    /**
     * The default branch serves "stats" and any id not listed above.
     */
    private static class_2561 tileSub(String tile, ProfileOverviewPacket data) {
        return switch (tile) {
            case "wardrobe" -> {
                // Counts wear entries whose stack is not empty: 0 gives the "none" text, 1 the
                // singular text, and any higher count is passed into the plural text.
                long worn = data.wear().stream().filter(w -> !w.stack().method_7960()).count();
                yield worn == 0 ? class_2561.method_43471("profile.tile.wardrobe.none")
                        : worn == 1 ? class_2561.method_43471("profile.tile.wardrobe.on.one")
                        : class_2561.method_43469("profile.tile.wardrobe.on", worn);
            }
            case "guild" -> data.guild().inGuild()
                    ? data.guild().name() : class_2561.method_43471("profile.tile.guild.none");
            // Only exactly one listing uses the singular key. Zero and every other count go
            // through the counted key.
            case "gts" -> data.gts().active() == 1
                    ? class_2561.method_43471("profile.tile.gts.listings.one")
                    : class_2561.method_43469("profile.tile.gts.listings", data.gts().active());
            case "warps" -> {
                // Only the player's own warps are counted; trusted warps are left out of the
                // number.
                long is = data.warps().stream().filter(w -> !w.trusted()).count();
                yield is == 0 ? class_2561.method_43471("profile.tile.warps.none")
                        : is == 1 ? class_2561.method_43471("profile.tile.warps.one")
                        : class_2561.method_43469("profile.tile.warps.count", is);
            }
            case "gyms" -> {
                // Uses the first season flagged as current. With none, the subtitle is empty text.
                ProfileOverviewPacket.Season s = data.gyms().seasons().stream()
                        .filter(ProfileOverviewPacket.Season::current).findFirst().orElse(null);
                yield s == null ? class_2561.method_43473()
                        : class_2561.method_43469("profile.tile.gyms.badges", s.badges(), s.total());
            }
            default -> {
                // Looks for the "skills" ranking. If it is missing or its rank is zero or below,
                // the tile reads unranked; otherwise it shows the grouped place.
                ProfileOverviewPacket.Ranking rank = data.rankings().stream()
                        .filter(r -> r.id().equals("skills")).findFirst().orElse(null);
                yield rank == null || rank.rank() <= 0
                        ? class_2561.method_43471("profile.tile.stats.unranked")
                        : class_2561.method_43469("profile.tile.stats.skills",
                        class_2561.method_43469("profile.stats.place_value", ProfileStyle.grouped(rank.rank())));
            }
        };
    }

    // ---- the panel ----------------------------------------------------------------

    private void panel(Ui ui, ProfileOverviewPacket data) {
        // Each view's visibility comes from the selected tile, so a tile shows only its own view.
        // The pin views depend on selectedPin() and are only visible for a "pin:" slot that holds
        // a pin.
        String tile = selected();
        ProfileOverviewPacket.Pin pin = selectedPin(data);

        ui.find("wear-view", Widget.class).visible(tile.equals("wardrobe"));

        // The trusted header and list appear only on the warps tile, and only when at least one
        // warp is trusted.
        boolean trusted = tile.equals("warps")
                && data.warps().stream().anyMatch(ProfileOverviewPacket.Warp::trusted);
        ui.find("warps", ListRows.class).visible(tile.equals("warps"));
        ui.find("warps-trusted-head", Widget.class).visible(trusted);
        ui.find("warps-trusted", ListRows.class).visible(trusted);

        // A pinned badge gets the full pin view. Any other state (locked, empty or other) gets the
        // simpler slot view.
        ui.find("pin-view", Widget.class).visible(pin != null && pin.state().equals("PINNED"));
        ui.find("slot-view", Widget.class).visible(pin != null && !pin.state().equals("PINNED"));
        ui.find("stats-view", Widget.class).visible(tile.equals("stats"));

        ListRows lines = ui.find("lines", ListRows.class);
        // One shared list serves the guild, GTS and gyms tiles, each filled with its own lines.
        lines.visible(List.of("guild", "gts", "gyms").contains(tile));

        Label head = ui.find("panel-head", Label.class);
        switch (tile) {
            case "wardrobe" -> { head.text(class_2561.method_43471("profile.wear.head")); wear(ui, data); }
            case "warps" -> { head.text(class_2561.method_43471("profile.warps.head")); warps(ui, data); }
            case "guild" -> { head.text(class_2561.method_43471("profile.tile.guild")); lines(lines, guildLines(data)); }
            case "gts" -> { head.text(class_2561.method_43471("profile.tile.gts")); lines(lines, gtsLines(data)); }
            case "gyms" -> { head.text(class_2561.method_43471("profile.tile.gyms")); lines(lines, gymLines(data)); }
            case "stats" -> { head.text(class_2561.method_43471("profile.stats.head")); stats(ui, data); }
            // Pin keys fall through to here. An unknown selection also lands here, and with a null
            // pin it only blanks the heading.
            default -> pin(ui, head, pin);
        }
    }

    private void wear(Ui ui, ProfileOverviewPacket data) {
        // Wear rows are filled by position in the packet's wear list, not by slot name. A missing
        // entry is shown as an empty stack with a blank slot label.
        for (int i = 0; i < WEAR_EMPTY.size(); i++) {
            ProfileOverviewPacket.Wear entry = i < data.wear().size() ? data.wear().get(i) : null;
            class_1799 stack = entry == null ? class_1799.field_8037 : entry.stack();
            slot(ui, "wear-" + i, stack, WEAR_EMPTY.get(i));
            ui.find("wear-" + i + "-slot", Label.class)
                    .text(entry == null ? class_2561.method_43473()
                            : class_2561.method_43471("profile.wear." + entry.slot()));
            ui.find("wear-" + i + "-name", Label.class).text(wornName(stack,
                    entry == null ? class_2561.method_43473() : entry.name()));
        }
        for (int i = 0; i < ARMOUR_EMPTY.size(); i++) {
            // Armour rows are also filled by position, and each name comes from the stack itself.
            // A missing entry counts as an empty stack.
            class_1799 stack = i < data.armour().size() ? data.armour().get(i) : class_1799.field_8037;
            slot(ui, "arm-" + i, stack, ARMOUR_EMPTY.get(i));
            ui.find("arm-" + i + "-name", Label.class).text(wornName(stack, stack.method_7964()));
        }
        // Row 0 is the title gradient and row 1 is the nickname gradient.
        gradient(ui, 0, data.titleGradient(), data.titleGradientItem());
        gradient(ui, 1, data.nicknameGradient(), data.nicknameGradientItem());
    }

    private static class_2561 wornName(class_1799 stack, class_2561 name) {
        // An empty stack shows the "none" text in a dim colour. Otherwise the given name is shown
        // with bold removed and a fixed colour applied.
        return stack.method_7960() ? class_2561.method_43471("profile.wear.none").method_54663(-9462583)
                : WardrobeText.unbold(name).method_27661().method_54663(-171);
    }

    /** Both gradient rows read the same: a live ramp when there is one, the empty tag when not. */
    private static void gradient(Ui ui, int row, class_2561 name, class_1799 item) {
        // A gradient counts as set when its name has any plain text. The swatch stops are the
        // colours ProfileStyle reads from that name.
        boolean glow = !name.getString().isEmpty();
        ui.find("grad-" + row + "-empty", Icon.class).visible(!glow);
        ui.find("grad-" + row + "-swatch", Swatch.class)
                .stops(ProfileStyle.colours(name).stream().mapToInt(Integer::intValue).toArray())
                .visible(glow);
        ui.find("grad-" + row + "-name", Label.class).text(glow
                ? WardrobeText.unbold(name)
                : class_2561.method_43471("profile.wear.none").method_54663(-9462583));

        // The item's tooltip when there is one, otherwise the gradient name if set.
        Widget widget = ui.find("grad-" + row, Widget.class);
        // Both branches set the item tooltip, so whatever an earlier refresh left on this widget
        // is replaced either way.
        if (!item.method_7960()) {
            widget.tooltipItem(item);
        } else {
            widget.tooltipItem(null).tooltip(glow ? name : null);
        }
    }

    /** A wear or armour slot: the item when worn, an outline icon when not. */
    private static void slot(Ui ui, String slot, class_1799 stack, String empty) {
        // Each slot id names three widgets: the id itself holds the tooltip, "-item" shows the
        // stack, and "-empty" shows the outline icon.
        ItemView item = ui.find(slot + "-item", ItemView.class);
        Icon outline = ui.find(slot + "-empty", Icon.class);
        boolean worn = !stack.method_7960();
        item.stack(stack).visible(worn);
        outline.src(ProfileStyle.indicator(empty)).visible(!worn);
        ui.find(slot, Widget.class).tooltipItem(worn ? stack : null);
    }

    private void warps(Ui ui, ProfileOverviewPacket data) {
        // Splits the warps into the player's own and trusted ones, each keeping packet order.
        List<ProfileOverviewPacket.Warp> own = data.warps().stream()
                .filter(w -> !w.trusted()).toList();
        List<ProfileOverviewPacket.Warp> trusted = data.warps().stream()
                .filter(ProfileOverviewPacket.Warp::trusted).toList();

        // Default to the first warp, not the first trusted one.
        String chosen = screen.memory().warp;
        // A remembered name missing from this data is replaced by the name of the first warp in
        // the full list, or by empty when there are no warps.
        boolean exists = data.warps().stream().anyMatch(w -> w.name().equals(chosen));
        if (!exists) screen.memory().warp = data.warps().isEmpty() ? "" : data.warps().getFirst().name();

        ListRows mine = ui.find("warps", ListRows.class);
        ListRows shared = ui.find("warps-trusted", ListRows.class);

        // Both lists use the same card builder. Each card's tooltip is the warp name in two
        // formats, followed by the warp's lore lines.
        for (ListRows list : List.of(mine, shared)) {
            list.items(list == mine ? own : trusted,
                    ProfileOverviewPacket.Warp::name, (card, warp) -> {
                        card.find("name", Label.class).text(warp.name());
                        card.find("category", Label.class).text(warp.category());
                        List<class_2561> tip = new ArrayList<>();
                        tip.add(class_2561.method_43470(warp.name())
                                .method_27695(class_124.field_1054, class_124.field_1067));
                        tip.addAll(warp.lore());
                        card.tooltip((Supplier<List<class_2561>>) () -> tip);
                    });
            // The same remembered name is passed to both lists, so whichever list holds that warp
            // shows the selection.
            list.select(screen.memory().warp.isEmpty() ? null : screen.memory().warp);
        }

        // The second header sits under the first list.
        int ownHeight = own.isEmpty() ? 0 : own.size() * 20 - 2;
        // Each own row takes 20 pixels, minus 2 at the end. With 3 own warps the height is 58, the
        // header sits at 86 and the trusted list at 98. With none, the height is 0, the header
        // sits at 20 and the list at 32.
        mine.height = Size.fixed(ownHeight);
        Widget header = ui.find("warps-trusted-head", Widget.class);
        header.posY = own.isEmpty() ? 20 : 20 + ownHeight + 8;
        shared.posY = header.posY + 12;

        ui.markDirty();
    }

    private void pin(Ui ui, Label head, ProfileOverviewPacket.Pin pin) {
        // With no pin, only the heading is blanked; panel() has already hidden both pin views.
        if (pin == null) { head.text(""); return; }

        switch (pin.state()) {
            case "PINNED" -> {
                head.text(class_2561.method_43471("profile.pin.head"));
                // A requirement of zero or less also counts as finished. The bar then uses a
                // fraction of 1, so it never divides by that requirement.
                boolean finished = pin.complete() || pin.requirement() <= 0;

                ui.find("pin-icon", ItemView.class).stack(pin.icon());
                ui.find("pin-name", Label.class).text(pin.name().getString());

                // A pin with no tier id reads "unstarted"; otherwise the tier name is shown
                // tinted. A finished pin also gets a "done" tag appended.
                class_5250 tiers = pin.tierId().isEmpty()
                        ? class_2561.method_43471("profile.pin.unstarted").method_54663(-7359527)
                        : ProfileStyle.tinted(pin.tierName().getString(), pin.tierName());
                if (finished) {
                    tiers.method_27693(" ").method_10852(ProfileStyle.tag("complete",
                            class_2561.method_43471("profile.phases.done").method_54663(-11141291)));
                }
                ui.find("pin-tier", Label.class).text(tiers);

                pinPhases(ui, pin, finished);

                ui.find("pin-next-head", Label.class).text(finished
                        ? class_2561.method_43471("profile.pin.complete")
                        : class_2561.method_43471("profile.pin.next_phase"));
                // Shows the next phase as reached + 1 out of the number of phases. For example, 2
                // reached of 5 reads as phase 3 of 5.
                ui.find("pin-phase", Label.class).text(finished ? class_2561.method_43473()
                        : class_2561.method_43469("profile.pin.phase", pin.reached() + 1, pin.phases().size()));
                ui.find("pin-task", Label.class).text(joined(pin.nextTask())).visible(!finished);

                // The fraction is capped at 1, so progress of 150 against a requirement of 100
                // fills the bar exactly.
                ui.find("pin-bar", Bar.class)
                        .frac(finished ? 1f : Math.min(1f, pin.progress() / (float) pin.requirement()))
                        .visible(!finished);
                ui.find("pin-progress", Label.class)
                        .text(ProfileStyle.grouped(pin.progress()) + " / " + ProfileStyle.grouped(pin.requirement()))
                        .visible(!finished);
                ui.find("pin-reward", Widget.class).visible(!finished);
                // The reward amount is set even when the pin is finished, in which case the reward
                // widget is hidden.
                ui.find("pin-reward-amount", Amount.class).value(pin.nextTrophies());
            }
            case "LOCKED" -> {
                head.text(class_2561.method_43471("profile.pin.locked.head"));
                // The player's own crown level is added only when viewing your own profile and the
                // "levels" data is cached. Otherwise only the required level is shown.
                ProfileLevelsPacket levels = ProfileCache.get(screen.target(), "levels", ProfileLevelsPacket.class);
                boolean viewing = screen.self() && levels != null;
                slotView(ui, "items:textures/gui/locked.png", viewing
                        ? class_2561.method_43469("profile.pin.locked",
                                ProfileStyle.level("crown", pin.unlockLevel()),
                                ProfileStyle.level("crown", levels.crown().level()))
                        : class_2561.method_43469("profile.pin.locked_view",
                                ProfileStyle.level("crown", pin.unlockLevel())));
            }
            case "EMPTY" -> {
                head.text(class_2561.method_43471("profile.pin.empty.head"));
                slotView(ui, "items:textures/gui/plus.png", class_2561.method_43471(
                        screen.self() ? "profile.pin.empty" : "profile.pin.empty_view"));
            }
            // Covers every state other than the three named ones, including BROKEN, with the red
            // cross icon.
            default -> {
                head.text(class_2561.method_43471("profile.pin.head"));
                slotView(ui, "items:textures/icons_2/cross_red.png", class_2561.method_43471("profile.pin.broken"));
            }
        }
    }

    /** The tooltip card of a pinned slot: tier badge, name with the reached phase, and tier. */
    private static Widget pinTip(Ui ui, ProfileOverviewPacket.Pin pin) {
        // Here completion comes from the phases: there must be at least one phase and the reached
        // count must meet the phase count. pin() instead uses the complete flag or the
        // requirement.
        boolean complete = !pin.phases().isEmpty() && pin.reached() >= pin.phases().size();
        class_5250 tiers = pin.tierId().isEmpty()
                ? class_2561.method_43471("profile.pin.unstarted").method_54663(-7359527)
                : ProfileStyle.tinted(pin.tierName().getString(), pin.tierName());
        if (complete) {
            tiers.method_27693(" ").method_10852(ProfileStyle.tag("complete",
                    class_2561.method_43471("profile.phases.done").method_54663(-11141291)));
        }
        Widget card = ui.expand("profile-pin-tip", Map.of());
        Icon tier = Ui.findIn(card, "tier", Icon.class);
        tier.visible(!pin.tierId().isEmpty());
        if (!pin.tierId().isEmpty()) tier.src(ProfileStyle.tierBadge(pin.tierId()));
        // Adds the reached phase as a Roman numeral when it is above zero, so 3 reached appends "
        // " plus roman(3).
        Ui.findIn(card, "name", Label.class).text(pin.name().getString()
                + (pin.reached() > 0 ? " " + ProfileStyle.roman(pin.reached()) : ""));
        Ui.findIn(card, "tier-text", Label.class).text(tiers);
        return card;
    }

    /** The pin's phases, one icon per phase, dimmed past the next one. */
    private static void pinPhases(Ui ui, ProfileOverviewPacket.Pin pin, boolean complete) {
        // The row is cleared first, so each refresh rebuilds it with one pip per phase and no
        // leftovers.
        WidgetGroup row = ui.find("pin-phases", WidgetGroup.class);
        row.clear();
        for (int i = 0; i < pin.phases().size(); i++) {
            ProfileOverviewPacket.PinPhase phase = pin.phases().get(i);
            int number = i + 1;

            Widget pip = ui.expand("profile-pin-phase", Map.of());
            Icon icon = Ui.findIn(pip, "icon", Icon.class);
            icon.src(ProfileStyle.tierBadge(phase.tierId()));
            // Phases up to the next one stay bright and later ones are dimmed. With 2 reached,
            // phases 1 to 3 are bright and phase 3 gets the ring unless the pin is complete.
            icon.dim(number > pin.reached() + 1);

            // The ring marks the phase being worked on.
            Ui.findIn(pip, "ring", Widget.class).visible(!complete && number == pin.reached() + 1);

            // Each pip's tooltip has the phase's tier name, its phase number out of the total, and
            // its trophies as a glyph plus the grouped count in the theme's trophy colour.
            List<class_2561> tip = List.of(
                    ProfileStyle.tinted(phase.tierName().getString(), phase.tierName()),
                    class_2561.method_43469("profile.pin.phase", number, pin.phases().size()).method_54663(-7359527),
                    class_2561.method_43473()
                            .method_10852(MenuGlyphs.text("skill-trophy"))
                            .method_10852(class_2561.method_43470(ProfileStyle.grouped(phase.trophies()))
                                    .method_54663(ui.theme().colour("skill-trophy"))));
            pip.tooltip((Supplier<List<class_2561>>) () -> tip);
            row.add(pip);
        }
        ui.markDirty();
    }

    private static void slotView(Ui ui, String icon, class_2561 text) {
        ui.find("slot-icon", Icon.class).src(ProfileStyle.texture(icon));
        ui.find("slot-text", Label.class).text(text);
    }

    /**
     * Joins the lines with single spaces and no leading space. An empty list gives empty text.
     */
    private static class_2561 joined(List<class_2561> lines) {
        class_5250 text = class_2561.method_43473();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) text.method_27693(" ");
            text.method_10852(lines.get(i));
        }
        return text;
    }

    // ---- card tiles ---------------------------------------------------------------

    /** Shaded every second row, a rule under a heading. */
    private static void lines(ListRows list, List<Line> lines) {
        // run counts consecutive rows, and only even positions within a run are shaded. For the
        // lines head, row, row, row, blank, row, the runs are 0, 1, 2, 3, 0, 1, so only the third
        // line is striped.
        List<Integer> rows = new ArrayList<>();
        List<Boolean> striped = new ArrayList<>();
        int run = 0;
        // Striping restarts after every line that is not a row.
        for (int i = 0; i < lines.size(); i++) {
            rows.add(i);
            run = lines.get(i).row() ? run + 1 : 0;
            striped.add(run % 2 == 0 && run > 0);
        }
        // Cards are keyed by index, not by content, so two identical lines remain separate cards.
        list.items(rows, row -> row, (card, row) -> {
            Line line = lines.get(row);
            card.find("stripe", Widget.class).visible(striped.get(row));
            card.find("rule", Widget.class).visible(line.head());
            card.find("left", Label.class).text(line.left()).colour(line.leftColour());
            card.find("right", Label.class).text(line.right()).colour(line.rightColour());
        });
    }

    private List<Line> guildLines(ProfileOverviewPacket data) {
        List<Line> lines = new ArrayList<>();
        ProfileOverviewPacket.Guild guild = data.guild();
        // Outside a guild, the panel shows a single plain line.
        if (!guild.inGuild()) {
            lines.add(Line.of(class_2561.method_43471("profile.tile.guild.none")));
            return lines;
        }
        lines.add(Line.row(class_2561.method_43471("profile.guild.name"), guild.name(), -1));
        // The tag, role and leader rows are added only when they have text. The leader is shown in
        // its own colour.
        if (!guild.tag().getString().isEmpty())
            lines.add(Line.row(class_2561.method_43471("profile.guild.tag"), guild.tag(), -1));
        if (!guild.role().getString().isEmpty())
            lines.add(Line.row(class_2561.method_43471("profile.guild.role"), guild.role(), -1));
        if (!guild.leader().isEmpty())
            lines.add(Line.row(class_2561.method_43471("profile.guild.leader"),
                    class_2561.method_43470(guild.leader()), -171));
        // Members read as count and limit when a positive limit is given; otherwise only the count
        // is shown.
        lines.add(Line.row(class_2561.method_43471("profile.guild.members"),
                guild.memberLimit() > 0
                        ? class_2561.method_43469("profile.guild.members_value",
                        guild.members(), guild.memberLimit())
                        : class_2561.method_43470(Integer.toString(guild.members())), -1));
        return lines;
    }

    private List<Line> gtsLines(ProfileOverviewPacket data) {
        List<Line> lines = new ArrayList<>();
        lines.add(Line.row(class_2561.method_43471("profile.gts.active"),
                class_2561.method_43470(ProfileStyle.grouped(data.gts().active())), -1));
        // Only your own profile lists the slot usage. A kind is highlighted once the limit is
        // positive and used meets or passes it, so 5 of 5 is highlighted and any count against a
        // limit of 0 is not.
        if (screen.self()) {
            lines.add(Line.blank());
            lines.add(Line.head("profile.gts.slots_head"));
            for (ProfileOverviewPacket.Slots slots : data.gts().slots()) {
                lines.add(Line.row(
                        class_2561.method_43471("profile.gts." + slots.kind()),
                        class_2561.method_43469("profile.gts.slots", slots.used(), slots.limit()),
                        slots.limit() > 0 && slots.used() >= slots.limit() ? -10166 : -1));
            }
        } else {
            // Other players get a note instead of the slot counts.
            lines.add(Line.blank());
            // The note names the viewed player and is wrapped into plain lines, so it fits the
            // panel width.
            lines.addAll(Line.wrapped(class_2561.method_43469("profile.gts.view_note", data.name()), -7359527));
        }
        return lines;
    }

    private static List<Line> gymLines(ProfileOverviewPacket data) {
        List<Line> lines = new ArrayList<>();
        ProfileOverviewPacket.Gyms gyms = data.gyms();

        lines.add(Line.head("profile.gyms.seasons_head"));
        for (ProfileOverviewPacket.Season season : gyms.seasons()) {
            // Past seasons with no badges are skipped, and the current season is always kept. The
            // badge count changes colour when badges reach the total, which is also true when the
            // total is 0.
            if (!season.current() && season.badges() == 0) continue;
            class_2561 name = season.current()
                    ? class_2561.method_43471("profile.gyms.active")
                    : class_2561.method_43469("profile.gyms.season", ProfileStyle.roman(season.season()));
            lines.add(new Line(name, season.current() ? -171 : -4201985,
                    class_2561.method_43469("profile.gyms.badges", season.badges(), season.total()),
                    season.badges() >= season.total() ? -11141291 : -1, true, false));
        }

        // The current season's label is reused as the right-hand text of the Elite Four and
        // battles headings. It is empty when no season is current.
        ProfileOverviewPacket.Season current = gyms.seasons().stream()
                .filter(ProfileOverviewPacket.Season::current).findFirst().orElse(null);
        class_2561 season = current == null ? class_2561.method_43473()
                : class_2561.method_43469("profile.gyms.season", ProfileStyle.roman(current.season()));

        lines.add(Line.blank());
        lines.add(new Line(class_2561.method_43471("profile.gyms.e4_head"), -4201985, season, -7359527, false, true));
        lines.add(Line.row(class_2561.method_43471("profile.gyms.e4_attempts"),
                class_2561.method_43470(Integer.toString(gyms.e4Attempts())), -1));
        lines.add(Line.row(class_2561.method_43471("profile.gyms.e4_completions"),
                class_2561.method_43470(Integer.toString(gyms.e4Completions())), -1));

        // The battles heading is added only when there is at least one battle, but the E4 block
        // always appears.
        if (!gyms.battles().isEmpty()) {
            lines.add(Line.blank());
            lines.add(new Line(class_2561.method_43471("profile.gyms.battles_head"), -4201985, season, -7359527, false, true));
        }
        for (ProfileOverviewPacket.Battle battle : gyms.battles()) {
            lines.add(Line.row(
                    class_2561.method_43469("profile.gyms.vs", battle.opponent(), ProfileStyle.day(battle.at())),
                    class_2561.method_43471(battle.won() ? "profile.gyms.won" : "profile.gyms.lost"),
                    battle.won() ? -11141291 : -43691));
        }
        return lines;
    }

    // ---- stats --------------------------------------------------------------------

    private void stats(Ui ui, ProfileOverviewPacket data) {
        // Ranking rows are keyed by id. A rank of zero or below leaves the place empty and marks
        // the row unranked, and places 1 to 3 get a highlight colour.
        ListRows ranks = ui.find("ranks", ListRows.class);
        ranks.items(data.rankings(), ProfileOverviewPacket.Ranking::id, (card, rank) -> {
            card.find("name", Label.class).text(class_2561.method_43471("profile.stats." + rank.id()));
            Label place = card.find("place", Label.class);
            Label top = card.find("top", Label.class);
            if (rank.rank() <= 0) {
                place.text("");
                top.text(class_2561.method_43471("profile.stats.unranked")).colour(-9462583);
            } else {
                place.text(class_2561.method_43469("profile.stats.place_value",
                        ProfileStyle.grouped(rank.rank()))).colour(rank.rank() <= 3 ? -10166 : -1);
                top.text(class_2561.method_43469("profile.stats.top_value",
                        ProfileStyle.topShare(rank.percentile()))).colour(-7359527);
            }
        });
        // Writes the resolved id back to memory, so a stale or empty remembered id becomes the
        // first ranking.
        ProfileOverviewPacket.Ranking chosen = ranking(data);
        if (chosen != null) screen.memory().ranking = chosen.id();
        ranks.select(chosen == null ? null : chosen.id());

        // Every stat becomes a row, so the totals list is striped continuously from its second
        // entry.
        List<Line> totals = new ArrayList<>();
        for (ProfileOverviewPacket.Stat stat : data.stats()) {
            totals.add(Line.row(class_2561.method_43471("profile.stats." + stat.id()), stat.value(), -1));
        }
        lines(ui.find("totals", ListRows.class), totals);
    }

    /** The remembered ranking, else the first one, or null when there are none. */
    private ProfileOverviewPacket.Ranking ranking(ProfileOverviewPacket data) {
        // Matches the remembered id exactly; an id not found falls back to the first ranking.
        for (ProfileOverviewPacket.Ranking rank : data.rankings()) {
            if (rank.id().equals(screen.memory().ranking)) return rank;
        }
        return data.rankings().isEmpty() ? null : data.rankings().getFirst();
    }

    // ---- pane ---------------------------------------------------------------------

    private void pane(Ui ui, ProfileOverviewPacket data) {
        // Each glyph label is hidden when its glyph string is empty.
        ui.find("rank-glyph", Label.class).text(MenuGlyphs.styled(data.rankGlyph()))
                .visible(!data.rankGlyph().isEmpty());
        ui.find("pin-glyph", Label.class).text(MenuGlyphs.styled(data.pinGlyph()))
                .visible(!data.pinGlyph().isEmpty());

        Label nickname = ui.find("nickname", Label.class);
        nickname.text(data.nickname());
        // The name lines are copied into a new list, and the tooltip supplier returns that list.
        // With no lines, the tooltip is set to null.
        List<class_2561> tooltip = new ArrayList<>(data.nameLines());
        if (tooltip.isEmpty()) {
            nickname.tooltip((class_2561) null);
        } else {
            nickname.tooltip((Supplier<List<class_2561>>) () -> tooltip);
        }
        ui.find("title-line", Label.class).text(data.title());

        PlayerPreview model = ui.find("model", PlayerPreview.class);
        // The profile and skin are pushed only when the target changes. For your own profile, only
        // the skin is set.
        if (!data.target().equals(modelFor)) {
            modelFor = data.target();
            if (!screen.self()) model.profile(new GameProfile(data.target(), data.name()));
            model.skin(data.skin());
        }
        // Worn items are applied to the model on every refresh, with an empty stack passed as
        // null. Slot names other than the three matched here are ignored.
        for (ProfileOverviewPacket.Wear wear : data.wear()) {
            class_1799 stack = wear.stack().method_7960() ? null : wear.stack();
            switch (wear.slot()) {
                case "HEADWEAR" -> model.head(stack);
                case "BODYWEAR" -> model.body(stack);
                case "HELD_ITEMS" -> model.held(stack);
            }
        }

        // The dot uses the "online" or "afk" indicator for those two statuses and "offline" for
        // any other status.
        String status = data.status();
        ui.find("status-dot", Icon.class).src(ProfileStyle.indicator(
                status.equals("ONLINE") ? "online" : status.equals("AFK") ? "afk" : "offline"));
        Label state = ui.find("status-text", Label.class);
        switch (status) {
            case "ONLINE" -> state.text(class_2561.method_43469("profile.status.online", data.statusFor()))
                    .colour(-11141291);
            case "AFK" -> state.text(class_2561.method_43469("profile.status.afk", data.statusFor()))
                    .colour(-10166);
            // Any status other than online or AFK reads as offline. An empty duration falls back
            // to the "unknown" text.
            default -> state.text(data.statusFor().isEmpty()
                    ? class_2561.method_43471("profile.status.offline.unknown")
                    : class_2561.method_43469("profile.status.offline", data.statusFor()))
                    .colour(-7359527);
        }

        // The four pin slots: the badge's item when pinned, otherwise a mark for the slot's state.
        String chosen = selected();
        // For each of the four slots: a pinned badge shows its item and a tooltip card, any other
        // pin shows a state mark, and a slot with no pin shows neither. The ring follows the
        // "pin:i" selection.
        for (int i = 0; i < 4; i++) {
            ProfileOverviewPacket.Pin pin = i < data.pins().size() ? data.pins().get(i) : null;
            boolean held = pin != null && pin.state().equals("PINNED");
            ui.find("pin-" + i + "-item", ItemView.class)
                    .stack(held ? pin.icon() : class_1799.field_8037).visible(held);
            Icon mark = ui.find("pin-" + i + "-mark", Icon.class);
            mark.visible(!held && pin != null);
            if (pin != null && !held) {
                mark.src(ProfileStyle.texture(switch (pin.state()) {
                    case "LOCKED" -> "items:textures/gui/locked.png";
                    case "EMPTY" -> "items:textures/gui/plus.png";
                    default -> "items:textures/icons_2/cross_red.png";
                }));
            }
            ui.find("pin-" + i + "-ring", Widget.class).visible(chosen.equals("pin:" + i));
            ClickArea slot = ui.find("pin-" + i, ClickArea.class);
            // Slots without a pinned badge get a numbered tooltip counted from 1.
            if (held) slot.tooltipCard(pinTip(ui, pin));
            else slot.tooltip(class_2561.method_43469("profile.pin.slot_tip", i + 1));
        }

        boolean self = screen.self();
        // An empty bio shows a placeholder, with different text for your own profile and for
        // others.
        ui.find("bio", Label.class).text(data.bioText().getString().isEmpty()
                ? class_2561.method_43471(self ? "profile.bio.empty" : "profile.bio.none").method_54663(-9462583)
                : data.bioText());
        ClickArea bio = ui.find("bio-box", ClickArea.class);
        // Only the owner can click the bio box to open the editor, which is given the raw bio and
        // its limit. For others, the handler and tooltip are both null.
        bio.onClick(self ? click -> BioDialog.open(screen, null, data.bio(), data.bioMax()) : null);
        bio.tooltip(self ? class_2561.method_43471("profile.bio.edit_tip") : null);

        // social() runs only when viewing someone else, matching the row's visibility set in
        // refresh().
        if (!self) social(ui, data.social(), data.name());
    }

    private static void social(Ui ui, ProfileOverviewPacket.Social social, String name) {
        Button party = ui.find("party", Button.class);
        // Party and trade are enabled only when their note is empty. A note disables the button
        // and becomes its tooltip.
        boolean invite = social.partyNote().getString().isEmpty();
        party.enabled(invite);
        party.tooltip(invite ? class_2561.method_43469("profile.social.party.tip", name) : social.partyNote());

        Button friend = ui.find("friend", Button.class);
        // A blocked player cannot be friended. The tooltip offers to add or remove the friend,
        // depending on the current state.
        friend.enabled(!social.blocked());
        friend.tooltip(class_2561.method_43469(social.friend()
                ? "profile.social.friend.remove" : "profile.social.friend.add", name));

        Button trade = ui.find("trade", Button.class);
        boolean request = social.tradeNote().getString().isEmpty();
        trade.enabled(request);
        trade.tooltip(request ? class_2561.method_43469("profile.social.trade.tip", name) : social.tradeNote());
    }

    // ---- the square ---------------------------------------------------------------

    private void footer(ProfileOverviewPacket data) {
        // Called only from refresh() after its null check, so data is present here. Each branch
        // sets the footer button from a label, a colour name, an enabled flag, a tooltip and an
        // optional action.
        boolean self = screen.self();
        String tile = selected();
        ProfileOverviewPacket.Pin pin = selectedPin(data);

        switch (tile) {
            case "wardrobe" -> footer(class_2561.method_43471(self
                    ? "profile.button.open_wardrobe" : "profile.button.view_wardrobe"),
                    "green", true, null, screen::openWardrobe);
            case "guild" -> {
                // A member's guild opens through a server action. Your own profile without a guild
                // offers to browse guilds, and anyone else without a guild gets a blank footer.
                if (data.guild().inGuild()) {
                    Button button = footer(class_2561.method_43471(
                            self ? "profile.button.open_guild" : "profile.button.view_guild"),
                            "green", true, null, null);
                    button.onClick(click -> ProfileNet.action(button, "GUILD", screen.target(), "", ""));
                } else if (self) {
                    footer(class_2561.method_43471("profile.button.browse_guilds"),
                            "green", true, null, () -> command("guilds"));
                } else {
                    footer(null, "gray", false, null, null);
                }
            }
            // Opens the GTS filtered by the viewed player's name.
            case "gts" -> footer(class_2561.method_43471("profile.button.view_listings"), "green", true, null,
                    () -> command("gts filter seller " + data.name()));
            case "warps" -> {
                // The button shows the remembered warp in upper case and is disabled when no warp
                // is remembered.
                String warp = screen.memory().warp;
                footer(class_2561.method_43469("profile.button.visit", warp.toUpperCase()),
                        "green", !warp.isEmpty(), null, () -> command("pwarp " + warp));
            }
            case "gyms" -> {
                // The button is enabled only with the Hall of Fame flag; without it, a tooltip
                // explains why. The click handler is attached in both cases.
                boolean champion = data.gyms().hallOfFame();
                Button button = footer(class_2561.method_43471("profile.button.hall_of_fame"),
                        champion ? "green" : "gray", champion,
                        champion ? null : class_2561.method_43471("profile.gyms.no_hof"), null);
                button.onClick(click -> ProfileNet.action(button, "HALL_OF_FAME", screen.target(), "", ""));
            }
            case "stats" -> {
                // With no rankings there is no leaderboard to open, so the footer is blank.
                ProfileOverviewPacket.Ranking rank = ranking(data);
                if (rank == null) {
                    footer(null, "gray", false, null, null);
                    break;
                }
                Button button = footer(class_2561.method_43471("profile.button.leaderboard"), "green", true,
                        class_2561.method_43469("profile.stats.leaderboard_tip",
                                class_2561.method_43471("profile.stats." + rank.id())), null);
                button.onClick(click -> act(button, "LEADERBOARD", rank.id(), ""));
            }
            default -> {
                // A pin slot; only the owner can act on it.
                if (self && pin != null) {
                    // Only the owner can act on a pin. Pinned and broken slots offer unpin by key,
                    // an empty slot leads to the badges page, and any other state shows a disabled
                    // button.
                    if (pin.state().equals("PINNED") || pin.state().equals("BROKEN")) {
                        Button button = footer(class_2561.method_43471("profile.button.unpin"), "red", true, null, null);
                        button.onClick(click -> act(button, "UNPIN", pin.key(), ""));
                    } else if (pin.state().equals("EMPTY")) {
                        footer(class_2561.method_43471("profile.button.choose_badge"),
                                "green", true, null, () -> screen.go("badges"));
                    } else {
                        footer(class_2561.method_43471("profile.button.locked"), "gray", false, null, null);
                    }
                } else {
                    footer(null, "gray", false, null, null);
                }
            }
        }

        // The Discord square: offers linking to an unlinked owner.
        boolean linked = !data.social().discord().isEmpty();
        // The square is enabled when an account is linked, or when the owner is unlinked and can
        // link one. A visitor viewing an unlinked profile gets a disabled square.
        boolean offers = !linked && self;
        Button discord = square("menus:textures/font/gui/misc/profile.png[138,73,16,16]/256x256",
                linked ? class_2561.method_43469("profile.discord", data.social().discord())
                        : class_2561.method_43471("profile.discord.none"),
                linked || offers, null);
        // For an owner who can link, the tooltip adds a link hint and a click runs the link
        // command. Otherwise a click sends the DISCORD action for the target.
        if (offers) {
            List<class_2561> tip = List.of(
                    class_2561.method_43471("profile.discord.none"),
                    class_2561.method_43471("profile.discord.link").method_27692(class_124.field_1080));
            discord.tooltip((Supplier<List<class_2561>>) () -> tip);
            discord.onClick(click -> command("link"));
        } else {
            discord.onClick(click -> ProfileNet.action(discord, "DISCORD", screen.target(), "", ""));
        }
    }

    /** Closes the screen and sends the command as the player. */
    private void command(String command) {
        // Does nothing without a local player. Otherwise it closes the screen first, then sends
        // the command through the player's connection.
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null) return;
        screen.method_25419();
        minecraft.field_1724.field_3944.method_45730(command);
    }
}
