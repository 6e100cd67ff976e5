package net.quarovo.apexintegration.modules.store.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Stack;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.popup.Popup;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.modules.store.StoreCache;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.modules.store.StoreNet;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;
import net.quarovo.apexintegration.packets.store.StoreResultPacket;
import net.quarovo.apexintegration.utils.Scheduler;

/**
 * Buys one product as a centred popup over the store - {@code purchase} in {@code store/dialogs}.
 *
 * <p>The price shown is computed from the catalogue's bulk tiers and sale. Once the {@code BUY}
 * result arrives the dialog turns into its receipt.
 */
@Environment(EnvType.CLIENT)
public final class PurchaseDialog {

	private final StoreScreen screen;
	private final Runnable onClose;
	private StoreCatalogPacket.Option option;
	private int quantity = 1;

	private Ui ui;
	private Popup popup;
	private StoreResultPacket bought;
	private class_2561 problem;

	private PurchaseDialog(StoreScreen screen, StoreCatalogPacket.Option option, Runnable onClose) {
		this.screen = screen;
		this.option = option;
		this.onClose = onClose;
	}

	/** Opens the dialog for {@code option} and returns it so its caller can refresh it later. */
	public static PurchaseDialog open(StoreScreen screen, StoreCatalogPacket.Option option, Runnable onClose) {
		PurchaseDialog dialog = new PurchaseDialog(screen, option, onClose);
		dialog.popup = screen.popups().openCentred("store/dialogs#purchase", ui -> dialog.bind(ui))
				.onClose(onClose)
				.keys((key, scanCode, modifiers) -> {
					// GLFW key codes for Enter and keypad Enter. Any other key returns false so
					// the popup does not swallow it.
					if (key != 257 && key != 335) {
						return false; // Enter / keypad Enter confirm
					}
					// The dialog is all buttons, so Enter acts on the confirm button directly.
					Button confirm = Ui.findIn(dialog.popup.root, "p-confirm", Button.class);
					// Enter is consumed even when confirm is hidden or disabled. It then does
					// nothing rather than reaching the store behind.
					if (confirm != null && confirm.visible && confirm.enabled) {
						// A plain synthetic click with no modifiers, so it goes through the same
						// onClick as a mouse press.
						confirm.click(new Click(0, 0, 0, false, false, false));
					}
					return true;
				});
		return dialog;
	}

	/** The bulk tiers for the option's category, smallest first; empty for single-unit options. */
	static List<StoreCatalogPacket.Tier> tiers(StoreCatalogPacket catalog, StoreCatalogPacket.Option option) {
		// Single-unit options never get tiers, so total() falls back to unit * quantity for them.
		if (catalog == null || option.maxQuantity() <= 1) {
			return List.of();
		}
		// Only the first bulk entry for the category is used.
		for (StoreCatalogPacket.Bulk bulk : catalog.bulk()) {
			if (bulk.category().equals(option.category())) {
				// Ascending order matters: total() and refresh() keep the last tier reached, which
				// then is the highest one.
				return bulk.tiers().stream().sorted(Comparator.comparingInt(StoreCatalogPacket.Tier::quantity)).toList();
			}
		}
		return List.of();
	}

	/** The sale for {@code category}, zero when no sale is running for it. */
	static double sale(StoreCatalogPacket catalog, String category) {
		// saleEnds is compared with the wall clock in milliseconds. A sale whose end has passed
		// counts as no sale.
		if (catalog == null || catalog.saleEnds() <= System.currentTimeMillis()) {
			return 0;
		}
		for (StoreCatalogPacket.Discount sale : catalog.saleCategories()) {
			if (sale.category().equals(category)) {
				// The discount is a fraction taken off, as total() applies it with (1 - discount).
				return sale.discount();
			}
		}
		return 0;
	}

	/**
	 * What the stack comes to - the highest bulk tier the quantity reaches, then the sale taken off
	 * the top and rounded.
	 */
	static double total(StoreCatalogPacket catalog, StoreCatalogPacket.Option option, int quantity) {
		double unit = option.price();
		Double bulk = null;
		for (StoreCatalogPacket.Tier tier : tiers(catalog, option)) {
			// Later tiers overwrite earlier ones, so the highest tier reached wins. With tiers 5
			// at 0.1 and 10 at 0.2, unit 100 and quantity 12, bulk is 0.8 * 12 * 100 = 960.
			if (quantity >= tier.quantity()) {
				bulk = (1d - tier.discount()) * quantity * unit;
			}
		}
		double sale = sale(catalog, option.category());
		if (sale > 0) {
			// The sale applies to the whole stack, bulk discount included.
			return Math.round((1d - sale) * (bulk != null ? bulk : unit * quantity));
		}
		// Without a sale the result is not rounded, so it can be fractional.
		return bulk != null ? bulk : unit * quantity;
	}

	/** What the stack would cost at full price - the struck-through figure. */
	private double full() {
		// Uses fullPrice with no tier or sale, so it is the undiscounted figure shown beside the
		// real total.
		return option.fullPrice() * quantity;
	}

	private void bind(Ui ui) {
		this.ui = ui;
		ui.find("p-cancel", Button.class).onClick(click -> screen.popups().close(popup));
		ui.find("p-bits", Button.class).onClick(click -> {
			screen.popups().close(popup);
			screen.show("bits");
		});
		ui.find("p-confirm", Button.class).onClick(click -> confirm());

		// Quantity steppers, each tooltipped with its signed step.
		for (Object[] step : new Object[][] {{"p-minus5", -5}, {"p-minus1", -1}, {"p-plus1", 1}, {"p-plus5", 5}}) {
			final int by = (Integer) step[1];
			ui.find((String) step[0], IconButton.class).onClick(click -> {
				// Clamped to 1..maxQuantity. From 3, minus 5 gives 1. If maxQuantity is below 1,
				// the outer max still leaves 1.
				quantity = Math.max(1, Math.min(option.maxQuantity(), quantity + by));
				// Any error from a failed buy is dropped once the quantity changes, so its tooltip
				// stops showing.
				problem = null;
				refresh();
			}).tooltip(class_2561.method_43470((by > 0 ? "+" : "") + by));
		}

		// Picking a bulk chip jumps straight to that tier's quantity.
		ui.find("p-bulk", OptionGroup.class).onChange(value -> {
			// Chip values are the tier quantities written by refresh(), so they always parse. They
			// are capped at the option's maximum.
			quantity = Math.min(option.maxQuantity(), Integer.parseInt(value));
			problem = null;
			refresh();
		});
		// Paints once now. Later calls come from the controls, from confirm() and from the screen.
		refresh();
	}

	/**
	 * Redraws the dialog from the current catalogue and option.
	 *
	 * <p>The option is re-read from the screen each time, so catalogue updates after a purchase are
	 * reflected here.
	 */
	void refresh() {
		// A no-op until bind() has run, so the screen may call it before the popup is built.
		if (ui == null) {
			return;
		}
		StoreCatalogPacket catalog = StoreCache.catalog();
		// If the option has left the catalogue, the last known copy is kept.
		StoreCatalogPacket.Option fresh = screen.option(option.id());
		if (fresh != null) {
			option = fresh;
		}

		double total = total(catalog, option, quantity);
		boolean done = bought != null;
		// After a buy the balance comes from the result, not from the screen's wallet, which may
		// not have updated yet.
		double balance = done ? bought.balance() : screen.bits();
		// Keys and eggs can be opened straight from the receipt.
		boolean keys = option.category().equals("KEYS") || option.category().equals("EXOTICS");
		boolean egg = option.category().equals("EXOTICS");
		// The "upgrade from" wording is only for an unowned rank before purchase; the receipt uses
		// the plain name.
		class_2561 name = option.category().equals("RANKS") && !option.owned() && !done ? upgradeName() : StoreFormat.name(option.name());

		// -- header ----------------------------------------------------------------------------
		class_5250 title = class_2561
				.method_43471(done ? "store.purchase.done_title" : "store.purchase.title")
				.method_54663(done ? 0x55FF55 : 0x55FFFF);
		ui.find("p-title", Label.class).text(title.method_27693(" ").method_10852(name));

		// -- hero: the art, or the item it stands in for -----------------------------------------
		TextureRef art = StoreUi.card(option.card());
		ui.find("p-art", Icon.class).visible(!art.isNone());
		if (!art.isNone()) {
			ui.find("p-art", Icon.class).src(art);
		}
		ItemView icon = ui.find("p-icon", ItemView.class);
		icon.visible(art.isNone());
		icon.stack(option.icon());

		// -- the panel: the quantity controls, or the fact block ---------------------------------
		// After a buy, prefer the held count the result reports.
		int held = done && bought.held() > 0 ? bought.held() : screen.held(option.crate());

		List<StoreUi.Line> facts = new ArrayList<>();

		boolean stacking = option.maxQuantity() > 1 && !done;
		ui.find("p-quantity", Widget.class).visible(stacking);
		if (stacking) {
			ui.find("p-each-stripe", Widget.class).visible(false);
			ui.find("p-each-label", Label.class).text(class_2561.method_43471("store.purchase.each"));
			// Quantity is at least 1, so this never divides by zero. 960 over 12 shows 80 each.
			ui.find("p-each-value", Label.class).text(StoreFormat.price(option.fullPrice(), total / quantity, 0xFFFFFF));

			ui.find("p-count", Label.class).text(class_2561.method_43470(String.valueOf(quantity)));
			ui.find("p-minus5", Widget.class).enabled(quantity > 1);
			ui.find("p-minus1", Widget.class).enabled(quantity > 1);
			ui.find("p-plus1", Widget.class).enabled(quantity < option.maxQuantity());
			ui.find("p-plus5", Widget.class).enabled(quantity < option.maxQuantity());

			// The bulk row only shows for categories with tiers reachable at this option's maximum.
			List<StoreCatalogPacket.Tier> tiers = tiers(catalog, option).stream()
					.filter(tier -> tier.quantity() <= option.maxQuantity()).toList();
			ui.find("p-bulk-row", Widget.class).visible(!tiers.isEmpty());
			List<Option> chips = new ArrayList<>();
			String current = null;
			for (StoreCatalogPacket.Tier tier : tiers) {
				chips.add(new Option(String.valueOf(tier.quantity()), class_2561.method_43469("store.purchase.chip", tier.quantity(), StoreFormat.off(tier.discount()))));
				// Tiers are ascending, so this ends on the highest tier reached. It stays null
				// below the smallest tier.
				if (quantity >= tier.quantity()) {
					current = String.valueOf(tier.quantity());
				}
			}
			OptionGroup bulk = ui.find("p-bulk", OptionGroup.class);
			bulk.options(chips);
			bulk.value(current);
			// The tooltip captures this refresh's tier list and is replaced on the next refresh.
			bulk.tooltip(() -> {
				String hovered = bulk.hoveredOption();
				for (StoreCatalogPacket.Tier tier : tiers) {
					if (String.valueOf(tier.quantity()).equals(hovered)) {
						return List.of(class_2561.method_43469(tier.quantity() >= option.maxQuantity()
								? "store.purchase.chip_tip_max" : "store.purchase.chip_tip", tier.quantity(), StoreFormat.off(tier.discount())));
					}
				}
				return List.of();
			});
		} else if (done) {
			facts.add(StoreUi.Line.of("store.purchase.bought", class_2561.method_43470(quantity > 1 ? quantity + "x" : "1x").method_54663(0xFFFFFF)));
			if (keys) {
				facts.add(StoreUi.Line.of(egg ? "store.pane.eggs_held" : "store.pane.keys_held", class_2561.method_43470(StoreFormat.full(held))));
			}
			if (option.category().equals("RANKS")) {
				facts.add(StoreUi.Line.of("store.pane.rank", RanksPage.rankName(option)));
			}
		} else if (option.category().equals("RANKS")) {
			// The rank being upgraded from, then what the new rank grants.
			StoreCatalogPacket.Option current = currentRank();
			facts.add(StoreUi.Line.of("store.purchase.from",
					current == null ? class_2561.method_43471("store.home.no_rank") : RanksPage.rankName(current)));
			for (StoreCatalogPacket.Reward reward : option.rewards()) {
				facts.add(new StoreUi.Line(reward.name(),
						reward.money() ? StoreFormat.money(reward.amount(), 0xFFFFFF)
								: class_2561.method_43470(StoreFormat.amount(reward.amount())),
						reward.icon()));
			}
		} else if (option.category().equals("BUNDLES")) {
			// Each piece, marked whether it is new or will arrive as a voucher because it is owned.
			for (StoreCatalogPacket.Piece piece : option.pieces()) {
				facts.add(new StoreUi.Line(StoreFormat.piece(option.name(), piece.name()),
						class_2561.method_43471(piece.owned() ? "store.bundles.voucher" : "store.bundles.piece_new")
								.method_54663(piece.owned() ? 0xFFD84A : 0x55FF55)));
			}
		}

		// The lore shows as one paragraph, only for single, unbought options outside ranks and bundles.
		boolean lore = !stacking && !done && !option.category().equals("RANKS") && !option.category().equals("BUNDLES");
		// Non-blank lore lines are joined into one line with single spaces. The label gets the
		// text even when hidden.
		class_5250 paragraph = class_2561.method_43473();
		for (class_2561 line : option.lore()) {
			if (line.getString().isBlank()) {
				continue;
			}
			if (!paragraph.getString().isEmpty()) {
				paragraph.method_27693(" ");
			}
			paragraph.method_10852(line);
		}
		Label loreLabel = ui.find("p-lore", Label.class);
		loreLabel.visible(lore && !paragraph.getString().isEmpty());
		loreLabel.text(paragraph);

		// A booster states how much time this purchase adds.
		if (option.category().equals("SERVER_BOOSTERS") && option.minutes() > 0 && !done) {
			facts.add(StoreUi.Line.of("store.purchase.adds",
					class_2561.method_43470(StoreFormat.span(option.minutes() * 60L * quantity)).method_54663(0x55FF55)));
		}

		ui.find("p-facts", Widget.class).visible(!facts.isEmpty());
		StoreUi.lines(ui, "p-fact", 11, facts);

		// -- money: price, balance, and what the purchase leaves ---------------------------------
		List<StoreUi.Line> money = new ArrayList<>();
		// Not enough bits for this quantity; never true once bought.
		boolean useless = !done && balance < total;
		if (done) {
			money.add(StoreUi.Line.of("store.purchase.paid", StoreFormat.bits(bought.paid(), 0xFFFFFF)));
			money.add(StoreUi.Line.of("store.purchase.balance", StoreFormat.bits(balance, 0xFFFFFF)));
		} else {
			money.add(StoreUi.Line.of("store.purchase.price", StoreFormat.price(full(), total, 0xFFFFFF)));
			money.add(StoreUi.Line.of("store.purchase.balance", StoreFormat.bits(balance, 0xFFFFFF)));
			// Before buying, the third line is either the shortfall in red or the balance left
			// afterwards.
			money.add(useless
					? StoreUi.Line.of("store.purchase.short", StoreFormat.bits(total - balance, 0xFF5555))
					: StoreUi.Line.of("store.purchase.after", StoreFormat.bits(balance - total, 0xFFFFFF)));
		}
		StoreUi.lines(ui, "p-money", 3, money);

		// -- buttons ----------------------------------------------------------------------------
		Button cancel = ui.find("p-cancel", Button.class);
		cancel.label(class_2561.method_43471(done ? "store.button.close" : "menukit.cancel"));

		// Shown only while the player is short of bits.
		Button bits = ui.find("p-bits", Button.class);
		bits.visible(useless);
		bits.tooltip(class_2561.method_43471("store.purchase.bits_tip"));

		// After a buy, only keys and eggs keep the confirm button - it then opens the crate.
		Button confirm = ui.find("p-confirm", Button.class);
		confirm.visible(!done || keys);
		confirm.label(class_2561.method_43471(done ? egg ? "store.button.hatch" : "store.button.open" : "store.button.confirm"));
		StoreUi.spinSound(confirm, done);
		confirm.colour(useless ? "gray" : "green");
		confirm.enabled(!useless);
		class_2561 buying = class_2561.method_43469("store.purchase.confirm_tip", quantity > 1 ? class_2561.method_43470(quantity + "x ").method_10852(name) : name, StoreFormat.bits(total, 0xFFFFFF));
		// Tooltip precedence: shortfall first, then the last buy error, then nothing on the
		// receipt, else the summary of what is bought.
		confirm.tooltip(useless ? class_2561.method_43471("store.purchase.short_tip").method_54663(0xFF5555) : problem != null ? problem : done ? null : buying);

		// -- footer wells: one per visible button ------------------------------------------------
		ui.find("p-footer", Stack.class).paint = Painters.parse(
				useless ? "footer(8,70,129,70,250,70)" : confirm.visible ? "footer(8,70,250,70)" : "footer(8,70)", ui.theme());

	}

	/** The title's wording when this purchase upgrades the player from their current rank. */
	private class_2561 upgradeName() {
		StoreCatalogPacket.Option current = currentRank();
		if (current == null) {
			return StoreFormat.name(option.name());
		}
		return class_2561.method_43469("store.purchase.upgrade", RanksPage.rankName(current), RanksPage.rankName(option));
	}

	/**
	 * The first rank flagged current. Null when none is, or when there is no catalogue.
	 */
	private static StoreCatalogPacket.Option currentRank() {
		for (StoreCatalogPacket.Option rank : RanksPage.ranks()) {
			if (rank.current()) {
				return rank;
			}
		}
		return null;
	}

	private void confirm() {
		Button confirm = ui.find("p-confirm", Button.class);
		// Once bought, confirm only stays visible for keys and eggs, so this branch opens their
		// crate.
		if (bought != null) {
			// Already bought: open the crate the key was for.
			screen.popups().close(popup);
			screen.open(option.crate(), null);
			return;
		}
		// The total is recomputed at click time and sent with the quantity.
		double total = total(StoreCache.catalog(), option, quantity);
		StoreNet.action(confirm, "BUY", option.id(), "", quantity, total, result -> {
			if (result.ok()) {
				bought = result;
				problem = null;
				// Refresh the store and crates behind the dialog, and the store once more a second later.
				StoreNet.request("store", "", true);
				StoreNet.request("crates", "", true);
				// When this runs, the refresh is skipped if client.field_1724 is null.
				Scheduler.schedule(20, client -> {
					if (client.field_1724 != null) {
						StoreNet.request("store", "", true);
					}
				});
			} else {
				// Kept so refresh() shows it as the confirm tooltip until the quantity changes or a buy succeeds.
				problem = result.message();
				// The catalogue changed under the dialog; fetch it again.
				if (result.code().equals("STALE")) {
					StoreNet.request("store", "", true);
				}
				screen.status(result.message(), false);
			}
			// Runs on both outcomes, turning the dialog into the receipt or showing the error.
			refresh();
		});
	}

}
