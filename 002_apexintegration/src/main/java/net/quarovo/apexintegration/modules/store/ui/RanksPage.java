package net.quarovo.apexintegration.modules.store.ui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.gts.ui.GtsUi;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.store.StoreCache;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.modules.store.StoreNet;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;

/**
 * Ranks - a grid of every rank in the catalogue, with a detail pane for the selected one and a
 * button to upgrade to it.
 */
@Environment(EnvType.CLIENT)
public final class RanksPage extends StorePage {

	private CardGrid grid;
	private Button main;
	private Button perks;

	public RanksPage(StoreScreen screen) {
		super(screen, "ranks", "store/cards#ranks");
	}

	/** Every rank in catalogue order; empty while there is no catalogue. */
	static List<StoreCatalogPacket.Option> ranks() {
		StoreCatalogPacket catalog = StoreCache.catalog();
		if (catalog == null) {
			return List.of();
		}
		// Catalogue order is kept; picked() falls back to the first unowned and then the last rank
		// in this order.
		return catalog.options().stream()
				.filter(option -> option.category().equals("RANKS"))
				.toList();
	}

	/** The name without a trailing "Rank" - {@code Duke} for {@code Duke Rank}. */
	static class_2561 rankName(StoreCatalogPacket.Option rank) {
		// Case-insensitive, and only a trailing " rank" is removed. "Duke Rank" gives "Duke",
		// length 4.
		String name = rank.name().getString().replaceAll("(?i) rank$", "");
		// The formatted name is cut to the stripped length, keeping its styling.
		return StoreFormat.cut(StoreFormat.name(rank.name()), name.length());
	}

	/**
	 * The rank whose id matches {@code selected}, else the first one not owned, else the last; null
	 * when there are no ranks.
	 */
	static StoreCatalogPacket.Option picked(String selected) {
		List<StoreCatalogPacket.Option> ranks = ranks();
		for (StoreCatalogPacket.Option rank : ranks) {
			// equalsIgnoreCase(null) is false, so a null selection falls through to the first
			// unowned rank.
			if (rank.id().equalsIgnoreCase(selected)) {
				return rank;
			}
		}
		for (StoreCatalogPacket.Option rank : ranks) {
			if (!rank.owned()) {
				return rank;
			}
		}
		// Reached when every rank is owned, which selects the top one.
		return ranks.isEmpty() ? null : ranks.getLast();
	}

	// -- build ----------------------------------------------------------------------------------

	@Override
	protected void bindPage(Ui ui) {
		grid = ui.find("grid", CardGrid.class);
		main = ui.find("main", Button.class);
		perks = ui.find("square", Button.class);

		ui.find("square2", Button.class).visible(false);

		ui.find("tabs", Tabs.class).visible(false);
		ui.find("search", SearchField.class).visible(false);
		ui.find("back", Link.class).visible(false);

		// The square button opens the perks page on the picked rank.
		perks.icon(GtsUi.icon(ui, "search")).tooltip(class_2561.method_43471("store.ranks.perks_tip"));

		perks.onClick(click -> {
			StoreCatalogPacket.Option rank = picked(memory.selected);
			if (rank == null) {
				return;
			}
			// The perks page is told which rank to open on before it is shown.
			screen.memory("perks").tab = rank.id();
			screen.show("perks");
		});

		main.onClick(click -> screen.purchase(picked(memory.selected)));

		grid.onSelect((StoreCatalogPacket.Option rank) -> {
			memory.selected = rank.id();
			refresh();
		});

		// Activating a card buys it, unless it is already owned.
		grid.onActivate((StoreCatalogPacket.Option rank) -> {
			if (!rank.owned()) {
				screen.purchase(rank);
			}
		});

		ui.find("retry", Link.class).onClick(click -> retry("store", ""));
	}

	@Override
	protected void request() {
		ask("store", "");
		ask("wallet", "");
	}

	@Override
	protected void refresh() {
		Ui ui = ui();
		StoreCatalogPacket catalog = StoreCache.catalog();
		List<StoreCatalogPacket.Option> ranks = ranks();
		StoreCatalogPacket.Option picked = picked(memory.selected);
		// Writing the fallback back keeps the grid selection and pane on the same rank across
		// refreshes.
		if (picked != null) {
			memory.selected = picked.id();
		}

		grid.items(ranks, StoreCatalogPacket.Option::id, (card, rank) -> card(card, catalog, rank));
		// Selection is applied after items() so the id exists in the grid.
		grid.select(memory.selected);

		class_2561 loading = loadText("store", "");
		header(ui, loading, "RANKS",
				class_2561.method_43469(ranks.size() == 1 ? "store.ranks.count.one" : "store.ranks.count", ranks.size()));
		ui.find("retry", Link.class).visible(StoreNet.state("store", "") == LoadState.FAILED);
		ui.find("empty", Label.class).visible(false);

		screen.crumb(class_2561.method_43471("store.nav.ranks"), null);
		pane(ui, catalog, picked);
		footer();
	}

	// -- painting -------------------------------------------------------------------------------

	private static void card(Card card, StoreCatalogPacket catalog, StoreCatalogPacket.Option rank) {
		// The current rank is drawn as equipped; every other card stays idle.
		card.state(rank.current() ? CardState.EQUIPPED : CardState.IDLE);

		String image = StoreUi.artName(rank.card(), false);
		card.find("art", Icon.class).src(StoreUi.card(image));
		card.find("key-icon", ItemView.class).visible(false);
		card.find("name", Label.class).text(rankName(rank));
		StoreUi.held(card, 0);
		// Unowned ranks show their price; owned ones a tag instead.
		StoreUi.strip(card, image, 1.5f, rank.owned() ? null : StoreFormat.bits(PurchaseDialog.total(catalog, rank, 1), 0x343267),
				rank.owned() ? (rank.current() ? currentTag() : "unlocked") : null);
	}

	/** The tag for the current rank - "owned" when the pack has an owned pill glyph, else "equipped". */
	private static String currentTag() {
		// Depends on which glyphs the resource pack supplies.
		return MenuGlyphs.get("pill:owned").isEmpty() ? "equipped" : "owned";
	}

	private void pane(Ui ui, StoreCatalogPacket catalog, StoreCatalogPacket.Option rank) {
		StoreUi.pane(ui, rank == null ? null : rankPane(catalog, rank));
		upgrade(main, rank);
		// A rank without perks has no perks page to open.
		perks.visible(rank != null && !rank.perks().isEmpty());
	}

	/** The detail pane for one rank. */
	static StoreUi.Pane rankPane(StoreCatalogPacket catalog, StoreCatalogPacket.Option rank) {
		// Reserve room for the longest pane of any rank so the pane keeps one height across the grid.
		int most = ranks().stream().mapToInt(option -> option.rewards().size() + (option.owned() ? 0 : 1)).max().orElse(0);

		List<StoreUi.Line> lines = new ArrayList<>();
		for (StoreCatalogPacket.Reward reward : rank.rewards()) {
			class_2561 value = reward.money() ? StoreFormat.money(reward.amount(), 0xFFFFFF) : class_2561.method_43470(StoreFormat.amount(reward.amount()));
			lines.add(new StoreUi.Line(reward.name(), value, reward.icon()));
		}
		if (!rank.owned()) {
			lines.add(StoreUi.Line.of("store.pane.price", StoreFormat.price(rank.fullPrice(), PurchaseDialog.total(catalog, rank, 1), 0xFFFFFF)));
		}
		return new StoreUi.Pane().art(StoreUi.card(rank.card())).name(rankName(rank)).pills(List.of("rank_" + rank.rankTag()))
				.heading(rank.rewards().isEmpty() ? null : class_2561.method_43471("store.pane.one_time"))
				.lines(lines).reserve(most);
	}

	/** The upgrade button's state for a rank: hidden without one, greyed out once it is owned. */
	static void upgrade(Button main, StoreCatalogPacket.Option rank) {
		main.visible(rank != null);
		if (rank == null) {
			return;
		}
		main.label(class_2561.method_43471("store.button.upgrade"));
		main.colour(rank.owned() ? "gray" : "green");
		main.enabled(!rank.owned());
		main.tooltip(rank.owned() ? class_2561.method_43471(rank.current() ? "store.ranks.yours" : "store.ranks.owned") : null);
	}

}
