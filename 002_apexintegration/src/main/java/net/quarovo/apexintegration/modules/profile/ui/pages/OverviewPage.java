/*
 * Builds the client-side overview page of a player profile from a ProfileOverviewPacket that
 * request() asks for and data() reads back from ProfileCache for the screen's target. refresh()
 * either resets everything when no packet is cached, or passes the packet through helpers that
 * fill the balances, playtime, tile grid, detail panel, player pane and footer. The chosen tile,
 * warp and ranking are kept in screen.memory(), which the handlers wired in bindPage write before
 * calling redraw, and which panel(), pane() and footer() read. panel() runs before footer()
 * because warps() and stats() correct stale memory values that the footer then relies on.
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
import net.quarovo.apexintegration.modules.menukit.widgets.Tint;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.profile.ui.BioDialog;
import net.quarovo.apexintegration.modules.profile.ui.ProfilePage;
import net.quarovo.apexintegration.modules.profile.ui.ProfileScreen;
import net.quarovo.apexintegration.modules.profile.ui.ProfileStyle;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.packets.profile.ProfileLevelsPacket;
import net.quarovo.apexintegration.packets.profile.ProfileOverviewPacket;

/** The overview page: balances, playtime, the tile grid with its detail panel, and the player pane. */
@Environment(EnvType.CLIENT)
public final class OverviewPage extends ProfilePage {

  /** The six overview tiles, in display order. Their panels and the footer key off the same names. */
  private static final List<String> TILES = List.of(
      "wardrobe", "guild", "gts", "warps", "gyms", "stats");
  /**
   * Width handed to the splitter in Line.wrapped; a note is broken into pieces no wider than this
   * before each piece becomes its own Line.
   */
  private static final int NOTE_WIDTH = 192;

  /** One row of the detail table in the middle panel. */
  private record Line(class_2561 left, int leftColour, class_2561 right, int rightColour,
      boolean row, boolean head, Widget tip) {
    /**
     * Form for rows with no hover card: tip is left null, and lines() hands that null straight to
     * tooltipCard.
     */
    Line(class_2561 left, int leftColour, class_2561 right, int rightColour, boolean row, boolean head) {
      this(left, leftColour, right, rightColour, row, head, null);
    }

    /** The same row, with a card that pops up on hover. */
    Line tip(Widget tip) { return new Line(this.left, this.leftColour, this.right, this.rightColour, this.row, this.head, tip); }

    /**
     * A plain line with left text only and colour -1 on both sides; row is false, so it ends any
     * stripe run in lines() and the next row starts a fresh count.
     */
    static Line of(class_2561 left) { return new Line(left, -1, class_2561.method_43473(), -1, false, false); }

    /**
     * A spacer built on of, so like it, it breaks the current stripe run.
     */
    static Line blank() { return of(class_2561.method_43473()); }

    /**
     * A section heading from a translation key, in -4201985, with head set so lines() shows the
     * card's rule; it is not a row, so it also resets striping.
     */
    static Line head(String key) {
      return new Line(class_2561.method_43471(key), -4201985, class_2561.method_43473(), -1, false, true);
    }

    /**
     * A table row: left label in -4201985 and the value in the given colour, with row set so it
     * counts toward the stripe run.
     */
    static Line row(class_2561 left, class_2561 right, int rightColour) {
      return new Line(left, -4201985, right, rightColour, true, false);
    }

    /** A block of wrapping note text, split into lines that fit the panel. */
    static List<Line> wrapped(class_2561 text, int colour) {
      List<Line> lines = new ArrayList<>();
      // Each piece from the splitter is reduced to its string with getString and rebuilt, so only
      // the colour passed here is applied to it.
      for (class_5348 part : class_310.method_1551().field_1772.method_27527()
          .method_27495(text, NOTE_WIDTH, class_2583.field_24360)) {
        lines.add(new Line(class_2561.method_43470(part.getString()), colour,
            class_2561.method_43473(), -1, false, false));
      }
      return lines;
    }
  }

  public OverviewPage(ProfileScreen screen) {
    // Passes "overview" to both ProfilePage arguments; data() reads the cache under the same
    // "overview" key.
    super(screen, "overview", "overview");
  }

  @Override protected void request() {
    // Asks through ProfilePage.ask with an empty argument and ProfileOverviewPacket as the reply
    // type, the same type data() reads back from ProfileCache.
    ask("overview", "", 15_000L, ProfileOverviewPacket.class);
  }

  @Override public class_2561 crumb() { return class_2561.method_43471("profile.crumb.overview"); }

  private ProfileOverviewPacket data() {
    // Whatever ProfileCache holds for the current target under "overview"; refresh treats null as
    // not loaded and resets the page.
    return ProfileCache.get(screen.target(), "overview", ProfileOverviewPacket.class);
  }

  /** The overview tile (or pin slot) whose panel is showing. */
  private String selected() {
    String tile = screen.memory().tile;
    // Memory holds either a TILES name or "pin:<n>"; an empty value means nothing was chosen yet,
    // so the wardrobe tile is the default.
    return tile.isEmpty() ? "wardrobe" : tile;
  }

  private void select(String tile) {
    // The choice lives in screen memory rather than on the page, then redraw makes the panel, grid
    // selection, pin rings and footer follow it.
    screen.memory().tile = tile;
    redraw();
  }

  /** The player the preview model was last set up for. */
  private UUID modelFor;

  @Override protected void bindPage(Ui ui) {
    // Clearing the remembered player makes pane() set the model's profile and skin again on the
    // next fill, even when the target has not changed.
    this.modelFor = null;

    // Cards are keyed by tile name in tiles(), so the grid hands select a plain TILES name.
    ui.find("tiles", CardGrid.class).onSelect(this::select);
    // Four pin slots, pin-0 to pin-3; each stores "pin:<i>", the form selectedPin parses back to
    // an index.
    for (int i = 0; i < 4; i++) {
      // A per-iteration copy is captured because the loop counter is not effectively final and
      // cannot be used inside the lambda.
      String pin = "pin:" + i;
      ui.find("pin-" + i, ClickArea.class).onClick($ -> select(pin));
    }
    // Both warp lists share one handler: a row from either stores its name, which warps()
    // re-checks and the footer's visit button uses.
    for (String listId : List.of("warps", "warps-trusted")) {
      ui.find(listId, ListRows.class).onSelect((ProfileOverviewPacket.Warp row) -> {
        this.screen.memory().warp = row.name();
        redraw();
      });
    }
    // The ranking id stored here is resolved by ranking(), so an id that later disappears falls
    // back to the first ranking.
    ui.find("ranks", ListRows.class).onSelect((ProfileOverviewPacket.Ranking row) -> {
      this.screen.memory().ranking = row.id();
      redraw();
    });
    // Opens the badges page at the pinned badge. Pin keys split at the first colon into category
    // and badge, so "a:b:c" gives category "a" and badge "b:c"; a key with no colon or a non-pin
    // selection does nothing.
    ui.find("pin-open", Link.class).onClick($ -> {
      ProfileOverviewPacket.Pin pin = selectedPin(data());
      if (pin == null || !pin.key().contains(":")) return;
      this.screen.memory().category = pin.key().substring(0, pin.key().indexOf(':'));
      this.screen.memory().badge = pin.key().substring(pin.key().indexOf(':') + 1);
      this.screen.go("badges");
    });

    Button party = ui.find("party", Button.class);
    // Each social button sends its own action name with the target, passing the button itself to
    // ProfileNet.action as well.
    party.onClick($ -> ProfileNet.action(party, "PARTY", this.screen.target(), "", ""));
    Button friend = ui.find("friend", Button.class);
    friend.onClick($ -> ProfileNet.action(friend, "FRIEND", this.screen.target(), "", ""));
    Button trade = ui.find("trade", Button.class);
    trade.onClick($ -> ProfileNet.action(trade, "TRADE", this.screen.target(), "", ""));
  }

  /** The pin the player selected, if a pin slot is the one showing. */
  private ProfileOverviewPacket.Pin selectedPin(ProfileOverviewPacket data) {
    String tile = selected();
    // Returns null with no packet or when a named tile is chosen. parseInt reads the digits after
    // "pin:", which bindPage writes as 0 to 3.
    if (data == null || !tile.startsWith("pin:")) return null;
    int slot = Integer.parseInt(tile.substring(4));
    // A slot past the end of the pin list gives null, e.g. "pin:3" with only two pins; pin() and
    // footer() then show the empty states.
    return slot < data.pins().size() ? data.pins().get(slot) : null;
  }

  @Override protected void refresh() {
    Ui ui = ui();
    ProfileOverviewPacket data = data();

    // The social strip is only for other players' profiles, and the pane paint differs between
    // well(-44) for one's own and well(-60) for others.
    boolean self = this.screen.self();
    ui.find("social", Widget.class).visible(!self);
    // The three buttons stay hidden until a packet arrives, because social() only configures them
    // from packet data.
    ui.find("party", Button.class).visible(data != null);
    ui.find("friend", Button.class).visible(data != null);
    ui.find("trade", Button.class).visible(data != null);
    ui.find("pane", WidgetGroup.class).paint = Painters.parse(self ? "well(-44)" : "well(-60)", ui.theme());

    // With no packet every section is reset: panel hidden, grid given no items, and footer and
    // square called with null text, the gray style and no handler.
    if (data == null) {
      ui.find("panel", Widget.class).visible(false);
      ui.find("tiles", CardGrid.class).items(List.of(), tile -> tile, (card, tile) -> {});
      footer(null, "gray", false, null, null);
      square(null, null, false, null);
      return;
    }
    // From here the packet is non-null, which every helper below relies on without checking.
    ui.find("panel", Widget.class).visible(true);

    // Order matters: panel() may rewrite memory().warp and memory().ranking in warps() and stats()
    // before footer() reads them.
    balances(ui, data);
    playTime(ui, data);
    tiles(ui, data);
    panel(ui, data);
    pane(ui, data);
    footer(data);
  }

  private void balances(Ui ui, ProfileOverviewPacket data) {
    // Six fixed cells, bal-0 to bal-5; cells past the end of the packet's list are hidden, and
    // balances beyond six are not shown.
    for (int i = 0; i < 6; i++) {
      ProfileOverviewPacket.Balance balance = i < data.balances().size() ? data.balances().get(i) : null;
      Widget cell = ui.find("bal-" + i, Widget.class);
      cell.visible(balance != null);
      if (balance == null) continue;
      ui.find("bal-" + i + "-glyph", Label.class).text(MenuGlyphs.styled(balance.glyph()));
      // The amount reaches ProfileStyle.grouped as a long, and the balance's label becomes the
      // cell's hover.
      ui.find("bal-" + i + "-text", Label.class).text(ProfileStyle.grouped((long) balance.amount()));
      cell.tooltip(balance.label());
    }
  }

  private void playTime(Ui ui, ProfileOverviewPacket data) {
    Label all = ui.find("play-all-text", Label.class);
    // An empty join date means the player never logged in; the joined row and the first separator
    // hide together on that basis.
    boolean played = !data.joinDate().isEmpty();
    ui.find("play-joined", Widget.class).visible(played);
    ui.find("play-sep-0", Widget.class).visible(played);
    // The early return also hides the AFK row and its separator, which the later branch would
    // otherwise set.
    if (!played) { // Never logged in, so there is no tally to show at all.
      all.text(class_2561.method_43471("profile.playtime.never").method_54663(-7359527));
      // The cast picks which tooltip overload receives the null.
      ui.find("play-all", Widget.class).tooltip((class_2561) null);
      ui.find("play-afk", Widget.class).visible(false);
      ui.find("play-sep-1", Widget.class).visible(false);
      return;
    }

    // The big figure drops the AFK parenthetical when there is one; the AFK share gets its own row.
    String value = data.playtimeAll();
    // Only the first " (" is found, and the split applies only when the value also ends with ")".
    // For "12h 30m (2h AFK)" the big figure shows "12h 30m"; "12h (x" keeps the whole string.
    int cut = value.indexOf(" (");
    boolean afk = cut >= 0 && value.endsWith(")");
    all.text(ProfileStyle.pair(class_2561.method_43470((afk ? value.substring(0, cut) : value) + " "), -1,
        class_2561.method_43471("profile.playtime.played"), -7359527));

    // The card shown when the total is hovered: playtime over the last day, week and month.
    Widget recent = ui.expand("profile-playtime-tip", Map.of());
    WidgetGroup periods = Ui.findIn(recent, "periods", WidgetGroup.class);
    String[] names = {"last_day", "last_week", "last_month"};
    String[] times = {data.playtimeDay(), data.playtimeWeek(), data.playtimeMonth()};
    for (int i = 0; i < names.length; i++) {
      Widget line = ui.expand("profile-playtime-period", Map.of());
      Ui.findIn(line, "name", Label.class).text(class_2561.method_43471("profile.playtime." + names[i]));
      Ui.findIn(line, "value", Label.class).text(times[i].isEmpty()
          ? class_2561.method_43471("profile.playtime.none").method_54663(-7359527)
          : class_2561.method_43470(times[i]));
      periods.add(line);
    }
    // The card replaces any plain tooltip on the total, which the never-played branch set to null.
    ui.find("play-all", Widget.class).tooltipCard(recent);

    // The joined row pairs the label in -7359527 with the raw date string in -1.
    ui.find("play-joined-text", Label.class).text(ProfileStyle.pair(
        class_2561.method_43471("profile.playtime.joined").method_27693(" "), -7359527,
        class_2561.method_43470(data.joinDate()), -1));

    // The AFK row and its separator follow the same afk flag as the split above, so they show only
    // when the total had a parenthetical.
    Widget afkRow = ui.find("play-afk", Widget.class);
    afkRow.visible(afk);
    ui.find("play-sep-1", Widget.class).visible(afk);
    if (!afk) return;
    afkRow.tooltip(class_2561.method_43471("profile.playtime.afk_tip"));
    // The share is the text between " (" and the closing ")": for "12h 30m (2h AFK)" it is "2h
    // AFK", split at its first space into "2h" in -1 and " AFK" in -7359527; with no space it
    // shows as one piece.
    String share = value.substring(cut + 2, value.length() - 1);
    int space = share.indexOf(' ');
    ui.find("play-afk-text", Label.class).text(space < 0
        ? class_2561.method_43470(share)
        : ProfileStyle.pair(class_2561.method_43470(share.substring(0, space)), -1,
            class_2561.method_43470(share.substring(space)), -7359527));
  }

  private void tiles(Ui ui, ProfileOverviewPacket data) {
    // Cards are keyed by tile name; the icon index is the tile's position in TILES, so reordering
    // TILES changes which icon each tile gets.
    CardGrid grid = ui.find("tiles", CardGrid.class);
    grid.items(TILES, tile -> tile, (card, tile) -> {
      card.find("icon", Icon.class).src(TextureRef.parse(ProfileStyle.tileIcon(TILES.indexOf(tile)), ui.theme()));
      card.find("name", Label.class).text(class_2561.method_43471("profile.tile." + tile));
      card.find("sub", Label.class).text(tileSub(tile, data));
    });
    // A pin selection is not a grid card, so the grid is given null and nothing in it is
    // highlighted while a pin slot is chosen.
    grid.select(TILES.contains(selected()) ? selected() : null);
  }

  /** The line under a tile's name. */
  private static class_2561 tileSub(String tile, ProfileOverviewPacket data) {
    return switch (tile) {
      // A guild member sees the guild's name; otherwise the none key is shown.
      case "guild" -> data.guild().inGuild()
          ? data.guild().name() : class_2561.method_43471("profile.tile.guild.none");
      case "wardrobe" -> {
        // Counts worn pieces whose stack is not method_7960. None and one use their own keys; more
        // pass the count, e.g. 3 gives profile.tile.wardrobe.on with 3.
        long on = data.wear().stream().filter(w -> !w.stack().method_7960()).count();
        yield on == 0
            ? class_2561.method_43471("profile.tile.wardrobe.none")
            : on == 1
                ? class_2561.method_43471("profile.tile.wardrobe.on.one")
                : class_2561.method_43469("profile.tile.wardrobe.on", on);
      }
      // Only exactly one active listing uses the singular key; zero and larger counts both use the
      // plural key with the number.
      case "gts" -> data.gts().active() == 1
          ? class_2561.method_43471("profile.tile.gts.listings.one")
          : class_2561.method_43469("profile.tile.gts.listings", data.gts().active());
      case "warps" -> {
        // Only the player's own warps count here; warps they are merely trusted on are left out.
        long own = data.warps().stream().filter(w -> !w.trusted()).count();
        yield own == 0
            ? class_2561.method_43471("profile.tile.warps.none")
            : own == 1
                ? class_2561.method_43471("profile.tile.warps.one")
                : class_2561.method_43469("profile.tile.warps.count", own);
      }
      case "gyms" -> {
        // Badges of the current season only.
        ProfileOverviewPacket.Season current = data.gyms().seasons().stream()
            .filter(ProfileOverviewPacket.Season::current).findFirst().orElse(null);
        yield current == null
            ? class_2561.method_43473()
            : class_2561.method_43469("profile.tile.gyms.badges", current.badges(), current.total());
      }
      default -> { // "stats"
        // Any tile not matched above lands here. A skills rank of zero or less counts as unranked,
        // the same rule stats() applies to each ranking row.
        ProfileOverviewPacket.Ranking skills = data.rankings().stream()
            .filter(r -> r.id().equals("skills")).findFirst().orElse(null);
        yield skills == null || skills.rank() <= 0
            ? class_2561.method_43471("profile.tile.stats.unranked")
            : class_2561.method_43469("profile.tile.stats.skills",
                class_2561.method_43469("profile.stats.place_value", ProfileStyle.grouped(skills.rank())));
      }
    };
  }

  /** Shows the panel that belongs to the selected tile and fills it. */
  private void panel(Ui ui, ProfileOverviewPacket data) {
    // The selected pin is resolved once and drives both the pin-view and slot-view visibility and
    // the pin() fill.
    String tile = selected();
    ProfileOverviewPacket.Pin pin = selectedPin(data);

    ui.find("wear-view", Widget.class).visible(tile.equals("wardrobe"));
    // The trusted section shows only on the warps tile, and only when at least one warp is
    // trusted.
    boolean trustee = tile.equals("warps") && data.warps().stream().anyMatch(ProfileOverviewPacket.Warp::trusted);
    ui.find("warps", ListRows.class).visible(tile.equals("warps"));
    ui.find("warps-trusted-head", Widget.class).visible(trustee);
    ui.find("warps-trusted", ListRows.class).visible(trustee);
    // PINNED pins use pin-view and any other state uses slot-view; a null pin leaves both hidden.
    ui.find("pin-view", Widget.class).visible(pin != null && pin.state().equals("PINNED"));
    ui.find("slot-view", Widget.class).visible(pin != null && !pin.state().equals("PINNED"));
    ui.find("stats-view", Widget.class).visible(tile.equals("stats"));
    ListRows lines = ui.find("lines", ListRows.class);
    // guild, gts and gyms share the single lines list, each refilled with its own Line table.
    lines.visible(List.of("guild", "gts", "gyms").contains(tile));

    Label head = ui.find("panel-head", Label.class);
    switch (tile) {
      case "wardrobe" -> { head.text(class_2561.method_43471("profile.wear.head")); wear(ui, data); }
      case "warps" -> { head.text(class_2561.method_43471("profile.warps.head")); warps(ui, data); }
      case "stats" -> { head.text(class_2561.method_43471("profile.stats.head")); stats(ui, data); }
      case "guild" -> { head.text(class_2561.method_43471("profile.tile.guild")); lines(lines, guildLines(data)); }
      case "gts" -> { head.text(class_2561.method_43471("profile.tile.gts")); lines(lines, gtsLines(data)); }
      case "gyms" -> { head.text(class_2561.method_43471("profile.tile.gyms")); lines(lines, gymLines(data)); }
      // The default branch takes pin selections, including a pin slot past the end of the list,
      // for which pin() clears the head.
      default -> pin(ui, head, pin);
    }
  }

  // WEARABLES //

  /** Indicator shown in each empty wear slot, in display order. */
  private static final List<String> WEAR_EMPTY = List.of("headwear", "bodywear", "held_items", "pin", "balloons");
  /** Indicator shown in each empty armour slot, in display order. */
  private static final List<String> ARMOUR_EMPTY = List.of("helmet", "chestplate", "leggings", "boots");

  /** Fills the wear slots, the armour slots and the two gradient rows. */
  private void wear(Ui ui, ProfileOverviewPacket data) {
    // Five slots matched by position: slot i gets packet entry i and indicator WEAR_EMPTY[i],
    // while its label comes from that entry's own slot name; a missing entry shows empty with a
    // blank label.
    for (int i = 0; i < WEAR_EMPTY.size(); i++) {
      ProfileOverviewPacket.Wear wear = i < data.wear().size() ? data.wear().get(i) : null;
      class_1799 stack = wear == null ? class_1799.field_8037 : wear.stack();

      slot(ui, "wear-" + i, stack, WEAR_EMPTY.get(i));
      ui.find("wear-" + i + "-slot", Label.class).text(wear == null
          ? class_2561.method_43473() : class_2561.method_43471("profile.wear." + wear.slot()));
      ui.find("wear-" + i + "-name", Label.class).text(
          wornName(stack, wear == null ? class_2561.method_43473() : wear.name()));
    }

    for (int i = 0; i < 4; i++) {
      // Four armour slots, also by position; a missing entry uses the field_8037 stack, and the
      // name falls back to the stack's own method_7964 value.
      class_1799 stack = i < data.armour().size() ? data.armour().get(i) : class_1799.field_8037;
      slot(ui, "arm-" + i, stack, ARMOUR_EMPTY.get(i));
      ui.find("arm-" + i + "-name", Label.class).text(wornName(stack, stack.method_7964()));
    }

    // Row 0 is the title gradient and row 1 the nickname gradient, each with its saved item.
    gradient(ui, 0, data.titleGradient(), data.titleGradientItem());
    gradient(ui, 1, data.nicknameGradient(), data.nicknameGradientItem());
  }

  private static class_2561 wornName(class_1799 stack, class_2561 name) {
    // A method_7960 stack reads as profile.wear.none in -9462583; otherwise the name is unbolded,
    // passed through method_27661 and coloured -171.
    if (stack.method_7960()) return class_2561.method_43471("profile.wear.none").method_54663(-9462583);
    return WardrobeText.unbold(name).method_27661().method_54663(-171);
  }

  /** One gradient row: its swatch and name, with the saved item as the hover when there is one. */
  private static void gradient(Ui ui, int row, class_2561 name, class_1799 item) {
    // A gradient counts as set when its name has text; the swatch's colour stops come from
    // ProfileStyle.colours on that same name.
    boolean has = !name.getString().isEmpty();
    ui.find("grad-" + row + "-empty", Icon.class).visible(!has);
    ui.find("grad-" + row + "-swatch", Swatch.class)
        .stops(ProfileStyle.colours(name).stream().mapToInt(Integer::intValue).toArray()).visible(has);
    ui.find("grad-" + row + "-name", Label.class).text(has ? WardrobeText.unbold(name)
        : class_2561.method_43471("profile.wear.none").method_54663(-9462583));
    Widget slot = ui.find("grad-" + row, Widget.class);
    // A saved item takes the hover; otherwise the item hover is cleared and the name, when set,
    // becomes the plain hover.
    if (!item.method_7960()) slot.tooltipItem(item);
    else slot.tooltipItem(null).tooltip(has ? name : null);
  }

  /** Sets one slot from a stack: the item when there is one, otherwise the empty outline. */
  private static void slot(Ui ui, String slot, class_1799 stack, String empty) {
    // Item view and empty outline are shown exclusively, and the slot's item hover is set only
    // when it holds a stack.
    ItemView item = ui.find(slot + "-item", ItemView.class);
    Icon outline = ui.find(slot + "-empty", Icon.class);
    boolean has = !stack.method_7960();
    item.stack(stack).visible(has);
    outline.src(ProfileStyle.indicator(empty)).visible(!has);
    ui.find(slot, Widget.class).tooltipItem(has ? stack : null);
  }

  // WARPS //

  /** Fills both warp lists: the player's own, and the ones they are trusted on. */
  private void warps(Ui ui, ProfileOverviewPacket data) {
    // The packet's single warp list is split by the trusted flag into the two lists shown.
    List<ProfileOverviewPacket.Warp> own = data.warps().stream().filter(w -> !w.trusted()).toList();
    List<ProfileOverviewPacket.Warp> trusted = data.warps().stream().filter(ProfileOverviewPacket.Warp::trusted).toList();

    String chosen = this.screen.memory().warp;
    // When the remembered warp is missing from this packet, the first warp in packet order, own or
    // trusted, is chosen, or an empty string when there are none.
    if (data.warps().stream().noneMatch(w -> w.name().equals(chosen))) {
      this.screen.memory().warp = data.warps().isEmpty() ? "" : data.warps().getFirst().name();
    }

    ListRows ownList = ui.find("warps", ListRows.class);
    ListRows trustedList = ui.find("warps-trusted", ListRows.class);
    for (ListRows list : List.of(ownList, trustedList)) {
      // Rows are keyed by name, and the hover lists the name with the two class_124 formats above
      // the warp's lore.
      list.items(list == ownList ? own : trusted, ProfileOverviewPacket.Warp::name, (card, warp) -> {
        card.find("name", Label.class).text(warp.name());
        card.find("category", Label.class).text(warp.category());
        // The hover shows the warp's lore under its name.
        List<class_2561> tip = new ArrayList<>();
        tip.add(class_2561.method_43470(warp.name())
            .method_27695(new class_124[] { class_124.field_1054, class_124.field_1067 }));
        tip.addAll(warp.lore());
        card.tooltip(() -> tip);
      });
      // Both lists get the same selection key because one memory value serves both lists.
      list.select(this.screen.memory().warp.isEmpty() ? null : this.screen.memory().warp);
    }

    // The trusted list sits under the player's own, so it is placed by hand from the own list's height.
    int ownHeight = own.isEmpty() ? 0 : own.size() * 20 - 2; // rows, less the gap after the last
    // Each row takes 20 with a 2 gap after all but the last, e.g. three warps give 3*20-2 = 58.
    // The head then sits at 20+58+8 = 86 and the trusted list 12 lower at 98; with no own warps
    // the head is at 20.
    ownList.height = Size.fixed(ownHeight);
    Widget head = ui.find("warps-trusted-head", Widget.class);
    head.posY = own.isEmpty() ? 20 : 20 + ownHeight + 8;
    trustedList.posY = head.posY + 12;
    // markDirty follows the hand-set height and positions.
    ui.markDirty();
  }

  // PINS //

  /** Fills the panel for a pin slot: the pinned badge, its level and next phase, or the reason nothing shows. */
  private void pin(Ui ui, Label head, ProfileOverviewPacket.Pin pin) {
    // A null pin clears the head and leaves both views hidden, as panel() already decided.
    if (pin == null) { head.text(""); return; }

    switch (pin.state()) {
      case "PINNED" -> {
        head.text(class_2561.method_43471("profile.pin.head"));
        // A requirement of zero or less counts as complete, which also keeps progress divided by
        // requirement out of the bar below.
        boolean complete = pin.complete() || pin.requirement() <= 0;

        ui.find("pin-icon", ItemView.class).stack(pin.icon());
        ui.find("pin-name", Label.class).text(pin.name().getString());

        // A pin with no tier id reads as unstarted; complete pins get the done tag appended to the
        // tier line.
        class_5250 tier = pin.tierId().isEmpty()
            ? class_2561.method_43471("profile.pin.unstarted").method_54663(-7359527)
            : ProfileStyle.tinted(pin.tierName().getString(), pin.tierName());
        if (complete) {
          tier.method_27693(" ").method_10852(
              ProfileStyle.tag("complete", class_2561.method_43471("profile.phases.done").method_54663(-11141291)));
        }
        ui.find("pin-tier", Label.class).text(tier);
        pinPhases(ui, pin, complete);

        ui.find("pin-next-head", Label.class).text(complete
            ? class_2561.method_43471("profile.pin.complete")
            : class_2561.method_43471("profile.pin.next_phase"));
        ui.find("pin-phase", Label.class).text(complete ? class_2561.method_43473()
            : class_2561.method_43469("profile.pin.phase", pin.reached() + 1, pin.phases().size()));
        ui.find("pin-task", Label.class).text(joined(pin.nextTask())).visible(!complete);
        ui.find("pin-bar", Bar.class)
            .frac(complete ? 1f : Math.min(1f, (float) pin.progress() / pin.requirement()))
            .visible(!complete);
        ui.find("pin-progress", Label.class)
            .text(ProfileStyle.grouped(pin.progress()) + " / " + ProfileStyle.grouped(pin.requirement()))
            .visible(!complete);
        ui.find("pin-reward", Widget.class).visible(!complete);
        // The reward amount is set even when complete, though its row is hidden then.
        ui.find("pin-reward-amount", Amount.class).value(pin.nextTrophies());
      }
      case "LOCKED" -> {
        head.text(class_2561.method_43471("profile.pin.locked.head"));
        // You see the crown you need; on your own profile, the crown you hold opposite it.
        ProfileLevelsPacket levels = ProfileCache.get(this.screen.target(), "levels", ProfileLevelsPacket.class);
        slotView(ui, "items:textures/gui/locked.png", this.screen.self() && levels != null
            ? class_2561.method_43469("profile.pin.locked",
                ProfileStyle.level("crown", pin.unlockLevel()), ProfileStyle.level("crown", levels.crown().level()))
            : class_2561.method_43469("profile.pin.locked_view", ProfileStyle.level("crown", pin.unlockLevel())));
      }
      case "EMPTY" -> {
        head.text(class_2561.method_43471("profile.pin.empty.head"));
        slotView(ui, "items:textures/gui/plus.png", class_2561.method_43471(
            this.screen.self() ? "profile.pin.empty" : "profile.pin.empty_view"));
      }
      // Any state not named above, not just BROKEN, shows the red cross.
      default -> { // BROKEN
        head.text(class_2561.method_43471("profile.pin.head"));
        slotView(ui, "items:textures/icons_2/cross_red.png", class_2561.method_43471("profile.pin.broken"));
      }
    }
  }

  /** The card shown when a pinned slot is hovered: the tier badge, the badge name with its reached phase, and the tier text. */
  private static Widget pinTip(Ui ui, ProfileOverviewPacket.Pin pin) {
    // done comes from reached reaching the phase count rather than pin.complete(); a pin with no
    // phases never counts as done.
    boolean done = !pin.phases().isEmpty() && pin.reached() >= pin.phases().size();
    class_5250 tier = pin.tierId().isEmpty()
        ? class_2561.method_43471("profile.pin.unstarted").method_54663(-7359527)
        : ProfileStyle.tinted(pin.tierName().getString(), pin.tierName());
    if (done) {
      tier.method_27693(" ").method_10852(
          ProfileStyle.tag("complete", class_2561.method_43471("profile.phases.done").method_54663(-11141291)));
    }
    Widget card = ui.expand("profile-pin-tip", Map.of());
    Icon badge = Ui.findIn(card, "tier", Icon.class);
    badge.visible(!pin.tierId().isEmpty());
    // The tier badge shows only when the pin has a tier id.
    if (!pin.tierId().isEmpty()) badge.src(ProfileStyle.tierBadge(pin.tierId()));
    // A reached phase above zero is appended via ProfileStyle.roman, e.g. reached 3 appends
    // roman(3); zero appends nothing.
    Ui.findIn(card, "name", Label.class).text(pin.name().getString()
        + (pin.reached() > 0 ? " " + ProfileStyle.roman(pin.reached()) : ""));
    Ui.findIn(card, "tier-text", Label.class).text(tier);
    return card;
  }

  /** Every phase of the pinned badge with the trophies it is worth; the ringed one is the next to reach. */
  private static void pinPhases(Ui ui, ProfileOverviewPacket.Pin pin, boolean complete) {
    WidgetGroup row = ui.find("pin-phases", WidgetGroup.class);
    // The row is rebuilt on each fill; without clear, pips would pile up on every refresh.
    row.clear();
    for (int i = 0; i < pin.phases().size(); i++) {
      ProfileOverviewPacket.PinPhase phase = pin.phases().get(i);
      int index = i + 1;
      Widget pip = ui.expand("profile-pin-phase", Map.of());
      Icon icon = Ui.findIn(pip, "icon", Icon.class);
      icon.src(ProfileStyle.tierBadge(phase.tierId()));
      // With reached 2, pips 1 to 3 stay lit, pips 4 onward are dimmed and pip 3 gets the ring;
      // once complete no ring shows.
      icon.dim(index > pin.reached() + 1); // what comes after stays ghosted until the phase is reached
      Ui.findIn(pip, "ring", Widget.class).visible(!complete && index == pin.reached() + 1);

      // Each pip's hover is its tier name, its one-based phase out of the total, and its trophy
      // value in the theme's skill-trophy colour.
      List<class_2561> tip = List.of(
          ProfileStyle.tinted(phase.tierName().getString(), phase.tierName()),
          class_2561.method_43469("profile.pin.phase", index, pin.phases().size()).method_54663(-7359527),
          class_2561.method_43473().method_10852(MenuGlyphs.text("skill-trophy"))
              .method_10852(class_2561.method_43470(ProfileStyle.grouped(phase.trophies()))
                  .method_54663(ui.theme().colour("skill-trophy"))));
      pip.tooltip(() -> tip);
      row.add(pip);
    }
    // markDirty follows the rebuilt row's new children.
    ui.markDirty();
  }

  /** Fills the unpinned-slot panel: one icon beside one line. */
  private static void slotView(Ui ui, String icon, class_2561 text) {
    // Both the icon and the single line are replaced on each call, so leftovers from another pin
    // state do not remain.
    ui.find("slot-icon", Icon.class).src(ProfileStyle.texture(icon));
    ui.find("slot-text", Label.class).text(text);
  }

  /** Joins text fragments into one line, separated by spaces. */
  private static class_2561 joined(List<class_2561> lines) {
    // Fragments are appended in order with a space before all but the first; an empty list leaves
    // the starting method_43473 value.
    class_5250 text = class_2561.method_43473();
    for (int i = 0; i < lines.size(); i++) {
      if (i > 0) text.method_27693(" ");
      text.method_10852(lines.get(i));
    }
    return text;
  }

  // LINE LISTS (guild, gts, gyms, stats) //

  /** Paints a detail table, striping every second row of each run of rows. */
  private static void lines(ListRows list, List<Line> lines) {
    // run counts consecutive row lines and resets on any other line; even non-zero counts stripe.
    // For head, row, row, row, blank, row, row the runs are 0,1,2,3,0,1,2, so the 3rd and 7th
    // entries, the second row of each run, are striped.
    List<Integer> rows = new ArrayList<>();
    List<Boolean> stripes = new ArrayList<>();
    int run = 0;
    for (int i = 0; i < lines.size(); i++) {
      rows.add(i);
      run = lines.get(i).row() ? run + 1 : 0;
      stripes.add(run % 2 == 0 && run > 0);
    }
    // Cards are keyed by list position, so the binder looks each line up by index.
    list.items(rows, row -> row, (card, row) -> {
      Line line = lines.get(row);
      card.find("stripe", Widget.class).visible(stripes.get(row));
      card.find("rule", Widget.class).visible(line.head());
      card.find("left", Label.class).text(line.left()).colour(line.leftColour());
      card.find("right", Label.class).text(line.right()).colour(line.rightColour());
      // tip is null for rows built without a card, and that null goes to tooltipCard.
      card.tooltipCard(line.tip());
    });
  }

  private List<Line> guildLines(ProfileOverviewPacket data) {
    List<Line> lines = new ArrayList<>();
    ProfileOverviewPacket.Guild guild = data.guild();
    // Without a guild the table is a single plain line.
    if (!guild.inGuild()) {
      lines.add(Line.of(class_2561.method_43471("profile.tile.guild.none")));
      return lines;
    }
    lines.add(Line.row(class_2561.method_43471("profile.guild.name"), guild.name(), -1));
    // Tag and role rows are skipped when their text is empty, and the leader row when the name
    // string is empty; the leader shows in -171.
    if (!guild.tag().getString().isEmpty()) {
      lines.add(Line.row(class_2561.method_43471("profile.guild.tag"), guild.tag(), -1));
    }
    if (!guild.role().getString().isEmpty()) {
      lines.add(Line.row(class_2561.method_43471("profile.guild.role"), guild.role(), -1));
    }
    if (!guild.leader().isEmpty()) {
      lines.add(Line.row(class_2561.method_43471("profile.guild.leader"),
          class_2561.method_43470(guild.leader()), -171));
    }
    // With a positive member limit the count shows against it, e.g. 12 and 20 into
    // profile.guild.members_value; a limit of zero or less shows the bare member count.
    lines.add(Line.row(class_2561.method_43471("profile.guild.members"),
        guild.memberLimit() > 0
            ? class_2561.method_43469("profile.guild.members_value", guild.members(), guild.memberLimit())
            : class_2561.method_43470(Integer.toString(guild.members())), -1));
    return lines;
  }

  private List<Line> gtsLines(ProfileOverviewPacket data) {
    List<Line> lines = new ArrayList<>();
    lines.add(Line.row(class_2561.method_43471("profile.gts.active"),
        class_2561.method_43470(ProfileStyle.grouped(data.gts().active())), -1));
    // Slot usage is shown only on one's own profile; others see a wrapped note naming the player,
    // after a blank spacer.
    if (this.screen.self()) {
      lines.add(Line.blank());
      lines.add(Line.head("profile.gts.slots_head"));
      for (ProfileOverviewPacket.Slots slots : data.gts().slots()) {
        lines.add(Line.row(class_2561.method_43471("profile.gts." + slots.kind()),
            class_2561.method_43469("profile.gts.slots", slots.used(), slots.limit()),
            slots.limit() > 0 && slots.used() >= slots.limit() ? -10166 : -1));
      }
    } else {
      lines.add(Line.blank());
      lines.addAll(Line.wrapped(
          class_2561.method_43469("profile.gts.view_note", data.name()), -7359527));
    }
    return lines;
  }

  private List<Line> gymLines(ProfileOverviewPacket data) {
    List<Line> lines = new ArrayList<>();
    ProfileOverviewPacket.Gyms gyms = data.gyms();
    ProfileOverviewPacket.Season current = gyms.seasons().stream()
        .filter(ProfileOverviewPacket.Season::current).findFirst().orElse(null);
    // The current season's numeral labels the leader, E4 and battle headings; with no current
    // season they carry method_43473's value.
    class_2561 seasonName = current == null ? class_2561.method_43473()
        : class_2561.method_43469("profile.gyms.season", ProfileStyle.roman(current.season()));

    if (!gyms.led().isEmpty()) {
      // The header is built directly because Line.head cannot carry a right-hand value.
      lines.add(new Line(class_2561.method_43471("profile.gyms.leader_head"), -4201985,
          seasonName, -7359527, false, true));
      for (ProfileOverviewPacket.Led gym : gyms.led()) {
        // A negative win count means the record is hidden, so the row is left blank and gets no hover card.
        boolean stats = gym.wins() >= 0;
        Line line = Line.row(gym.name(),
            stats ? class_2561.method_43469("profile.gyms.leader_record", gym.wins(), gym.losses())
                : class_2561.method_43473(), -1);
        // Only rows with a visible record get the leader card.
        lines.add(stats ? line.tip(leaderTip(gym)) : line);
      }
      // The note about hidden leader stats is shown only to the player themselves.
      if (gyms.leaderStatsHidden() && this.screen.self()) lines.addAll(Line.wrapped(
          class_2561.method_43471("profile.gyms.leader_hidden"), -7359527));
      lines.add(Line.blank());
    }

    lines.add(Line.head("profile.gyms.seasons_head"));
    for (ProfileOverviewPacket.Season season : gyms.seasons()) {
      if (!season.current() && season.badges() == 0) continue; // skip past seasons without badges
      class_2561 name = season.current()
          ? class_2561.method_43471("profile.gyms.active")
          : class_2561.method_43469("profile.gyms.season", ProfileStyle.roman(season.season()));
      // The current season is labelled active in -171; a season whose badges reach its total shows
      // in -11141291, e.g. 8 of 8.
      lines.add(new Line(name, season.current() ? -171 : -4201985,
          class_2561.method_43469("profile.gyms.badges", season.badges(), season.total()),
          season.badges() >= season.total() ? -11141291 : -1, true, false));
    }

    lines.add(Line.blank());
    lines.add(new Line(class_2561.method_43471("profile.gyms.e4_head"), -4201985, seasonName, -7359527, false, true));
    lines.add(Line.row(class_2561.method_43471("profile.gyms.e4_attempts"),
        class_2561.method_43470(Integer.toString(gyms.e4Attempts())), -1));
    lines.add(Line.row(class_2561.method_43471("profile.gyms.e4_completions"),
        class_2561.method_43470(Integer.toString(gyms.e4Completions())), -1));

    // The battles heading appears only when there are battles; each battle row is coloured
    // -11141291 for a win and -43691 for a loss.
    if (!gyms.battles().isEmpty()) {
      lines.add(Line.blank());
      lines.add(new Line(class_2561.method_43471("profile.gyms.battles_head"), -4201985, seasonName, -7359527, false, true));
    }
    for (ProfileOverviewPacket.Battle battle : gyms.battles()) {
      lines.add(Line.row(
          class_2561.method_43469("profile.gyms.vs", battle.opponent(), ProfileStyle.day(battle.at())),
          class_2561.method_43471(battle.won() ? "profile.gyms.won" : "profile.gyms.lost"),
          battle.won() ? -11141291 : -43691));
    }
    return lines;
  }

  /** The record card for a gym the player leads: wins, losses, win rate and open value. */
  private Widget leaderTip(ProfileOverviewPacket.Led gym) {
    Ui ui = ui();
    Widget tip = ui.expand("profile-leader-tip", Map.of());
    Ui.findIn(tip, "name", Label.class).text(gym.name());
    // The body is at least 110 wide, widening to the measured name width for long gym names.
    Ui.findIn(tip, "body", Widget.class).width = Size.fixed(
        Math.max(110, class_310.method_1551().field_1772.method_27525(gym.name())));

    // Win rate is wins over all battles rounded to whole percent, e.g. 7 wins and 3 losses give
    // round(70.0) = 70; with no battles, or a negative open value, the none text is shown instead.
    int battles = gym.wins() + gym.losses();
    class_2561 none = class_2561.method_43471("profile.gyms.leader_none").method_54663(-7359527);
    String[] names = { "wins", "losses", "rate", "open" };
    class_2561[] values = {
        class_2561.method_43470(Integer.toString(gym.wins())).method_54663(-11141291),
        class_2561.method_43470(Integer.toString(gym.losses())).method_54663(-43691),
        battles == 0 ? none : class_2561.method_43469("profile.gyms.leader_share",
            Math.round(100f * gym.wins() / battles)),
        gym.open() < 0 ? none : class_2561.method_43469("profile.gyms.leader_share", gym.open())
    };
    WidgetGroup rows = Ui.findIn(tip, "rows", WidgetGroup.class);
    for (int i = 0; i < names.length; i++) {
      // Each record row reuses the playtime period template, filled with the leader_ key and its
      // value.
      Widget row = ui.expand("profile-playtime-period", Map.of());
      Ui.findIn(row, "name", Label.class).text(class_2561.method_43471("profile.gyms.leader_" + names[i]));
      Ui.findIn(row, "value", Label.class).text(values[i]);
      rows.add(row);
    }
    return tip;
  }

  // STATS //

  /** The two halves of the stats panel: the ranking list and the stat totals. */
  private void stats(Ui ui, ProfileOverviewPacket data) {
    ListRows ranks = ui.find("ranks", ListRows.class);
    ranks.items(data.rankings(), ProfileOverviewPacket.Ranking::id, (card, ranking) -> {
      // Odd list positions are striped; indexOf finds the first equal ranking, so identical
      // entries share a position.
      card.find("stripe", Widget.class).visible(data.rankings().indexOf(ranking) % 2 == 1);
      // The tint's edge is -1 on the remembered ranking and 0 on the rest.
      card.find("pick", Tint.class).edge(ranking.id().equals(this.screen.memory().ranking) ? -1 : 0);
      card.find("name", Label.class).text(class_2561.method_43471("profile.stats." + ranking.id()))
          .colour(-7359527);

      Label place = card.find("place", Label.class);
      Label top = card.find("top", Label.class);
      // A rank of zero or less shows no place and the unranked text in -9462583; ranked rows show
      // the place, the top three in -10166, and the top share.
      if (ranking.rank() <= 0) {
        place.text("");
        top.text(class_2561.method_43471("profile.stats.unranked")).colour(-9462583);
      } else {
        place.text(class_2561.method_43469("profile.stats.place_value", ProfileStyle.grouped(ranking.rank())))
            .colour(ranking.rank() <= 3 ? -10166 : -1);
        top.text(class_2561.method_43469("profile.stats.top_value", ProfileStyle.topShare(ranking.percentile())))
            .colour(-1);
      }
    });

    // Writing the resolved id back turns a stale or empty id into the first ranking's, which
    // footer() also resolves through ranking().
    ProfileOverviewPacket.Ranking ranking = ranking(data);
    if (ranking != null) this.screen.memory().ranking = ranking.id();
    ranks.select(ranking == null ? null : ranking.id());

    List<Line> totals = new ArrayList<>();
    for (ProfileOverviewPacket.Stat stat : data.stats()) {
      // Each stat's value is reduced to its string, and all rows are row lines so the totals table
      // stripes as one run.
      totals.add(new Line(class_2561.method_43471("profile.stats." + stat.id()), -7359527,
          class_2561.method_43470(stat.value().getString()), -1, true, false));
    }
    lines(ui.find("totals", ListRows.class), totals);
  }

  private ProfileOverviewPacket.Ranking ranking(ProfileOverviewPacket data) {
    // The remembered ranking wins; otherwise the first one, and null only when there are no
    // rankings.
    for (ProfileOverviewPacket.Ranking ranking : data.rankings()) {
      if (ranking.id().equals(this.screen.memory().ranking)) return ranking;
    }
    return data.rankings().isEmpty() ? null : data.rankings().getFirst();
  }

  // THE PANE //

  /** Fills the player pane with whichever player the screen is showing. */
  private void pane(Ui ui, ProfileOverviewPacket data) {
    // Each glyph label is hidden when its glyph string is empty.
    ui.find("rank-glyph", Label.class).text(MenuGlyphs.styled(data.rankGlyph())).visible(!data.rankGlyph().isEmpty());
    ui.find("pin-glyph", Label.class).text(MenuGlyphs.styled(data.pinGlyph())).visible(!data.pinGlyph().isEmpty());

    Label nickname = ui.find("nickname", Label.class);
    nickname.text(data.nickname());
    // The name lines show as the nickname's hover, when there are any.
    List<class_2561> nameLines = new ArrayList<>(data.nameLines());
    if (nameLines.isEmpty()) nickname.tooltip((class_2561) null);
    else nickname.tooltip(() -> nameLines);
    ui.find("title-line", Label.class).text(data.title());

    PlayerPreview model = ui.find("model", PlayerPreview.class);
    if (!data.target().equals(this.modelFor)) {
      this.modelFor = data.target();
      // On one's own profile the model's profile is left as it is; other players get a GameProfile
      // from the target's id and name.
      if (!this.screen.self()) model.profile(new GameProfile(data.target(), data.name()));
      // The model's profile and skin are only reset when the shown player changes.
      model.skin(data.skin());
    }
    // Only the three slot names below dress the model; a method_7960 stack is passed as null, and
    // other slots are ignored.
    for (ProfileOverviewPacket.Wear wear : data.wear()) {
      class_1799 stack = wear.stack().method_7960() ? null : wear.stack();
      switch (wear.slot()) {
        case "HEADWEAR" -> model.head(stack);
        case "BODYWEAR" -> model.body(stack);
        case "HELD_ITEMS" -> model.held(stack);
        default -> {}
      }
    }

    String status = data.status();
    // Any status other than ONLINE or AFK uses the offline dot and text.
    ui.find("status-dot", Icon.class).src(ProfileStyle.indicator(
        status.equals("ONLINE") ? "online" : status.equals("AFK") ? "afk" : "offline"));
    Label statusText = ui.find("status-text", Label.class);
    switch (status) {
      case "ONLINE" -> statusText.text(class_2561.method_43469("profile.status.online", data.statusFor()))
          .colour(-11141291);
      case "AFK" -> statusText.text(class_2561.method_43469("profile.status.afk", data.statusFor()))
          .colour(-10166);
      // Offline with an empty statusFor uses the unknown form in place of the time.
      default -> statusText.text(data.statusFor().isEmpty()
          ? class_2561.method_43471("profile.status.offline.unknown")
          : class_2561.method_43469("profile.status.offline", data.statusFor())).colour(-7359527);
    }

    String chosen = selected();
    // Four slots as in bindPage: pinned slots show the badge item, other present states show the
    // same mark texture pin() uses for that state, and slots past the list show neither.
    for (int i = 0; i < 4; i++) {
      ProfileOverviewPacket.Pin pin = i < data.pins().size() ? data.pins().get(i) : null;
      boolean pinned = pin != null && pin.state().equals("PINNED");
      ui.find("pin-" + i + "-item", ItemView.class).stack(pinned ? pin.icon() : class_1799.field_8037).visible(pinned);

      Icon mark = ui.find("pin-" + i + "-mark", Icon.class);
      mark.visible(!pinned && pin != null);
      if (pin != null && !pinned) {
        mark.src(ProfileStyle.texture(switch (pin.state()) {
          case "LOCKED" -> "items:textures/gui/locked.png";
          case "EMPTY" -> "items:textures/gui/plus.png";
          default -> "items:textures/icons_2/cross_red.png"; // BROKEN
        }));
      }

      // The ring marks the slot whose "pin:<i>" matches the current selection.
      ui.find("pin-" + i + "-ring", Widget.class).visible(chosen.equals("pin:" + i));
      // Hovering a pinned slot shows the badge card; any other slot shows its number.
      ClickArea slot = ui.find("pin-" + i, ClickArea.class);
      // A fresh badge card is expanded for each pinned slot on every refresh.
      if (pinned) slot.tooltipCard(pinTip(ui, pin));
      else slot.tooltip(class_2561.method_43469("profile.pin.slot_tip", i + 1));
    }

    boolean self = this.screen.self();
    // An empty bio shows profile.bio.empty to the owner and profile.bio.none to others, both in
    // -9462583.
    ui.find("bio", Label.class).text(!data.bioText().getString().isEmpty() ? data.bioText()
        : class_2561.method_43471(self ? "profile.bio.empty" : "profile.bio.none").method_54663(-9462583));
    ClickArea bio = ui.find("bio-box", ClickArea.class);
    // Only the owner gets a click opening BioDialog with the current bio and its maximum; others
    // get a null handler and tooltip.
    bio.onClick(self ? ($ -> BioDialog.open(this.screen, null, data.bio(), data.bioMax())) : null);
    bio.tooltip(self ? class_2561.method_43471("profile.bio.edit_tip") : null);

    // Social buttons are configured only on other players' profiles, matching refresh(), which
    // hides the strip on one's own.
    if (!self) social(ui, data.social(), data.name());
  }

  /** Enables the social buttons and sets their tooltips. */
  private static void social(Ui ui, ProfileOverviewPacket.Social social, String name) {
    Button party = ui.find("party", Button.class);
    // A non-empty partyNote both disables the party button and becomes its tooltip; trade works
    // the same way.
    boolean partyOk = social.partyNote().getString().isEmpty();
    party.enabled(partyOk);
    party.tooltip(partyOk ? class_2561.method_43469("profile.social.party.tip", name) : social.partyNote());

    Button friend = ui.find("friend", Button.class);
    // Friend is disabled only when blocked, and its tooltip uses the remove or add key according
    // to friend().
    friend.enabled(!social.blocked());
    friend.tooltip(class_2561.method_43469(social.friend() ? "profile.social.friend.remove" : "profile.social.friend.add", name));

    Button trade = ui.find("trade", Button.class);
    boolean tradeOk = social.tradeNote().getString().isEmpty();
    trade.enabled(tradeOk);
    trade.tooltip(tradeOk ? class_2561.method_43469("profile.social.trade.tip", name) : social.tradeNote());
  }

  // FOOTER //

  /** Wires the big footer button and the Discord square for whichever tile is showing. */
  private void footer(ProfileOverviewPacket data) {
    boolean self = this.screen.self();
    String tile = selected();
    ProfileOverviewPacket.Pin pin = selectedPin(data);

    switch (tile) {
      // Wardrobe always has an enabled green button; only its label differs between owner and
      // viewer.
      case "wardrobe" -> footer(
          class_2561.method_43471(self ? "profile.button.open_wardrobe" : "profile.button.view_wardrobe"), "green", true, null,
          this.screen::openWardrobe);
      case "guild" -> {
        // A guild member's guild opens through a GUILD action; a guildless owner gets a browse
        // command, and a guildless other player a disabled footer.
        if (data.guild().inGuild()) {
          Button button = footer(
              class_2561.method_43471(self ? "profile.button.open_guild" : "profile.button.view_guild"), "green", true, null, null);
          button.onClick($ -> ProfileNet.action(button, "GUILD", this.screen.target(), "", ""));
        } else if (self) {
          footer(class_2561.method_43471("profile.button.browse_guilds"), "green", true, null, () -> command("guilds"));
        } else {
          footer(null, "gray", false, null, null);
        }
      }
      // Listings are opened through a chat command filtered by the player's name.
      case "gts" -> footer(class_2561.method_43471("profile.button.view_listings"), "green", true, null,
          () -> command("gts filter seller " + data.name()));
      case "warps" -> {
        // The label upper-cases the remembered warp; with no warp the button is disabled, though
        // it still carries the command.
        String warp = this.screen.memory().warp;
        footer(class_2561.method_43469("profile.button.visit", warp.toUpperCase()), "green", !warp.isEmpty(), null,
            () -> command("pwarp " + warp));
      }
      case "gyms" -> {
        // Without hall-of-fame data the button is gray and disabled with the no_hof tooltip, but
        // the click handler is attached either way.
        boolean hallOfFame = data.gyms().hallOfFame();
        Button button = footer(class_2561.method_43471("profile.button.hall_of_fame"),
            hallOfFame ? "green" : "gray", hallOfFame,
            hallOfFame ? null : class_2561.method_43471("profile.gyms.no_hof"), null);
        button.onClick($ -> ProfileNet.action(button, "HALL_OF_FAME", this.screen.target(), "", ""));
      }
      case "stats" -> {
        // The same ranking() resolution as stats(), so the button points at the highlighted
        // ranking.
        ProfileOverviewPacket.Ranking ranking = ranking(data);
        if (ranking == null) {
          footer(null, "gray", false, null, null);
        } else {
          Button button = footer(class_2561.method_43471("profile.button.leaderboard"), "green", true,
              class_2561.method_43469("profile.stats.leaderboard_tip",
                  class_2561.method_43471("profile.stats." + ranking.id())), null);
          button.onClick($ -> act(button, "LEADERBOARD", ranking.id(), ""));
        }
      }
      default -> { // "pin:<n>"
        // Pins act only for the owner: PINNED and BROKEN unpin by key, EMPTY opens the badges
        // page, and LOCKED gets a disabled button.
        if (self && pin != null) {
          if (pin.state().equals("PINNED") || pin.state().equals("BROKEN")) {
            Button button = footer(class_2561.method_43471("profile.button.unpin"), "red", true, null, null);
            button.onClick($ -> act(button, "UNPIN", pin.key(), ""));
          } else if (pin.state().equals("EMPTY")) {
            footer(class_2561.method_43471("profile.button.choose_badge"), "green", true, null,
                () -> this.screen.go("badges"));
          } else { // LOCKED
            footer(class_2561.method_43471("profile.button.locked"), "gray", false, null, null);
          }
        } else {
          footer(null, "gray", false, null, null);
        }
      }
    }

    // The Discord square shows the linked account; on your own unlinked profile it runs the link command
    // instead, and on someone else's unlinked profile it is disabled.
    boolean linked = !data.social().discord().isEmpty();
    // Linked shows the account and sends a DISCORD action; one's own unlinked profile runs the
    // link command with a two-line hover; another's unlinked profile is disabled, though the
    // DISCORD handler is still set.
    boolean link = !linked && self;
    Button discord = square("items:textures/icons_2/discord.png",
        linked ? class_2561.method_43469("profile.discord", data.social().discord())
            : class_2561.method_43471("profile.discord.none"), linked || link, null);
    if (link) {
      List<class_2561> tip = List.of(class_2561.method_43471("profile.discord.none"),
          class_2561.method_43471("profile.discord.link").method_27692(class_124.field_1080));
      discord.tooltip(() -> tip);
      discord.onClick($ -> command("link"));
    } else {
      discord.onClick($ -> ProfileNet.action(discord, "DISCORD", this.screen.target(), "", ""));
    }
  }

  /** Closes the screen and sends a chat command, if a player is present. */
  private void command(String command) {
    class_310 minecraft = class_310.method_1551();
    // With no local player nothing happens and the screen stays open.
    if (minecraft.field_1724 == null) return;
    // The screen is closed before the command is sent.
    this.screen.method_25419();
    minecraft.field_1724.field_3944.method_45730(command);
  }
}
