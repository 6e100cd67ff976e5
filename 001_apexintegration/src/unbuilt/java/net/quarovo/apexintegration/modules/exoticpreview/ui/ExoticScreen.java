package net.quarovo.apexintegration.modules.exoticpreview.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticParty;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewSort;
import net.quarovo.apexintegration.modules.exoticpreview.ui.pages.AllSkinsPage;
import net.quarovo.apexintegration.modules.exoticpreview.ui.pages.LinePage;
import net.quarovo.apexintegration.modules.exoticpreview.ui.pages.MinePage;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.popup.OptionsPopover;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Nav;
import net.quarovo.apexintegration.modules.menukit.widgets.NavRow;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.categories.ClientMenuOptions;
import net.quarovo.apexintegration.modules.options.categories.ContainerMenuOptions;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileClient;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.pwiki.PwikiClient;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;
import net.quarovo.apexintegration.packets.ExoticEquipPacket;
import net.quarovo.apexintegration.packets.profile.ProfileLevelsPacket;

import org.jetbrains.annotations.Nullable;

/**
 * The Exotic Pok&#233;mon menu: one {@code exoticpreview/main} document with a sidebar nav and three pages that the
 * host swaps between.
 *
 * <ul>
 *   <li>{@link AllSkinsPage AllSkins} - every category.</li>
 *   <li>{@link LinePage Line} - one category, optionally focused on a species.</li>
 *   <li>{@link MinePage Mine} - opened on a party slot.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class ExoticScreen extends MenuScreen {

	/**
	 * Category nav rows use the ids "line-<categoryId>", for example "line-foo" for category
	 * "foo". lineRows() removes rows by this prefix, and the select handler strips it. Fixed rows
	 * such as "all" and "mine" must not start with it.
	 */
	private static final String LINE_ROW = "line-";

	/// Remembered across opens, but not across restarts.
	private static ExoticPreviewSort sessionSort;

	/// Where a view is opened: a category and, optionally, a variant, species, form and shininess.
	public record Focus(String categoryId, String variantId, String speciesId, String formName, boolean shiny) { }

	private final AllSkinsPage all = new AllSkinsPage(this);
	/// One category, or one focused species.
	private final LinePage line = new LinePage(this);
	private final MinePage mine = new MinePage(this);
	/// Where closing returns to, or null when the screen was opened directly (which closes instead).
	@Nullable
	private final class_437 back;
	/// The page currently shown, so a re-selected nav row can {@linkplain ExoticPage#again() refresh} it.
	private ExoticPage current;
	/// A status posted before {@link #current} could show it; held and shown once the page is bound.
	private class_2561 pendingStatus;
	/**
	 * This flag is paired with pendingStatus and is read only while a status is held.
	 */
	private boolean pendingOk;

	private ExoticScreen(@Nullable class_437 back) {
		super(class_2561.method_43471("exoticpreview.title"), "exoticpreview/main");
		this.back = back;
		watch(ExoticCatalog::version);
		watch(ExoticParty::version);
	}

	/// Opens the screen on the All Skins page.
	public static ExoticScreen allSkins(@Nullable class_437 back) {
		ExoticScreen screen = new ExoticScreen(back);
		// frame() returns early while the document is not bound yet. bind() calls it again.
		screen.go(screen.all);
		return screen;
	}

	/// Opens the screen focused on one category view; an unknown category falls back to All Skins.
	public static ExoticScreen focused(Focus focus, @Nullable class_437 back) {
		ExoticScreen screen = new ExoticScreen(back);
		// The category is checked before the line page is focused, so the line page is never
		// opened on an unknown category.
		if (ExoticCatalog.category(focus.categoryId()).isEmpty()) {
			screen.go(screen.all);
			return screen;
		}
		screen.line.focus(focus);
		screen.go(screen.line);
		return screen;
	}

	/// Opens the Mine page on one slot, or All Skins when skins are not available.
	public static ExoticScreen myPokemon(int slot) {
		// The slot is ignored when skins are unavailable.
		if (!ExoticPreviewClient.skinsAvailable()) {
			return allSkins(null);
		}
		ExoticScreen screen = new ExoticScreen(null);
		screen.mine.slot(slot);
		screen.go(screen.mine);
		return screen;
	}

	/// Drop the remembered sort, so the next open lands on the default.
	public static void forget() {
		sessionSort = null;
	}

	public ExoticPreviewSort sort() {
		return sessionSort != null ? sessionSort : ExoticPreviewSort.RELEASE;
	}

	public void sort(ExoticPreviewSort sort) {
		// The sort is static, so it applies to every ExoticScreen until forget() is called.
		sessionSort = sort;
		// The category rows are rebuilt in the new order. frame() then re-marks the current row
		// among the new rows.
		lineRows(ui());
		frame();
		// The All Skins page lists the categories in sort order, so redraw it when it is shown.
		if (current == all) {
			current.redraw();
		}
	}

	public List<ExoticCatalog.Category> sortedCategories() {
		// The catalog list is copied so that sorting never reorders it.
		List<ExoticCatalog.Category> sorted = new ArrayList<>(ExoticCatalog.categories());
		sorted.sort(sort().comparator);
		return sorted;
	}

	/// Show a page, then update the nav and crumb.
	private void go(ExoticPage page) {
		// This must be read before current is reassigned.
		boolean same = page == current;
		current = page;
		showPage(page);
		if (same) {
			// Re-selecting the current page runs its again() hook.
			page.again();
		}
		frame();
	}

	/// Open a category's line page.
	public void openLine(String categoryId) {
		line.show(categoryId);
		go(line);
	}

	/// Open a category's line page focused on one species.
	public void openLine(String categoryId, String speciesId) {
		// Empty variant and form, with shiny off, mean no variant, form or shine is chosen.
		line.focus(new Focus(categoryId, "", speciesId, "", false));
		go(line);
	}

	/**
	 * Show {@code text} in the current page's status widget; when the page cannot show it yet, the status is held
	 * and shown on the page's first bind ({@link #showPendingStatus()}).
	 */
	public void status(class_2561 text, boolean ok) {
		// Only the latest held status survives: a newer one overwrites an older one that was never
		// shown.
		if (current != null && current.status(text, ok)) {
			return;
		}
		pendingStatus = text;
		pendingOk = ok;
	}

	/// Shows the status held by {@link #status}, now that the current page is bound.
	void showPendingStatus() {
		if (pendingStatus == null) {
			return;
		}
		class_2561 text = pendingStatus;
		// The held status is cleared before calling status(). If the page still cannot show it,
		// status() stores it again rather than losing it.
		pendingStatus = null;
		status(text, pendingOk);
	}

	/// The info tooltip: the server-sent {@code exotics} lines when there are any, otherwise the local help lines.
	private List<class_2561> help() {
		ProfileLevelsPacket levels = ProfileCache.get(ProfileCache.SELF, "levels", ProfileLevelsPacket.class);
		// No levels are cached yet, so they are requested. Until they arrive, the local help lines
		// are used.
		if (levels == null && ProfileClient.isAvailable()) {
			ProfileNet.request(ProfileCache.SELF, "levels", "", false);
		}
		List<class_2561> sent = levels == null ? null : levels.info().get("exotics");
		if (sent != null && !sent.isEmpty()) {
			return sent;
		}
		return infoLines(true,
			class_2561.method_43471("exoticpreview.help.unlock"),
			class_2561.method_43471("exoticpreview.help.equip"),
			class_2561.method_43471("exoticpreview.help.trade"));
	}

	@Override
	protected void onInfo() {
		if (!ExoticPreviewClient.skinsAvailable()) {
			return;
		}
		// Without the packet channel, show the help as a status instead.
		if (!ExoticEquipPacket.canSend()) {
			status(class_2561.method_43471("exoticpreview.help"), true);
			return;
		}
		// Ask the server to open the wiki and close this screen.
		new ExoticEquipPacket("wiki", 0, "", "").send();
		class_310.method_1551().method_1507(null);
	}

	@Override
	protected void onSettings() {
		ClientMenuOptions clientMenus = UserOptions.getClientMenus();
		ContainerMenuOptions containerMenus = UserOptions.getContainerMenus();
		List<OptionsPopover.Row> rows = new ArrayList<>(List.of(
			new OptionsPopover.Row(
				class_2561.method_43471("exoticpreview.options.live"),
				class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewLiveModels.@Tooltip"),
				clientMenus::exoticPreviewLiveModels,
				on -> {
					clientMenus.setExoticPreviewLiveModels(on);
					UserOptions.save(true);
					// Only the live-models toggle redraws the current page.
					if (current != null) {
						current.redraw();
					}
				}
			),
			new OptionsPopover.Row(
				class_2561.method_43471("exoticpreview.options.animate"),
				class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewAnimateSprites.@Tooltip"),
				containerMenus::exoticPreviewAnimateSprites,
				on -> {
					containerMenus.setExoticPreviewAnimateSprites(on);
					UserOptions.save(true);
				}
			),
			new OptionsPopover.Row(
				class_2561.method_43471("exoticpreview.options.tooltips"),
				class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewTooltipModels.@Tooltip"),
				containerMenus::exoticPreviewTooltipModels,
				on -> {
					containerMenus.setExoticPreviewTooltipModels(on);
					UserOptions.save(true);
				}
			)
		));
		// The classic-menu toggle is only offered when skins are available.
		if (ExoticPreviewClient.skinsAvailable()) {
			rows.add(
				new OptionsPopover.Row(
					class_2561.method_43471("exoticpreview.options.classic"),
					class_2561.method_43471("text.autoconfig.apexintegration.option.exoticsUseClassicMenus.@Tooltip"),
					clientMenus::exoticsUseClassicMenus,
					on -> {
						clientMenus.setExoticsUseClassicMenus(on);
						UserOptions.save(true);
						if (on) {
							classicHint();
						}
					}
				)
			);
		}
		OptionsPopover.open(this, class_2561.method_43471("exoticpreview.options.title"), rows);
	}

	@Override
	public void method_25419() {
		// With a parent, closing returns to it instead of the default close.
		if (back != null) {
			class_310.method_1551().method_1507(back);
			return;
		}
		super.method_25419();
	}

	@Override
	protected void bind(Ui ui) {
		// The tooltip takes a supplier, so help() is evaluated when the tooltip is built. This
		// lets server lines replace the local ones once they are cached.
		ui.find("info", IconButton.class).tooltip((Supplier<List<class_2561>>) this::help);
		// Close returns to the parent screen when there is one.
		if (back != null) {
			ui.find("close", IconButton.class).tooltip(class_2561.method_43471("exoticpreview.close.wiki"));
		}
		Nav nav = ui.find("nav", Nav.class);
		nav.onBack(
			() -> {
				// Back goes to the parent if there is one, otherwise to the wiki if it is
				// available, and otherwise does nothing.
				if (back != null) {
					method_25419();
				} else if (PwikiClient.isAvailable()) {
					class_310.method_1551().method_1507(PwikiScreen.reopen());
				}
			}
		);
		nav.onSelect(
			id -> {
				if (id.equals("all")) {
					go(all);
				} else if (id.equals("mine") && ExoticPreviewClient.skinsAvailable()) {
					go(mine);
				} else if (id.startsWith(LINE_ROW)) {
					openLine(id.substring(LINE_ROW.length()));
				}
			}
		);
		// The category rows come from the catalog, expanded from the exotic-line-row template.
		lineRows(ui);
		frame();
	}

	@Override
	protected void onDataChanged() {
		// Rows can only be rebuilt once the document is bound.
		if (ui() != null) {
			lineRows(ui());
		}
		// A line page whose category no longer exists falls back to All Skins.
		if (current == line && ExoticCatalog.category(line.categoryId()).isEmpty()) {
			status(class_2561.method_43471("exoticpreview.category_gone"), false);
			// go() already calls frame(), so this returns before the call below.
			go(all);
			return;
		}
		frame();
	}

	/// Rebuild the category rows: drop the old set, then expand one {@link NavRow} per category from the
	/// {@code exotic-line-row} template, in sort order. A hidden category gets a trailing glyph.
	private void lineRows(Ui ui) {
		Nav nav = ui.find("nav", Nav.class);
		// Only the category rows are dropped. Fixed rows such as "all", "mine" and "wiki" stay.
		nav.removeRows(id -> id.startsWith(LINE_ROW));
		for (ExoticCatalog.Category category : sortedCategories()) {
			NavRow row = ui.expand("exotic-line-row", Map.of("id", LINE_ROW + category.id));
			class_5250 name = ExoticStyle.name(category);
			// A hidden category is still listed; it only gets the trailing glyph.
			if (category.hidden()) {
				name.method_27693(" ").method_10852(MenuGlyphs.text("exotic-hidden"));
			}
			row.label(name).item(category.icon);
			nav.add(row);
			// The count is keyed by the same id as the row just added.
			nav.count(LINE_ROW + category.id, category.speciesCount());
		}
	}

	/// Update the selected nav row, the counts, the visibility of the wiki, mine and info controls, and the crumb.
	public void frame() {
		Ui ui = ui();
		if (ui == null || current == null) {
			return;
		}
		Nav nav = ui.find("nav", Nav.class);
		// On the line page the selected row belongs to that category; other pages select their own
		// id.
		nav.current(current == line ? LINE_ROW + line.categoryId() : current.id);
		nav.count("all", ExoticCatalog.categories().size());
		// The wiki row is shown under the same conditions in which the back handler has somewhere
		// to go.
		boolean wiki = back != null || PwikiClient.isAvailable();
		ui.find("wiki", NavRow.class).visible(wiki);
		ui.find("wiki-sep", Nav.Separator.class).visible(wiki);
		boolean skins = ExoticPreviewClient.skinsAvailable();
		ui.find("mine", NavRow.class).visible(skins);
		ui.find("info", IconButton.class).visible(skins);
		ui.find("crumb", Label.class).text(current.crumb());
	}
}
