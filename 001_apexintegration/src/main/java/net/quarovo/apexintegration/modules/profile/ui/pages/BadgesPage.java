/*
 * Builds the client badge page: it requests badge data for the remembered category, filters badges
 * by the remembered "show" mode, fills the card grid and fills a side pane with details of the
 * selected badge. Category, filter, selected badge and phase target all live in screen.memory(),
 * so they survive redraws and page switches. bindPage wires the chip and grid callbacks once. Each
 * callback writes memory and redraws, and refresh rebuilds grid and pane from the cached packet.
 * Activating a card, or pressing the pane's footer button, stores a "category:id" key and switches
 * to the "phases" page.
 */
package net.quarovo.apexintegration.modules.profile.ui.pages;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.profile.ui.ProfileScreen;
import net.quarovo.apexintegration.modules.profile.ui.ProfileStyle;
import net.quarovo.apexintegration.packets.profile.ProfileBadgesPacket;
import net.quarovo.apexintegration.packets.profile.ProfileBadgesPacket.Badge;

/** Badge categories, dynamic progress grid, and selected detail panel. */
@Environment(EnvType.CLIENT)
public final class BadgesPage extends BadgeTabsPage {
  /**
   * Filter modes in the order the chip cycles them; each value also forms the suffix of its label
   * key. Any value other than the last three shows every badge (see shown).
   */
  private static final List<String> SHOW = List.of("all", "progress", "new", "done");

  public BadgesPage(ProfileScreen screen) { super(screen, "badges", "badges"); }

  @Override
  protected void request() { ask("badges", screen.memory().category, 15_000L, ProfileBadgesPacket.class); }

  @Override
  public class_2561 crumb() {
    ProfileBadgesPacket data = category();
    // While no data is loaded the crumb gets an empty category name.
    return class_2561.method_43469("profile.crumb.badges", data == null ? "" : categoryName(data.category()).getString());
  }

  @Override
  protected void onCategory() {
    // Resets the grid to page 0 before reloading, so the new category does not open on the old
    // category's page index.
    ui().find("badge-cards", CardGrid.class).page(0);
    reload();
    screen.frame();
  }

  @Override
  protected void bindPage(Ui ui) {
    bindTabs(ui);
    pinWell(ui);
    List<Option> options = new ArrayList<>();
    for (String each : SHOW) options.add(new Option(each, class_2561.method_43471("profile.badges.show." + each)));
    // The chip starts at the remembered mode; a change only redraws because filtering runs over
    // already cached badges.
    ui.find("show", CycleChip.class).values(options).value(screen.memory().show).onChange(value -> {
      screen.memory().show = value;
      redraw();
    });
    CardGrid grid = ui.find("badge-cards", CardGrid.class);
    // Selecting only records the id for the detail pane, while activating leaves for the phases
    // page.
    grid.onSelect((Badge badge) -> { screen.memory().badge = badge.id(); redraw(); });
    grid.onActivate((Badge badge) -> openPhases(badge));
  }

  /**
   * Does nothing until category data is loaded, since the phase key needs the category id; the
   * phase index restarts at 0 for every opened badge.
   */
  private void openPhases(ProfileBadgesPacket.Badge badge) {
    ProfileBadgesPacket data = category();
    if (data == null) return;
    screen.memory().badge = badge.id();
    screen.memory().phasesBadge = data.category() + ":" + badge.id();
    screen.memory().phase = 0;
    screen.go("phases");
  }

  /** Whether the badge is fully completed, via either the server timestamp or reached >= total. */
  private static boolean complete(ProfileBadgesPacket.Badge badge) {
    // Example: phases 5 and reached 5 counts as complete even with completedAt 0; a badge with 0
    // phases is complete only through completedAt.
    return badge.completedAt() > 0L || (badge.phases() > 0 && badge.reached() >= badge.phases());
  }

  private boolean shown(ProfileBadgesPacket.Badge badge) {
    boolean done = complete(badge);
    // "progress" means started but not complete, "new" means no phase reached; a badge with
    // completedAt set but reached 0 matches both "new" and "done".
    return switch (screen.memory().show) {
      case "progress" -> badge.reached() > 0 && !done;
      case "new" -> badge.reached() == 0;
      case "done" -> done;
      default -> true;
    };
  }

  /**
   * Searches all badges of the category, not the filtered list, so a selection hidden by the
   * filter is still found; null when unloaded or when the id belongs to another category.
   */
  private Badge selected(ProfileBadgesPacket data) {
    if (data == null) return null;
    for (Badge badge : data.badges()) if (badge.id().equals(screen.memory().badge)) return badge;
    return null;
  }

  @Override
  protected void refresh() {
    Ui ui = ui();
    ProfileBadgesPacket data = category();
    CardGrid grid = ui.find("badge-cards", CardGrid.class);
    ui.find("b-pane", Widget.class).visible(data != null);
    // Before data arrives the grid is emptied, the info text blanked and footer, squares and tabs
    // left untouched by the loaded path.
    if (data == null) {
      grid.items(List.of(), Badge::id, (card, badge) -> {});
      ui.find("badges-none", Label.class).visible(false);
      ui.find("badge-info", Label.class).text("");
      footer(null, "gray", false, null, null);
      square(null, null, false, null);
      ui.find("foot-square2", Button.class).visible(false);
      return;
    }
    // The first response fills an empty remembered category with the server's choice, so later
    // requests name it explicitly.
    if (screen.memory().category.isEmpty()) screen.memory().category = data.category();
    showTabs(ui, data);
    // If the current category is missing from the tab list, the info label keeps whatever text it
    // had.
    ProfileBadgesPacket.Category category = (ProfileBadgesPacket.Category) data.categories().stream()
        .filter(each -> each.id().equals(data.category())).findFirst().orElse(null);
    if (category != null) {
      class_5250 info = class_2561.method_43469("profile.badges.info",
          Math.max(0, category.complete()), category.badges()).method_54663(0xFFBFE1FF);
      info.method_10852(MenuGlyphs.text("skill-trophy")).method_10852(class_2561.method_43470(
          ProfileStyle.grouped(Math.max(0, category.trophies())) + " / " + ProfileStyle.grouped(category.trophiesTotal()))
          .method_54663(0xFFBFE1FF));
      ui.find("badge-info", Label.class).text(info);
    }
    List<Badge> badges = data.badges().stream().filter(this::shown).toList();
    // Keep the selection on any badge (even one filtered out of view), so a filter change does
    // not reset the detail panel. Fall back to the first visible only when nothing is selected yet.
    if (selected(data) == null && !badges.isEmpty()) screen.memory().badge = badges.getFirst().id();
    grid.items(badges, Badge::id, (card, badge) -> {
      boolean pinned = data.pinned().contains(data.category() + ":" + badge.id());
      ItemView icon = card.find("icon", ItemView.class);
      icon.stack(badge.icon());
      icon.alpha(badge.reached() == 0 ? 0.5F : 1.0F);
      Label name = card.find("name", Label.class);
      name.text(badge.name().getString());
      // Name width budget: 120 minus 12 for a pin and 25 for the new marker, so a pinned new badge
      // gets 83.
      int iconCells = 120 - (pinned ? 12 : 0) - (badge.isNew() ? 25 : 0);
      name.maxWidth = iconCells;
      card.find("pin", Widget.class).visible(pinned);
      card.find("new", Widget.class).visible(badge.isNew());
      ProfileBadgesPacket.Tier tier = tier(data.tiers(), badge.reached());
      Icon tierBadge = card.find("tier-icon", Icon.class);
      tierBadge.visible(tier != null);
      if (tier != null) tierBadge.src(ProfileStyle.tierBadge(tier.id()));
      // "Not started" when no phase is reached yet; the tier line once one is reached.
      Label tierText = card.find("tier", Label.class);
      if (tier != null) {
        tierText.text(tierLine(tier, badge.reached()));
      } else {
        tierText.text(class_2561.method_43471("profile.badges.not_started").method_54663(0xFF8FB3D9));
      }
      card.find("progress", Label.class).text(complete(badge) ? class_2561.method_43471("profile.badges.done")
          : class_2561.method_43470(ProfileStyle.grouped(badge.progress()) + "/" + ProfileStyle.grouped(badge.nextRequirement())));
      Bar bar = card.find("bar", Bar.class);
      // Example: progress 30 of requirement 120 gives 0.25; a requirement of 0 or less gives 0
      // instead of dividing, and completion forces 1.
      bar.frac(complete(badge) ? 1F : badge.nextRequirement() <= 0 ? 0F : Math.min(1F, (float) badge.progress() / badge.nextRequirement()));
      // Complete badges read as equipped, untouched ones as locked, started ones as idle.
      card.state(complete(badge) ? CardState.EQUIPPED : badge.reached() == 0 ? CardState.LOCKED : CardState.IDLE);
    });
    // Runs after items are set so the grid can match the id among the new cards; the id may point
    // to a filtered-out badge.
    grid.select(screen.memory().badge);
    ui.find("badges-none", Label.class).visible(badges.isEmpty());
    // Uses the unfiltered lookup, so the pane keeps showing a selected badge even when the grid
    // hides it.
    pane(ui, data, selected(data));
    leaderboardSquare();
  }

  /**
   * With no badge the pane, footer and second footer square are hidden and nothing else is filled.
   */
  private void pane(Ui ui, ProfileBadgesPacket data, Badge badge) {
    ui.find("b-pane", Widget.class).visible(badge != null);
    if (badge == null) { footer(null, "gray", false, null, null); ui.find("foot-square2", Button.class).visible(false); return; }
    boolean complete = complete(badge);
    ProfileBadgesPacket.Tier reached = tier(data.tiers(), badge.reached());
    ui.find("b-icon", ItemView.class).stack(badge.icon());
    ui.find("b-name", Label.class).text(badge.name().getString());
    Label phaseLabel = ui.find("b-tier", Label.class);
    if (reached != null) {
      phaseLabel.text(ProfileStyle.tinted(class_2561.method_43469("profile.badges.tier_phase", reached.name().getString(),
          ProfileStyle.roman(badge.reached())).getString(), reached.name()));
    } else {
      phaseLabel.text(class_2561.method_43471("profile.badges.not_started").method_54663(0xFF8FB3D9));
    }
    // Step icon i stands for phase i+1 and shows only if that tier exists and the badge has that
    // many phases; example: phases 3, reached 1 shows steps 0-2 with steps 1 and 2 dimmed.
    for (int i = 0; i < 8; i++) {
      Icon step = ui.find("b-step-" + i, Icon.class);
      ProfileBadgesPacket.Tier tier = tier(data.tiers(), i + 1);
      step.visible(tier != null && i < badge.phases());
      if (tier != null) {
        step.src(ProfileStyle.tierBadge(tier.id()));
        step.dim(i + 1 > badge.reached());
        step.tooltip(class_2561.method_43469(i + 1 <= badge.reached() ? "profile.badges.reached" : "profile.badges.not_reached",
            ProfileStyle.roman(i + 1), tier.name().getString()));
      }
    }
    // Next-step line: what comes after the current tier.
    ProfileBadgesPacket.Tier next = tier(data.tiers(), Math.min(badge.phases(), badge.reached() + 1));
    // The tier lookup above is clamped to phases, so a badge on its last phase looks up its final
    // tier rather than one past the end.
    ui.find("b-next", Label.class).text(complete ? class_2561.method_43471("profile.badges.all_done")
        : class_2561.method_43469("profile.badges.phase_next", ProfileStyle.roman(badge.reached() + 1), next == null ? "" : next.name().getString()));
    Label task = ui.find("b-task", Label.class);
    task.text(joined(badge.nextTask()));
    float frac = complete ? 1F : badge.nextRequirement() <= 0 ? 0F : Math.min(1F, (float) badge.progress() / badge.nextRequirement());
    ui.find("b-bar", Bar.class).frac(frac);
    // Progress is capped at the requirement, so 130 of 100 reads "100 / 100".
    ui.find("b-progress", Label.class).text(ProfileStyle.grouped(Math.min(badge.progress(), badge.nextRequirement()))
        + " / " + ProfileStyle.grouped(badge.nextRequirement()));
    // Rounded from the same fraction as the bar, e.g. 0.256 shows 26%.
    ui.find("b-percent", Label.class).text(Math.round(frac * 100F) + "%");
    // Next reward keeps singular wording when only a trophy is offered; the trophy itself is drawn
    // by the Amount widget.
    ui.find("b-reward-head", Label.class).text(class_2561.method_43471(
        badge.nextRewards().size() + (badge.nextTrophies() > 0 ? 1 : 0) > 1
            ? "profile.badges.rewards" : "profile.badges.reward"));
    // Up to four reward lines, with overflow summed on the last.
    rewards(ui, "b-reward", "b-item-", 4, badge.nextTrophies(), badge.nextRewards());
    // Trophies earned on this badge out of its total.
    ui.find("b-trophies", Amount.class).value(badge.trophies());
    ui.find("b-trophies-total", Label.class).text(" / " + ProfileStyle.grouped(badge.trophiesTotal()));
    footer(class_2561.method_43471("profile.button.view_phases"), "green", true, null, () -> openPhases(badge));
    // Pin state uses the same "category:id" key that the grid checks against data.pinned().
    pinSquare(data.category() + ":" + badge.id(), badge.reached(), data.pinSlots(), data.pinned());
  }

  static void rewards(Ui ui, String trophiesId, String prefix, int lines, int trophies, List<class_2561> rewards) {
    ui.find(trophiesId, Amount.class).value(trophies).visible(trophies > 0);
    for (int index = 0; index < lines; index++) {
      Label label = ui.find(prefix + index, Label.class);
      int shown = trophies > 0 ? rewards.size() : Math.max(1, rewards.size());
      // The tooltip is cleared on every pass so an earlier overflow tooltip does not stay on a
      // reused label.
      label.visible(index < shown).tooltip((class_2561) null);
      if (rewards.isEmpty()) {
        label.text(class_2561.method_43471("profile.badges.no_item").method_54663(0xFF6F9CC9));
      } else if (index == lines - 1 && rewards.size() > lines) {
        // The last line sums up the overflow; its tooltip lists the remaining rewards.
        List<class_2561> rest = new ArrayList<>(rewards.subList(index, rewards.size()));
        label.text(class_2561.method_43469("profile.badges.more_rewards", rest.size()).method_54663(0xFF8FB3D9))
            .tooltip((Supplier<List<class_2561>>) () -> rest);
      } else if (index < rewards.size()) {
        label.text(rewards.get(index));
      }
    }
  }

  /**
   * Puts one space between lines and none at the ends; an empty list returns the starting text
   * with nothing appended.
   */
  static class_2561 joined(java.util.List<class_2561> lines) {
    class_5250 text = class_2561.method_43473();
    for (int index = 0; index < lines.size(); index++) {
      if (index > 0) text.method_27693(" ");
      text.method_10852(lines.get(index));
    }
    return text;
  }
}
