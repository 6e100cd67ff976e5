/*
 * Shows the target player's perks, requesting "perks" and reading it back from ProfileCache keyed
 * by target. refresh sorts the perks into the fixed groups below by id and renders each group into
 * the ListRows widget whose id is the group key. The remembered perk id in screen.memory() drives
 * row highlighting and the detail pane, and the pane rebuilds one row per contribution source with
 * an optional tooltip. The crown comes from a cached "levels" entry that this page reads but never
 * requests.
 */
package net.quarovo.apexintegration.modules.profile.ui.pages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.ListRows;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ui.ProfilePage;
import net.quarovo.apexintegration.modules.profile.ui.ProfileScreen;
import net.quarovo.apexintegration.modules.profile.ui.ProfileStyle;
import net.quarovo.apexintegration.packets.profile.ProfileLevelsPacket;
import net.quarovo.apexintegration.packets.profile.ProfilePerksPacket;
import net.quarovo.apexintegration.packets.profile.ProfilePerksPacket.Perk;

/** Server-synchronized perk ledger cards and detailed contribution table. */
@Environment(EnvType.CLIENT)
public final class PerksPage extends ProfilePage {
  /**
   * Insertion order fixes group order and, within a group, perk order; keys double as widget ids.
   * Perk ids not listed here end up in the last group.
   */
  private static final Map<String, List<String>> GROUPS = new LinkedHashMap<>();

  static {
    GROUPS.put("grp-spawns", List.of("SHINY_SPAWNS", "HA_SPAWNS", "RARE_SPAWNS", "APEX_SPAWNS", "POKEMON_SPAWN_CAP"));
    GROUPS.put("grp-catching", List.of("CATCH_RATE", "CAPTURE_IVS", "CATCH_COMBO_SCORE", "POKEDROP_CHANCE",
        "DOUBLE_POKEMON_DROPS", "DOUBLE_MOB_DROPS"));
    GROUPS.put("grp-breeding", List.of("BREEDING_RATE", "HATCH_RATE", "SHINY_OFFSPRING", "BREEDING_NESTS",
        "INCUBATOR_SLOTS"));
    GROUPS.put("grp-activities", List.of("DAILY_RAID_CHARGES", "DAILY_BINGO_REFRESH",
        "DAILY_POKEHUNT_REFRESH", "FISHING_SPEED"));
    GROUPS.put("grp-experience", List.of("POKEMON_EXP", "VANILLA_EXP"));
    GROUPS.put("grp-gts", List.of("GTS_POKEMON_LISTING_LIMIT", "GTS_ITEM_LISTING_LIMIT",
        "GTS_COSMETIC_LISTING_LIMIT", "TM_SHOP_DISCOUNT"));
    GROUPS.put("grp-crates", List.of("COSMETIC_CRATE_REROLL", "SHINY_CRATE_REROLL",
        "LEGEND_CRATE_REROLL", "LEGEND_CRATE_BLACKLIST"));
  }

  public PerksPage(ProfileScreen screen) { super(screen, "perks", "perks"); }
  @Override protected void request() { ask("perks", "", 15_000L, ProfilePerksPacket.class); }
  private ProfilePerksPacket data() { return ProfileCache.get(screen.target(), "perks", ProfilePerksPacket.class); }
  @Override public class_2561 crumb() { return class_2561.method_43471("profile.crumb.perks"); }

  @Override
  protected void bindPage(Ui ui) {
    ui.find("foot", WidgetGroup.class).visible(false);
    // Every group list shares one handler, so a pick in any list stores the id and redraws all
    // lists.
    for (String group : GROUPS.keySet()) ui.find(group, ListRows.class).onSelect((Perk perk) -> {
      screen.memory().perk = perk.id();
      redraw();
    });
  }

  /**
   * Scans groups in order and returns the remembered perk, else the first perk of the first
   * non-empty group; null only when no group holds a perk.
   */
  private Perk selected(Map<String, List<Perk>> groups) {
    Perk fallback = null;
    for (List<Perk> perks : groups.values()) for (Perk perk : perks) {
      if (perk.id().equals(screen.memory().perk)) return perk;
      if (fallback == null) fallback = perk;
    }
    return fallback;
  }

  @Override
  protected void refresh() {
    Ui ui = ui();
    ProfilePerksPacket data = data();
    // Pane and head stay hidden until the perks load; the group lists are emptied meanwhile.
    ui.find("pk-pane", Widget.class).visible(data != null);
    ui.find("pk-head", Widget.class).visible(data != null);
    if (data == null) {
      for (String group : GROUPS.keySet()) rows(ui, group, List.of());
      return;
    }
    // If levels are not cached yet the crown icon is hidden and the level reads "-".
    ProfileLevelsPacket levels = ProfileCache.get(screen.target(), "levels", ProfileLevelsPacket.class);
    Icon crownIcon = ui.find("pk-crown-icon", Icon.class);
    crownIcon.visible(levels != null);
    if (levels != null) crownIcon.src(ProfileStyle.crown(levels.crown().tier()));
    ui.find("pk-crown", Label.class).text(class_2561.method_43469("profile.block.crown",
        levels == null ? "-" : String.valueOf(levels.crown().level())));
    // Rank shows when either glyph or text is present; the glyph wins over the text.
    boolean rank = !data.rankGlyph().isEmpty() || !data.rank().getString().isEmpty();
    ui.find("pk-dot", Widget.class).visible(rank);
    ui.find("pk-rank", Label.class).text(data.rankGlyph().isEmpty() ? data.rank()
        : MenuGlyphs.styled(data.rankGlyph())).visible(rank);
    // Keyed by id, so a repeated id keeps the later perk. Matched perks are removed, leaving only
    // ids no group lists.
    Map<String, Perk> byId = new LinkedHashMap<>();
    for (Perk perk : data.perks()) byId.put(perk.id(), perk);
    Map<String, List<Perk>> groups = new LinkedHashMap<>();
    List<Perk> rows = List.of();
    for (Map.Entry<String, List<String>> group : GROUPS.entrySet()) {
      // rows is reassigned per group, so after the loop it is the last group's list and receives
      // the unlisted perks.
      rows = new ArrayList<>();
      for (String id : group.getValue()) {
        Perk perk = byId.remove(id);
        if (perk != null) rows.add(perk);
      }
      groups.put(group.getKey(), rows);
    }
    rows.addAll(byId.values());
    Perk chosen = selected(groups);
    // The fallback is written back so the highlight and pane stay on it across later refreshes.
    if (chosen != null) screen.memory().perk = chosen.id();
    groups.forEach((group, perks) -> rows(ui, group, perks));
    pane(ui, chosen);
  }

  private void rows(Ui ui, String group, List<Perk> rows) {
    ListRows list = ui.find(group, ListRows.class);
    // Active perks get white names and a green value; inactive ones get grey names, an empty value
    // and the locked state.
    list.items(rows, Perk::id, (card, perk) -> {
      card.find("icon", ItemView.class).stack(perk.icon());
      card.find("name", Label.class).text(perk.name()).colour(perk.active() ? 0xFFFFFFFF : 0xFF6F9CC9);
      card.find("value", Label.class).text(perk.active()
          ? class_2561.method_43470(perk.value()).method_54663(0xFF55FF55) : class_2561.method_43473());
      card.state(perk.active() ? CardState.IDLE : CardState.LOCKED);
    });
    list.select(screen.memory().perk);
  }

  /**
   * With no perk only the pane is hidden; otherwise the sources group is cleared and rebuilt from
   * the "profile-source-row" template on every refresh.
   */
  private void pane(Ui ui, Perk perk) {
    ui.find("pk-pane", Widget.class).visible(perk != null);
    if (perk == null) return;
    ui.find("pk-icon", ItemView.class).stack(perk.icon());
    ui.find("pk-name", Label.class).text(perk.name());
    ui.find("pk-big", Label.class).text(perk.big()).colour(perk.active() ? 0xFF55FF55 : 0xFF6F9CC9);
    ui.find("pk-base", Label.class).text(perk.base()).visible(!perk.base().isEmpty());
    ui.find("pk-note", Label.class).text(perk.note()).visible(!perk.note().isEmpty());
    WidgetGroup sources = ui.find("pk-sources", WidgetGroup.class);
    sources.clear();
    for (ProfilePerksPacket.Source source : perk.sources()) {
      Widget row = ui.expand("profile-source-row", Map.of());
      Label name = Ui.findIn(row, "name", Label.class).text(source.name());
      Label amount = Ui.findIn(row, "amount", Label.class).text(source.amount());
      // Inactive sources read grey, like inactive perk rows.
      if (!source.active()) { name.colour(0xFF6F9CC9); amount.colour(0xFF6F9CC9); }
      // A tooltip is added only when max or detail text exists, headed by the title or, failing
      // that, the name.
      List<class_2561> tip = new ArrayList<>();
      if (!source.max().isEmpty()) tip.add(class_2561.method_43469("profile.perks.max", source.max()).method_27692(class_124.field_1080));
      if (!source.detail().isEmpty()) tip.add(class_2561.method_43470(source.detail()).method_27692(class_124.field_1080));
      if (!tip.isEmpty()) {
        tip.addFirst(class_2561.method_43470(source.title().isEmpty() ? source.name() : source.title())
            .method_27695(class_124.field_1054, class_124.field_1067));
        row.tooltip((Supplier<List<class_2561>>) () -> tip);
      }
      sources.add(row);
    }
    ui.markDirty();
  }
}
