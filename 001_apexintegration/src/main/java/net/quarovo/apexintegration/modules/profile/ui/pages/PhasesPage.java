/*
 * Shows one badge's phases for the viewed profile. request asks for the badge under memory's
 * phasesBadge id and for the category's badge list, and data() reads the badge back from
 * ProfileCache under the same "badge" key. refresh draws the tabs, phase cards, the pane for the
 * chosen phase, the footer button and the pin and leaderboard squares. While no badge is cached,
 * refresh empties the grid and hides the pane. The fields category, badge, phasesBadge and phase
 * in screen.memory() are shared: show writes them, the card grid writes phase, and chosen and data
 * read them.
 */
package net.quarovo.apexintegration.modules.profile.ui.pages;

import java.text.Normalizer;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.profile.ui.ProfileScreen;
import net.quarovo.apexintegration.modules.profile.ui.ProfileStyle;
import net.quarovo.apexintegration.packets.profile.ProfileBadgePacket;
import net.quarovo.apexintegration.packets.profile.ProfileBadgesPacket;

/**
 * A badge's phases: the category tabs, a row of phase cards, and a pane
 * for the chosen phase with its progress, rewards, pin and leaderboard
 * squares.
 */
@Environment(EnvType.CLIENT)
public final class PhasesPage extends BadgeTabsPage {
	/**
	 * Locale.US fixes the month abbreviations, so they do not follow the player's system locale.
	 */
	private static final DateTimeFormatter DATE =
			DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);

	public PhasesPage(final ProfileScreen screen) {
		super(screen, "phases", "phases");
	}

	@Override
	protected void request() {
		// The badge is asked for by the combined "category:badge" id and the list by the bare
		// category; data() must build its key from the same phasesBadge value.
		ask("badge", screen.memory().phasesBadge, 15000L, ProfileBadgePacket.class);
		ask("badges", screen.memory().category, 15000L, ProfileBadgesPacket.class);
	}

	/**
	 * Null until the packet for the current target and phasesBadge is cached; crumb, step and
	 * refresh each check for null.
	 */
	private ProfileBadgePacket data() {
		return ProfileCache.get(
				screen.target(),
				ProfileNet.key("badge", screen.memory().phasesBadge),
				ProfileBadgePacket.class
		);
	}

	@Override
	public class_2561 crumb() {
		final ProfileBadgePacket data = this.data();
		// Before the badge arrives, the crumb falls back to the plain badges crumb with an empty
		// argument.
		if (data == null) {
			return class_2561.method_43469("profile.crumb.badges", "");
		}
		return class_2561.method_43469(
				"profile.crumb.badge", data.categoryName().getString(), data.name().getString());
	}

	@Override
	protected void onCategory() {
		screen.go("badges");
	}

	/**
	 * The memory fields are set before reload() and frame() run, so the new badge id is in place
	 * when they do. Resetting phase to 0 makes chosen() fall back to the next unlockable phase of
	 * the new badge.
	 */
	private void show(final String category, final String badge) {
		screen.memory().category = category;
		screen.memory().badge = badge;
		screen.memory().phasesBadge = category + ":" + badge;
		screen.memory().phase = 0;
		this.reload();
		screen.frame();
	}

	@Override
	protected void bindPage(final Ui ui) {
		this.bindTabs(ui);
		this.pinWell(ui);
		ui.find("ph-back", Link.class).onClick(click -> screen.go("badges"));
		ui.find("ph-prev", Link.class).onClick(click -> this.step(-1));
		ui.find("ph-next", Link.class).onClick(click -> this.step(1));
		// A picked card stores its phase index; chosen() honours it only while it lies in 1..phase
		// count.
		ui.find("phase-cards", CardGrid.class)
				.onSelect((ProfileBadgePacket.Phase phase) -> {
					screen.memory().phase = phase.index();
					this.redraw();
				});
	}

	/**
	 * Steps to a neighbouring badge in the category, wrapping at the
	 * ends.
	 */
	private void step(final int by) {
		final ProfileBadgePacket data = this.data();
		if (data == null || data.siblings().isEmpty()) {
			return;
		}
		// If the badge is missing from siblings, indexOf gives -1 and floorMod still lands in
		// range. With 5 siblings, at 0 and by -1 gives floorMod(-1, 5) = 4, the last one; at -1
		// and by 1 gives 0.
		final int at = data.siblings().indexOf(data.badge());
		final int next = Math.floorMod(at + by, data.siblings().size());
		this.show(data.category(), data.siblings().get(next));
	}

	/**
	 * The phase the pane is showing: the picked one, else the next
	 * unlockable one.
	 *
	 * @return the phase index to show
	 */
	private int chosen(final ProfileBadgePacket data) {
		final int phase = screen.memory().phase;
		// Phase indices are treated as 1-based, so the 0 written by show falls through. With 5
		// phases: reached 2 gives 3, and reached 5 gives min(5, 6) = 5. With no phases the result
		// is 0, which pane then finds nothing for.
		if (phase >= 1 && phase <= data.phases().size()) {
			return phase;
		}
		return Math.min(data.phases().size(), data.reached() + 1);
	}

	@Override
	protected void refresh() {
		final Ui ui = this.ui();
		final ProfileBadgesPacket categories = this.category();
		// Tabs are redrawn only once the category list is cached; until then they keep their last
		// content.
		if (categories != null) {
			this.showTabs(ui, categories);
		}

		final ProfileBadgePacket data = this.data();
		final CardGrid grid = ui.find("phase-cards", CardGrid.class);
		ui.find("ph-pane", Widget.class).visible(data != null);
		// Without badge data the grid, position, footer and square are cleared, so nothing from
		// the previous badge stays visible.
		if (data == null) {
			grid.items(List.<ProfileBadgePacket.Phase>of(), phase -> phase.index(), (node, phase) -> {});
			ui.find("ph-position", Label.class).text("");
			this.footer(null, "gray", false, null, null);
			this.square(null, null, false, null);
			ui.find("foot-square2", Button.class).visible(false);
			return;
		}

		ui.find("ph-back", Link.class)
				.text(class_2561.method_43469("profile.phases.back", data.categoryName().getString()));
		// A phase counts as earned when its index is at most reached. Trophies 10, 20, 30 with
		// reached 2 give earned 30 and total 60.
		int earned = 0;
		int total = 0;
		for (final ProfileBadgePacket.Phase phase : data.phases()) {
			total += phase.trophies();
			if (phase.index() <= data.reached()) {
				earned += phase.trophies();
			}
		}

		// The position is 1-based; a badge missing from siblings would show as 0.
		ui.find("ph-position", Label.class)
				.text(class_2561.method_43469("profile.phases.position",
						data.siblings().indexOf(data.badge()) + 1, data.siblings().size()));
		// Cards up to reached are EQUIPPED. The card at exactly reached+1 is IDLE and shows the
		// progress chip in place of its tag. Later cards are LOCKED with a dimmed icon. The chip
		// clamps progress to the requirement: progress 1500 against 1000 shows 1000/1000.
		grid.items(data.phases(), ProfileBadgePacket.Phase::index, (node, phase) -> {
			final ProfileBadgesPacket.Tier tier = tier(data.tiers(), phase.index());
			final boolean done = phase.index() <= data.reached();
			final boolean next = phase.index() == data.reached() + 1;

			final Icon icon = node.find("icon", Icon.class);
			if (tier != null) {
				icon.src(ProfileStyle.tierBadge(tier.id()));
			}
			icon.dim(phase.index() > data.reached() + 1);

			final Label name = node.find("name", Label.class);
			if (tier != null) {
				name.text(ProfileStyle.tinted(tier.name().getString(), tier.name()));
			}
			node.find("trophies", Amount.class).value(phase.trophies());

			node.find("chip", Widget.class).visible(next);
			node.find("chip-text", Label.class)
					.text(class_2561.method_43470(
							ProfileStyle.grouped(Math.min(data.progress(), phase.requirement()))
									+ "/" + ProfileStyle.grouped(phase.requirement()))
							.method_54663(0xFFFFD84A));
			node.find("tag", Label.class).text(state(done)).visible(!next);
			node.state(done ? CardState.EQUIPPED : next ? CardState.IDLE : CardState.LOCKED);
		});

		// Selecting the same index the pane draws keeps the grid highlight and the pane in step.
		final int shownPhase = this.chosen(data);
		grid.select(shownPhase);
		this.pane(ui, data, shownPhase, earned, total);

		// The feature button appears only on the player's own profile with a non-empty
		// featureMenu. NFD splits accented letters into a base letter plus marks, \p{M} removes
		// the marks, and the result is upper-cased with ROOT, so "Café" becomes "CAFE".
		final boolean feature = screen.self() && !data.featureMenu().isEmpty();
		final Button main = this.footer(
				feature
						? class_2561.method_43470(Normalizer.normalize(data.featureMenu(), Normalizer.Form.NFD)
						.replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT))
						: class_2561.method_43471("profile.button.badges"),
				"green", true, null, null
		);
		// feature is captured when refresh runs, so the handler acts on the state of that draw.
		main.onClick(click -> {
			if (feature) {
				this.act(main, "FEATURE", screen.memory().phasesBadge, "");
			} else {
				screen.go("badges");
			}
		});

		// The pin id is rebuilt from the packet's category and badge, not taken from memory.
		this.pinSquare(data.category() + ":" + data.badge(), data.reached(),
				data.pinSlots(), data.pinned());
		this.leaderboardSquare();
	}

	private static class_2561 state(final boolean done) {
		return done
				? ProfileStyle.tag("complete", class_2561.method_43471("profile.phases.done").method_54663(0xFF55FF55))
				: ProfileStyle.tag("locked", class_2561.method_43471("profile.phases.locked").method_54663(0xFF8FB3D9));
	}

	private void pane(final Ui ui, final ProfileBadgePacket data, final int index,
	                  final int earned, final int total) {
		// The phase is matched by its index field, not its list position; the pane hides if no
		// phase has that index.
		final ProfileBadgePacket.Phase phase = data.phases().stream().filter(each -> each.index() == index)
				.findFirst().orElse(null);
		ui.find("ph-pane", Widget.class).visible(phase != null);
		if (phase == null) {
			return;
		}
		final ProfileBadgesPacket.Tier tier = tier(data.tiers(), index);
		final boolean done = index <= data.reached();

		final Icon icon = ui.find("p-icon", Icon.class);
		icon.visible(tier != null);
		if (tier != null) {
			icon.src(ProfileStyle.tierBadge(tier.id()));
		}
		ui.find("p-name", Label.class).text(data.name().getString() + " " + ProfileStyle.roman(index));
		ui.find("p-state", Label.class)
				.text(tier == null
						? class_2561.method_43473()
						: ProfileStyle.tinted(tier.name().getString(), tier.name()).method_27693(" ").method_10852(state(done)));
		ui.find("p-task", Label.class).text(BadgesPage.joined(phase.task()));

		// When boosts exist, the footer label is hidden and its non-empty lines become the tooltip
		// of the boost icons instead.
		final java.util.List<class_2561> footerLines = new java.util.ArrayList<>(phase.footer());
		final boolean boosted = !phase.boosts().isEmpty();
		ui.find("p-footer", Label.class)
				.text(BadgesPage.joined(phase.footer()))
				.visible(!boosted && !footerLines.isEmpty());

		final WidgetGroup icons = ui.find("p-boosts", WidgetGroup.class);
		icons.visible(boosted)
				.tooltip(() -> footerLines.stream().filter(line -> !line.getString().isEmpty()).toList());
		// Clearing first keeps repeated refreshes from stacking icons; one template is expanded
		// per boost stack, then the ui is marked dirty.
		icons.clear();
		for (final net.minecraft.class_1799 stack : phase.boosts()) {
			final Widget boost = ui.expand("profile-boost-icon", java.util.Map.of());
			net.quarovo.apexintegration.modules.menukit.core.Ui.findIn(boost, "icon", ItemView.class)
					.stack(stack);
			icons.add(boost);
		}
		ui.markDirty();

		// A completed phase shows a full bar whatever the progress. A requirement of 0 or less is
		// drawn as full, which avoids dividing by zero. Progress 250 against 1000 gives 0.25.
		final int progress = done ? phase.requirement() : Math.min(data.progress(), phase.requirement());
		ui.find("p-bar", Bar.class)
				.frac(phase.requirement() <= 0 ? 1.0F : (float) progress / phase.requirement());
		ui.find("p-progress", Label.class)
				.text(ProfileStyle.grouped(progress) + " / " + ProfileStyle.grouped(phase.requirement()));

		// Trophies count as one reward when positive, so one item plus 5 trophies makes 2 and
		// picks the plural heading.
		final int rewardCount = phase.rewards().size() + phase.boosts().size()
				+ (phase.trophies() > 0 ? 1 : 0);
		ui.find("p-reward-head", Label.class)
				.text(class_2561.method_43471(rewardCount > 1 ? "profile.badges.rewards" : "profile.badges.reward"));
		BadgesPage.rewards(ui, "p-reward", "p-item-", 7, phase.trophies(), phase.rewards());

		// A date shows only for done phases with a positive achievedAt in epoch millis, in the
		// system time zone. Otherwise the heading switches to trophies and the trophies widget
		// takes its place.
		final boolean dated = done && phase.achievedAt() > 0L;
		ui.find("p-last-head", Label.class)
				.text(class_2561.method_43471(dated ? "profile.phases.reached_at" : "profile.badges.trophies"));
		ui.find("p-last", Label.class)
				.text(dated
						? Instant.ofEpochMilli(phase.achievedAt())
						.atZone(ZoneId.systemDefault()).format(DATE)
						: "")
				.visible(dated);
		ui.find("p-last-trophies", Widget.class).visible(!dated);
		ui.find("p-earned", Amount.class).value(earned);
		ui.find("p-earned-total", Label.class).text(" / " + ProfileStyle.grouped(total));
	}
}
