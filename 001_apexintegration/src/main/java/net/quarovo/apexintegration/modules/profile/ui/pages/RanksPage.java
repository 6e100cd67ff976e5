/*
 * Draws one rank ladder from the string passed in: "crown" selects the crown widgets, and any
 * other value selects the style ones. request asks for the ranks packet keyed by that ladder, and
 * data() reads it back from ProfileCache under the same key. refresh toggles the crown and style
 * widgets and sets the footer and square. If data is cached, it also fills the ladder grid and
 * passes the current and selected tiers to table and pane. Picks are kept per ladder in
 * screen.memory().tier, so each ladder remembers its own selection.
 */
package net.quarovo.apexintegration.modules.profile.ui.pages;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.ListRows;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.profile.ui.ProfilePage;
import net.quarovo.apexintegration.modules.profile.ui.ProfileScreen;
import net.quarovo.apexintegration.modules.profile.ui.ProfileStyle;
import net.quarovo.apexintegration.packets.profile.ProfileRanksPacket;

// crown or style rank ladder: a CardGrid of tiers, a perk table comparing the
// current rank with the selected one, and a pane for the selected tier.
@Environment(EnvType.CLIENT)
public final class RanksPage extends ProfilePage {
	/**
	 * This list fixes the order of the table's sections; a perk whose section is not listed never
	 * appears. In Row, perk -1 marks a section header; any other value indexes data.perks().
	 */
	private static final List<String> SECTIONS = List.of("CHANCE", "FIXED", "DAILY");
	private record Row(String section, int perk) {}
	// which ladder this page draws (crown or style)
	private final String ladder;

	public RanksPage(final ProfileScreen screen, final String ladder) {
		super(screen, ladder, "ranks");
		this.ladder = ladder;
	}

	/**
	 * Any ladder other than "crown" takes the style branches throughout.
	 */
	private boolean crown() {
		return this.ladder.equals("crown");
	}

	@Override
	protected void request() {
		this.ask("ranks", this.ladder, 60000L, ProfileRanksPacket.class);
	}

	private ProfileRanksPacket data() {
		return ProfileCache.get(screen.target(), ProfileNet.key("ranks", this.ladder),
				ProfileRanksPacket.class);
	}

	@Override
	public class_2561 crumb() {
		return this.crown()
				? class_2561.method_43471("profile.crumb.crown")
				: class_2561.method_43471("profile.crumb.style");
	}

	/**
	 * Linear search by tier number; null when no rank has that tier.
	 */
	private ProfileRanksPacket.Rank rank(final ProfileRanksPacket data, final int tier) {
		for (final ProfileRanksPacket.Rank rank : data.ranks()) {
			if (rank.tier() == tier) {
				return rank;
			}
		}
		return null;
	}

	/**
	 * 0 when the packet has no ranks.
	 */
	private int topTier(final ProfileRanksPacket data) {
		return data.ranks().stream().mapToInt(ProfileRanksPacket.Rank::tier).max().orElse(0);
	}

	// the picked tier if any, else the next one still to reach
	private int selected(final ProfileRanksPacket data) {
		// -1 stands for no pick, and a pick counts only while its tier still exists. The fallback
		// is capped at the top tier: current 3 with top 7 gives 4, and current 7 gives 7.
		final int chosen = screen.memory().tier.getOrDefault(this.ladder, -1);
		if (chosen >= 1 && this.rank(data, chosen) != null) {
			return chosen;
		}
		return Math.min(this.topTier(data), data.tier() + 1);
	}

	@Override
	protected void bindPage(final Ui ui) {
		// style page leaves more room below the perk table
		ui.find("perk-table", ListRows.class).margin =
				new net.quarovo.apexintegration.modules.menukit.core.Insets(0, 16, this.crown() ? 8 : 32, 0);
		// The pick is stored under this ladder only.
		ui.find("ladder", CardGrid.class).onSelect((ProfileRanksPacket.Rank rank) -> {
			screen.memory().tier.put(this.ladder, rank.tier());
			this.redraw();
		});
		ui.find("r-link", Link.class).onClick(click -> {
			if (this.crown()) {
				screen.go("badges");
			} else {
				screen.openCollections();
			}
		});
	}

	@Override
	protected void refresh() {
		final Ui ui = this.ui();
		final ProfileRanksPacket data = this.data();
		final boolean crown = this.crown();

		ui.find("style-note", Label.class)
				.text(class_2561.method_43471("profile.style.note"))
				.visible(!crown);

		// These toggles run before the data check, so both the loading and loaded states show the
		// right widgets.
		ui.find("r-info", Label.class).visible(data != null);
		ui.find("r-place", Label.class).visible(data != null && data.ranking() > 0);
		ui.find("r-info-crown", Amount.class).visible(crown && data != null);
		ui.find("r-info-style", Amount.class).visible(!crown && data != null);
		ui.find("r-trophies-crown", Amount.class).visible(crown);
		ui.find("r-trophies-style", Amount.class).visible(!crown);
		ui.find("r-progress-head", Label.class)
				.text(screen.self()
						? class_2561.method_43471("profile.ranks.progress")
						: class_2561.method_43469("profile.ranks.progress_of", screen.targetName()));
		ui.find("r-bar-crown", Bar.class).visible(crown);
		ui.find("r-bar-style", Bar.class).visible(!crown);
		ui.find("r-togo-crown", Amount.class).visible(crown);
		ui.find("r-togo-style", Amount.class).visible(!crown);

		// The footer and square are set up even without data, because neither reads the packet.
		final Button leaderboard = this.footer(class_2561.method_43471("profile.button.leaderboard"),
				"green", true, null, null);
		leaderboard.onClick(click -> this.act(leaderboard, "LEADERBOARD", this.ladder, ""));
		this.square(
				crown
						? "menus:textures/font/badges/badges.png"
						: "items:textures/icons_2/cosmetics.png",
				class_2561.method_43471(crown ? "profile.nav.badges" : "profile.nav.collections"),
				true,
				() -> {
					if (crown) {
						screen.go("badges");
					} else {
						screen.openCollections();
					}
				});

		final CardGrid ladderGrid = ui.find("ladder", CardGrid.class);
		// Empty lists clear stale cards and rows when no data is cached; the pane keeps whatever
		// it last showed.
		if (data == null) {
			ladderGrid.items(List.<ProfileRanksPacket.Rank>of(), rank -> rank.tier(), (card, rank) -> {});
			ui.find("perk-table", ListRows.class).items(List.of(), row -> row, (card, row) -> {});
			return;
		}

		final int current = data.tier();
		// the picked card, else the next rank still to reach
		final int chosen = this.selected(data);
		ui.find("r-info", Label.class)
				.text(ProfileStyle.level(crown ? "crown" : "diamond", data.level()).method_27693(" · "));
		ui.find(crown ? "r-info-crown" : "r-info-style", Amount.class).value(data.trophies());
		// Place appears only for a positive ranking, with the top 3 in a distinct colour.
		if (data.ranking() > 0) {
			ui.find("r-place", Label.class)
					.text(class_2561.method_43469("profile.ranks.place",
							ProfileStyle.grouped(data.ranking()),
							ProfileStyle.topShare(data.percentile())))
					.colour(data.ranking() <= 3 ? 0xFFFFD84A : 0xFFBFE1FF);
		}

		// Tier 0 gets no card, but rank() can still find it, so a current tier of 0 still feeds
		// table and pane.
		final List<ProfileRanksPacket.Rank> tiers = data.ranks().stream()
				.filter(rank -> rank.tier() >= 1).toList();
		ladderGrid.items(tiers, ProfileRanksPacket.Rank::tier, (node, rank) -> {
			// The current tier's card is EQUIPPED, lower tiers are IDLE, and higher tiers are
			// LOCKED with a dimmed icon.
			final boolean reached = rank.tier() <= current;
			final Icon icon = node.find("icon", Icon.class);
			icon.src(crown ? ProfileStyle.crown(rank.tier()) : ProfileStyle.bow(rank.tier()));
			icon.dim(!reached);
			node.find("level", Label.class)
					.text(class_2561.method_43469("profile.ranks.level", rank.unlockLevel()))
					.colour(reached ? 0xFFFFFFFF : 0xFF8FB3D9);
			node.state(rank.tier() == current
					? CardState.EQUIPPED
					: reached ? CardState.IDLE : CardState.LOCKED);
		});
		ladderGrid.select(chosen);

		this.table(ui, data, current, chosen);
		this.pane(ui, data, current, chosen);
	}

	// perk table grouped by section, comparing the current rank with the
	// selected one when they differ.
	private void table(final Ui ui, final ProfileRanksPacket data, final int current, final int chosen) {
		final ProfileRanksPacket.Rank now = this.rank(data, current);
		// then is null when the selection is the current tier. The table then runs in one-column
		// mode: the "now" heading goes in th-then, th-now is blank, and current values are written
		// to the "then" label.
		final ProfileRanksPacket.Rank then = chosen == current ? null : this.rank(data, chosen);
		final class_2561 nowHead = class_2561.method_43469("profile.ranks.now",
				ProfileStyle.level(this.crown() ? "crown" : "diamond", data.level()));
		ui.find("th-now", Label.class).text(then == null ? class_2561.method_43473() : nowHead);
		ui.find("th-then", Label.class)
				.text(then == null
						? nowHead
						: ProfileStyle.level(this.crown() ? "crown" : "diamond", then.unlockLevel()))
				.colour(then == null ? 0xFFBFE1FF : 0xFFFFFFFF);

		final List<Row> rows = new java.util.ArrayList<>();
		final List<Boolean> stripes = new java.util.ArrayList<>();
		// A header row is added before the first perk of each section that has any, and sections
		// without perks get none. stripes runs in parallel with rows. Headers are unstriped, and
		// within a section the 1st perk is unstriped, the 2nd striped, and so on.
		for (final String section : SECTIONS) {
			int run = 0;
			for (int i = 0; i < data.perks().size(); i++) {
				if (!data.perks().get(i).section().equals(section)) {
					continue;
				}
				if (run == 0) {
					rows.add(new Row(section, -1));
					stripes.add(false);
				}
				rows.add(new Row(section, i));
				run++;
				stripes.add(run % 2 == 0);
			}
		}

		ui.find("perk-table", ListRows.class).items(rows, row -> row, (card, row) -> {
			// indexOf works because each Row is unique by value: perk indices differ, and each
			// section has a single -1 header.
			card.find("stripe", Widget.class).visible(stripes.get(rows.indexOf(row)));
			card.find("rule", Widget.class).visible(row.perk() < 0);
			final Label name = card.find("name", Label.class);
			final Label nowValue = card.find(then == null ? "then" : "now", Label.class);
			final Label thenValue = card.find(then == null ? "now" : "then", Label.class);
			// Headers are indented 2 and perk rows 10.
			name.posX = row.perk() < 0 ? 2 : 10;
			if (row.perk() < 0) {
				name.text(class_2561.method_43471("profile.ranks.section." + row.section()))
						.colour(0xFFBFE1FF);
				nowValue.text("");
				thenValue.text("");
				return;
			}
			name.text(data.perks().get(row.perk()).name()).colour(0xFFFFFFFF);
			final String nowText = value(now, row.perk());
			// A missing value shows "-" in a dim colour.
			nowValue.text(nowText.isEmpty() ? "-" : nowText)
					.colour(nowText.isEmpty() ? 0xFF6F9CC9 : 0xFFFFFFFF);
			if (then == null) {
				thenValue.text("");
			} else {
				final String thenText = value(then, row.perk());
				// An empty nowText parses to 0, so any positive selected value is highlighted.
				thenValue.text(thenText.isEmpty() ? "-" : thenText)
						// higher values are highlighted
						.colour(thenText.isEmpty()
								? 0xFF6F9CC9
								: number(thenText) > number(nowText) ? 0xFF55FF55 : 0xFFFFFFFF);
			}
		});
	}

	private static String value(final ProfileRanksPacket.Rank rank, final int perk) {
		// A missing rank or a values list shorter than the perk index gives "".
		return rank == null || perk >= rank.values().size() ? "" : rank.values().get(perk);
	}

	// keeps only digits and dots so values can be roughly compared;
	// anything unparsable counts as zero.
	private static double number(final String value) {
		// "12.5%" gives 12.5 and "x2" gives 2, but "1.2.3" fails to parse and counts as 0.
		final String digits = value.replaceAll("[^0-9.]", "");
		try {
			return digits.isEmpty() ? 0D : Double.parseDouble(digits);
		} catch (final NumberFormatException ignored) {
			return 0D;
		}
	}

	private void pane(final Ui ui, final ProfileRanksPacket data, final int current, final int chosen) {
		final ProfileRanksPacket.Rank rank = this.rank(data, chosen);
		final ProfileRanksPacket.Rank from = this.rank(data, current);
		// If the chosen tier is not found, the pane keeps its previous content.
		if (rank == null) {
			return;
		}
		final boolean crown = this.crown();
		final boolean reached = chosen <= current;

		ui.find("r-icon", Icon.class)
				.src(crown ? ProfileStyle.crown(chosen) : ProfileStyle.bow(chosen));
		ui.find("r-name", Label.class).text(rank.name());
		ui.find("r-level", Label.class)
				.text(class_2561.method_43469("profile.ranks.level_line", rank.unlockLevel()));
		ui.find(crown ? "r-trophies-crown" : "r-trophies-style", Amount.class)
				.value(rank.trophies());
		ui.find("r-status", net.quarovo.apexintegration.modules.menukit.widgets.Glyph.class)
				.name(reached ? "pill:unlocked" : "pill:locked");

		// The bar measures from the current rank's trophies to the chosen rank's. Current 100,
		// chosen 400 and 250 held gives 150/300 = 0.5, clamped to 0..1. A reached rank or a span
		// of 0 or less is drawn full.
		final int start = from == null ? 0 : from.trophies();
		final int span = rank.trophies() - start;
		final float frac = reached || span <= 0
				? 1F
				: Math.max(0F, Math.min(1F, (data.trophies() - start) / (float) span));
		ui.find(crown ? "r-bar-crown" : "r-bar-style", Bar.class).frac(frac);
		ui.find("r-togo", Widget.class).visible(!reached);
		// The amount still to go is floored at 0, so it never goes negative.
		if (!reached) {
			ui.find(crown ? "r-togo-crown" : "r-togo-style", Amount.class)
					.value(Math.max(0, rank.trophies() - data.trophies()));
			ui.find("r-togo-text", Label.class)
					.text(class_2561.method_43470(" ").method_10852(class_2561.method_43471("profile.ranks.to_go")));
		}

		ui.find("r-note", Label.class)
				.text(class_2561.method_43471(crown ? "profile.crown.note" : "profile.style.source_note"));
		ui.find("r-link", Link.class)
				.text(class_2561.method_43471(
						crown ? "profile.crown.open_badges" : "profile.style.open_collections"));
	}
}
