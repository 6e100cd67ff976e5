/*
 * Runs the client-side market browser of the GTS screen. It builds a listings request from the
 * page's remembered state (tab, search, sort, watched flag, page, filters, criteria, seller),
 * reads the answer from GtsCache by the key that ask returns, and fills a card grid, a pager and a
 * side pane for the selected card. Most control handlers edit memory and call again(), while
 * picking a card calls request() and then refresh() directly. The details and filters popups are
 * refreshed, ticked and closed along with the page. Buy, cancel and remove go through a confirm
 * dialog before GtsNet.action, while watch is sent at once.
 */
package net.quarovo.apexintegration.modules.gts.ui.pages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.gts.GtsCache;
import net.quarovo.apexintegration.modules.gts.GtsFormat;
import net.quarovo.apexintegration.modules.gts.GtsNet;
import net.quarovo.apexintegration.modules.gts.ui.DetailsPopup;
import net.quarovo.apexintegration.modules.gts.ui.FiltersPopup;
import net.quarovo.apexintegration.modules.gts.ui.GtsDialogs;
import net.quarovo.apexintegration.modules.gts.ui.GtsPage;
import net.quarovo.apexintegration.modules.gts.ui.GtsScreen;
import net.quarovo.apexintegration.modules.gts.ui.GtsUi;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.Pager;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.packets.gts.Criterion;
import net.quarovo.apexintegration.packets.gts.GtsActionPacket;
import net.quarovo.apexintegration.packets.gts.GtsListingPacket;
import net.quarovo.apexintegration.packets.gts.GtsListingsPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestPacket;
import net.quarovo.apexintegration.packets.gts.GtsWalletPacket;

/**
 * {@code gts/market}. The browser: a {@link CardGrid} with a detail pane on the right. Filtering
 * lives in the {@link FiltersPopup}; opening a card opens the {@link DetailsPopup}.
 */
@Environment(EnvType.CLIENT)
public final class MarketPage extends GtsPage {

	/**
	 * Sort keys offered by the sort chip, in display order; NEWEST is also the fallback when
	 * memory holds no sort.
	 */
	private static final List<String> SORTS = List.of("NEWEST", "ENDING", "PRICE", "BEST_IVS", "LEVEL");
	/**
	 * Tab ids. Each one is mapped through GtsUi.category into the request's category.
	 */
	private static final List<String> TABS = List.of("all", "pokemon", "item", "cosmetic");
	/**
	 * Number of pane line slots. This fits the longest case, a Pokémon card, which adds price,
	 * seller, ends, level, IVs, nature and median: 7 lines.
	 */
	private static final int LINES = 7;

	private CardGrid grid;
	private Button main;
	private Button details;
	private Button watch;
	private Button remove;

	/**
	 * Cache keys returned by ask, used to look up the listings page and the selected listing's
	 * full details. They can point at nothing until the answer arrives.
	 */
	private String listingsKey;
	private String listingKey;
	/**
	 * Listing id passed in through focus. It holds off auto-selecting the first card and is
	 * consumed by refresh once listings exist.
	 */
	private String focusId;

	/**
	 * Open popups, or null. Each close callback nulls its field, so a non-null field means the
	 * popup is still up.
	 */
	private DetailsPopup detailsPopup;
	private FiltersPopup filters;
	/** The filters popup, kept while a picker page is shown, so it can be reopened on return. */
	private FiltersPopup picking;

	public MarketPage(GtsScreen screen) {
		super(screen, "market", "gts/market");
	}

	/** Select this listing and open its details once the list has loaded. */
	public void focus(String listingId) { this.focusId = listingId; memory.selected = listingId; }

	/**
	 * Slot category for this page: the tab's category, except that the ALL tab is reported as
	 * POKEMON.
	 */
	@Override public String slotsCategory() {
		String category = GtsUi.category(memory.tab);
		return category.equals("ALL") ? "POKEMON" : category;
	}

	private String sort() { return memory.sort != null ? memory.sort : "NEWEST"; }

	/**
	 * Asks the grid for as many cards as it can show, and falls back to 15 before bindPage has run
	 * or while the grid reports 0.
	 */
	private int pageSize() { return grid != null && grid.pageSize() > 0 ? grid.pageSize() : 15; }

	/**
	 * Flags pack two switches as bits: 1 for the watched checkbox and 2 for reversed sort. Both
	 * set gives 3. An empty seller sends an empty arg, otherwise "seller:" plus the name.
	 */
	private GtsRequestPacket listingsQuery() {
		return GtsRequestPacket.of("listings")
				.category(GtsUi.category(memory.tab))
				.text(memory.search.trim())
				.sort(sort())
				.flags((Boolean.TRUE.equals(memory.flag) ? 1 : 0) | (memory.reversed ? 2 : 0))
				.page(memory.page, pageSize())
				.filters(memory.filters)
				.criteria(memory.criteria)
				.arg(memory.seller.isEmpty() ? "" : "seller:" + memory.seller);
	}

	/** Price history for a key, over a band and a number of days. */
	public static GtsRequestPacket pricesQuery(String priceKey, String band, int days) {
		// The number of days travels in the page slot of the request, with 0 as the page size.
		return GtsRequestPacket.of("prices").arg(priceKey).text(band).page(days, 0);
	}

	@Override protected void request() {
		// The cache read right after ask may still be null on a first request, in which case no
		// auto-selection or details request happens yet.
		listingsKey = ask(listingsQuery());
		/* Select the first card when nothing is selected — unless an id was handed in to focus. */
		GtsListingsPacket listings = GtsCache.get(listingsKey, GtsListingsPacket.class);
		if (listings != null && !listings.cards().isEmpty() && selected() == null && focusId == null)
			memory.selected = String.valueOf(listings.cards().getFirst().id());
		/* The selected listing's full details, for the pane. */
		listingKey = memory.selected == null ? null
				: ask(GtsRequestPacket.of("listing").arg(memory.selected), 60000L, false);
		// Lets an open details popup issue its own requests in the same pass.
		if (detailsPopup != null) detailsPopup.request();
	}

	/**
	 * Finds the selected card by comparing ids as strings within the current page only. It returns
	 * null when the selection is on another page or listings have not loaded.
	 */
	private GtsListingsPacket.Card selected() {
		GtsListingsPacket listings = GtsCache.get(listingsKey, GtsListingsPacket.class);
		if (listings == null || memory.selected == null) return null;
		for (GtsListingsPacket.Card card : listings.cards())
			if (String.valueOf(card.id()).equals(memory.selected)) return card;
		return null;
	}

	@Override protected void bindPage(Ui ui) {
		// The square buttons are taken by position: square is details, square2 is watch and
		// square3 is remove.
		grid = ui.find("grid", CardGrid.class);
		main = ui.find("main", Button.class);
		details = ui.find("square", Button.class);
		watch = ui.find("square2", Button.class);
		remove = ui.find("square3", Button.class);
		details.icon(GtsUi.icon(ui, "search")).tooltip(class_2561.method_43471("gts.tip.details"));
		watch.icon(GtsUi.icon(ui, "star"));
		remove.icon(GtsUi.icon(ui, "cross_red")).tooltip(class_2561.method_43471("gts.tip.remove_listing"));

		List<Tabs.Tab> tabs = new ArrayList<>();
		for (String tab : TABS) tabs.add(new Tabs.Tab(tab, GtsUi.categoryName(tab)));
		// Like every filter-type control below, a tab change resets to page 0 before
		// re-requesting, so the query never asks for a page past the new result's end.
		ui.find("tabs", Tabs.class).set(tabs).onChange(tab -> { memory.tab = tab; memory.page = 0; again(); });

		SearchField search = ui.find("search", SearchField.class);
		// Sets the field only when its text differs, so a rebind restores the remembered search
		// without rewriting an unchanged field.
		if (!search.text().equals(memory.search)) search.text(memory.search);
		search.onChange(text -> { memory.search = text; memory.page = 0; again(); });

		ui.find("watched", Checkbox.class).checked(Boolean.TRUE.equals(memory.flag))
				.onChange(checked -> { memory.flag = checked; memory.page = 0; again(); });

		// The chip opens the filters popup for the current memory, allowing Pokémon-specific
		// options only on the pokemon tab. The close callback clears the field.
		ui.find("filters", CycleChip.class).onPress(() -> filters = FiltersPopup.open(screen, this, memory,
						"pokemon".equals(memory.tab), () -> filters = null))
				.tooltip(this::filterLines);

		List<Option> sorts = new ArrayList<>();
		for (String sort : SORTS) sorts.add(GtsUi.sortOption(sort));
		ui.find("sort", CycleChip.class).values(sorts).value(sort()).reversed(memory.reversed)
				.onChange(value -> { memory.sort = value; memory.page = 0; again(); })
				.onReverse(reversed -> { memory.reversed = reversed; memory.page = 0; again(); });

		ui.find("retry", Link.class).onClick(click -> again());
		ui.find("clear-seller", Link.class).onClick(click -> { memory.seller = ""; memory.page = 0; again(); });

		// Only the pager keeps other state and changes just the page number.
		ui.find("pager", Pager.class).onChange(page -> { memory.page = page; again(); });

		// Selecting a card calls request() rather than again(), so the new selection's details are
		// asked for, and then redraws at once.
		grid.onSelect((GtsListingsPacket.Card card) -> { memory.selected = String.valueOf(card.id()); request(); refresh(); });
		grid.onActivate((GtsListingsPacket.Card card) -> openDetails(String.valueOf(card.id())));
		// Right-click toggles the watch flag without a source button.
		grid.onRightClick((GtsListingsPacket.Card card) -> watch(card, null));

		// flag(1) decides between cancelling and buying the selected card. The same bit marks the
		// pane as the viewer's own listing.
		main.onClick(click -> {
			GtsListingsPacket.Card card = selected();
			if (card == null) return;
			if (card.flag(1)) cancel(card, main);
			else buy(card, main);
		});
		details.onClick(click -> { if (selected() != null) openDetails(memory.selected); });
		watch.onClick(click -> { GtsListingsPacket.Card card = selected(); if (card != null) watch(card, watch); });
		remove.onClick(click -> { GtsListingsPacket.Card card = selected(); if (card != null) remove(card, remove, () -> {}); });
	}

	/** The filters chip's tooltip: every active filter and criterion, in green. */
	private List<class_2561> filterLines() {
		List<class_2561> lines = new ArrayList<>();
		for (String filter : memory.filters)
			lines.add(class_2561.method_43471("gts.filter." + filter.toLowerCase(Locale.ROOT)).method_54663(0x55FF55));
		for (Criterion criterion : memory.criteria)
			lines.add(class_2561.method_43471("gts.criterion." + criterion.type()).method_54663(0x55FF55));
		return lines;
	}

	/** The filter set changed: back to the first page and search again. */
	public void filtersChanged() { memory.page = 0; again(); }

	/** Show whatever the cache now holds. */
	@Override protected void refresh() {
		// Reads only what the cache holds now, so a missing answer renders as an empty grid, page
		// 0 of 1 and a zero total.
		Ui ui = ui();
		GtsListingsPacket listings = GtsCache.get(listingsKey, GtsListingsPacket.class);
		List<GtsListingsPacket.Card> cards = listings == null ? List.of() : listings.cards();

		ui.find("tabs", Tabs.class).active(memory.tab == null ? "all" : memory.tab);
		grid.items(cards, card -> String.valueOf(card.id()),
				(card, listing) -> GtsUi.listingCard(card, listing, false));
		grid.select(memory.selected);
		ui.find("pager", Pager.class).pages(listings == null ? 0 : listings.page(),
				listings == null ? 1 : listings.pages());

		class_2561 loading = loadText();
		Label info = ui.find("info-text", Label.class);
		int total = listings == null ? 0 : listings.total();
		// Info text priority: the load text while loading, then the seller-filtered count, then
		// the plain count. The count uses the singular key only when total is exactly 1.
		if (loading != null) info.text(loading);
		else if (!memory.seller.isEmpty())
			info.text(class_2561.method_43469("gts.market.by_seller", total, memory.seller));
		else info.text(class_2561.method_43469(total == 1 ? "gts.market.count.one" : "gts.market.count",
				GtsFormat.full(total)));
		ui.find("clear-seller", Link.class).visible(!memory.seller.isEmpty());
		ui.find("retry", Link.class).visible(load() == LoadState.FAILED);

		// The chip label counts filters and criteria together, so 2 filters plus 1 criterion shows
		// 3.
		int filterCount = memory.filters.size() + memory.criteria.size();
		ui.find("filters", CycleChip.class).name(filterCount == 0
				? class_2561.method_43471("gts.filters.chip")
				: class_2561.method_43469("gts.filters.chip_count", filterCount));

		// The empty notice appears only once loading has finished with no cards, so a pending
		// request shows the load text instead.
		Label empty = ui.find("empty", Label.class);
		empty.visible(loading == null && cards.isEmpty());
		empty.text(class_2561.method_43471("gts.empty"));

		screen.crumb(class_2561.method_43471("gts.nav.market"), memory.tab != null && !memory.tab.equals("all")
				? GtsUi.categoryName(memory.tab) : null);
		showPane(ui);

		/* A focus from elsewhere opens its details once the list is here to find it in. */
		if (focusId != null && listings != null) {
			// focusId is cleared before openDetails because that call runs request and refresh
			// again, and a still-set id would reopen the popup from inside that refresh.
			String wanted = focusId;
			focusId = null;
			openDetails(wanted);
		}

		// Popups are refreshed after the page so they see the same cache state.
		if (detailsPopup != null) detailsPopup.refresh();
		if (filters != null) filters.refresh();
	}

	/**
	 * Fills the right pane from the selected card plus, when cached, its full listing. Without a
	 * selection every line, pill and button is hidden or empty.
	 */
	private void showPane(Ui ui) {
		GtsListingsPacket.Card card = selected();
		boolean has = card != null;
		boolean pokemon = has && card.category().equals("POKEMON");
		boolean cosmetic = has && card.category().equals("COSMETIC");
		boolean mine = has && card.flag(1);

		PokemonPreview preview = ui.find("preview", PokemonPreview.class);
		// The 3D preview appears only for Pokémon. For other cards it is hidden so the item icon
		// shows in its place.
		if (pokemon) GtsUi.preview(preview, card.species(), card.aspects());
		else preview.visible(false);
		// With no card an empty stack is passed and the item is not shown.
		GtsUi.paneItem(ui, has ? card.icon() : class_1799.field_8037, has && !preview.visible);

		class_2561 name = has ? GtsUi.cardName(GtsUi.name(card.name(), card.icon(), card.category()))
				: class_2561.method_43473();
		ui.find("pane-name", Label.class).text(name).tooltip(name);
		GtsUi.pills(ui, List.of("pill-1", "pill-2", "pill-3", "pill-4", "pill-5"),
				has ? card.pills() : List.of(), cosmetic);

		List<GtsUi.Line> lines = new ArrayList<>();
		if (has) {
			// Full listing details may not have arrived yet, so nature and median fall back to
			// blank text or the no-sales note.
			GtsListingPacket listing = listingKey == null ? null : GtsCache.get(listingKey, GtsListingPacket.class);
			lines.add(GtsUi.Line.of("gts.pane.price", GtsFormat.money(card.price(), 0xFFD84A)));
			lines.add(GtsUi.Line.of("gts.pane.seller", mine ? class_2561.method_43471("gts.pane.you")
					: class_2561.method_43470(card.sellerName())));
			lines.add(GtsUi.Line.of("gts.pane.ends", GtsFormat.left(card.expiresAt())));

			if (pokemon) {
				lines.add(GtsUi.Line.of("gts.pane.level", class_2561.method_43470(String.valueOf(card.level()))));
				lines.add(GtsUi.Line.of("gts.pane.ivs", card.ivPct() < 0 ? class_2561.method_43473()
						: GtsUi.ivLine(card.ivPct())));
				lines.add(GtsUi.Line.of("gts.pane.nature", listing != null && listing.pokemon() != null
						? GtsFormat.text(listing.pokemon().nature()) : class_2561.method_43473()));
			} else if (!cosmetic) {
				// Stack count is shown as at least 1, so a count of 0 reads 1.
				lines.add(GtsUi.Line.of("gts.pane.amount",
						class_2561.method_43470(String.valueOf(Math.max(1, card.icon().method_7947())))));
				/* Only shown when the item has enchantments. */
				class_2561 enchantments = GtsUi.enchantments(card.icon());
				if (!enchantments.getString().isEmpty())
					lines.add(GtsUi.Line.of("gts.pane.enchantments", enchantments));
			}
			// Only a median above zero is shown as money. Zero or negative shows the no-sales
			// note.
			lines.add(GtsUi.Line.of("gts.pane.median180", listing != null && !(listing.median180() <= 0.0)
					? GtsFormat.money(listing.median180(), 0xFFD84A)
					: class_2561.method_43471("gts.pane.no_sales").method_54663(0x8FB3D9)));
		}
		GtsUi.lines(ui, "line", LINES, lines);
		// Footer offset grows 11 per line plus 6: seven lines give 83, and no card gives 6.
		GtsUi.paneFoot(ui, lines.size() * 11 + 6);

		// The main button turns into a red cancel for the viewer's own listing and a green buy
		// otherwise. Watching one's own listing is not offered.
		main.visible(has);
		main.label(class_2561.method_43471(mine ? "gts.button.cancel_listing" : "gts.button.buy"));
		main.colour(mine ? "red" : "green");
		details.visible(has);
		watch.visible(has && !mine);
		// Bit 2 marks a watched card, shown by a fully opaque star instead of a faded one.
		boolean watched = has && card.flag(2);
		watch.alpha(watched ? 1.0F : 0.55F);
		watch.tooltip(class_2561.method_43471(watched ? "gts.tip.unwatch" : "gts.tip.watch"));
		// Remove shows only when the card carries bit 64.
		remove.visible(has && card.flag(64));

		footer();
	}

	/** Select the listing and open its details popup. */
	private void openDetails(String listingId) {
		// Sets the selection first so the request that follows asks for this listing's details,
		// which the popup then reads.
		memory.selected = listingId;
		detailsPopup = DetailsPopup.open(screen, this, listingId, () -> detailsPopup = null);
		request();
		refresh();
	}

	/**
	 * Sends the opposite of the card's current watched bit, so each call toggles it.
	 */
	public void watch(GtsListingsPacket.Card card, Button source) {
		GtsNet.action(source, GtsActionPacket.of("WATCH").target(String.valueOf(card.id()))
				.flag(!card.flag(2)));
	}

	/** Ask to confirm a purchase, showing the balance left after it. */
	public void buy(GtsListingsPacket.Card card, Button source) {
		GtsWalletPacket wallet = GtsCache.wallet();
		// A missing wallet counts as a zero balance. Balance 500 and price 800 give -300, shown in
		// red.
		double after = (wallet == null ? 0 : wallet.balance()) - card.price();
		// The third confirm line depends on category, and any category other than ITEM or COSMETIC
		// uses the Pokémon text.
		String where = switch (card.category()) {
			case "ITEM" -> "gts.confirm.buy3.item";
			case "COSMETIC" -> "gts.confirm.buy3.cosmetic";
			default -> "gts.confirm.buy3.pokemon";
		};
		class_2561 text = GtsDialogs.lines(
				class_2561.method_43469("gts.confirm.buy1", GtsDialogs.name(card.name()),
						GtsFormat.money(card.price(), 0xFFD84A)),
				class_2561.method_43469("gts.confirm.buy2",
						GtsFormat.money(after, after < 0 ? 0xFF5555 : 0xFFFFFF)),
				class_2561.method_43471(where));
		// The BUY action carries the shown price as its amount along with the listing id.
		GtsDialogs.confirm(screen, true, text,
				() -> GtsNet.action(source, GtsActionPacket.of("BUY").target(String.valueOf(card.id())).amount(card.price())));
	}

	/** Ask to confirm cancelling one's own listing. */
	public void cancel(GtsListingsPacket.Card card, Button source) {
		class_2561 text = GtsDialogs.lines(
				class_2561.method_43469("gts.confirm.cancel_listing1", GtsDialogs.name(card.name())),
				class_2561.method_43471("gts.confirm.cancel_listing2"), null);
		// Cancel needs no balance line, so the third dialog line is null.
		GtsDialogs.confirm(screen, false, text,
				() -> GtsNet.action(source, GtsActionPacket.of("CANCEL_LISTING").target(String.valueOf(card.id()))));
	}

	/** Ask to confirm removing a seller's listing; {@code onConfirm} runs before the action is sent. */
	public void remove(GtsListingsPacket.Card card, Button source, Runnable onConfirm) {
		class_2561 text = GtsDialogs.lines(
				class_2561.method_43469("gts.confirm.remove_listing1", card.sellerName(),
						GtsDialogs.name(card.name())),
				class_2561.method_43471("gts.confirm.remove_listing2"), null);
		// The caller's onConfirm runs first. From the pane it is a no-op.
		GtsDialogs.confirm(screen, false, text, () -> {
			onConfirm.run();
			GtsNet.action(source, GtsActionPacket.of("REMOVE_LISTING").target(String.valueOf(card.id())));
		});
	}

	/** The details popup is ticked along with the page. */
	@Override protected void onTick() {
		// Only the details popup needs per-tick updates.
		if (detailsPopup != null) detailsPopup.tick();
	}

	/**
	 * A filters popup is reopened only when the previous page was the picker. picking is cleared
	 * on every show, so a stale popup is never reopened later.
	 */
	@Override protected void onShown() {
		super.onShown();
		/* Coming back from a slot picker, reopen the filters popup that was open before it. */
		FiltersPopup back = "picker".equals(screen.previousId()) ? picking : null;
		picking = null;
		if (back == null) return;
		filters = back;
		filters.reopen(() -> filters = null);
	}

	/**
	 * Keeps the filters popup only when heading to the picker, then closes all popups whenever
	 * either one is open.
	 */
	@Override protected void onHidden() {
		/* Leaving for a slot picker keeps the filters popup, so it can be reopened on return. */
		picking = filters != null && "picker".equals(screen.currentId()) ? filters : null;
		/* A popup must never outlive its page. */
		if (detailsPopup != null || filters != null) screen.popups().closeAll();
		// Clearing both fields keeps later refresh and tick calls off closed popups.
		detailsPopup = null;
		filters = null;
	}
}
