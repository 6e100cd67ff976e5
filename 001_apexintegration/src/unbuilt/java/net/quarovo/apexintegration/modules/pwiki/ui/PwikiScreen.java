/*
 * Drives a species wiki screen whose content comes from a set of section pages keyed by name.
 * Static session memory (last species id, last species section, browse and moves settings)
 * outlives each instance, so the factory methods can reopen where the user left off until forget()
 * clears it. The constructor registers the pages, hooks the wiki and profile nets, and enters a
 * section through go(). show() switches species, resets form, skin and shiny, and delays the
 * server request so that askIfDue() sends it later. frame() refreshes the nav counts, the
 * breadcrumb and the two side cards from the current state.
 */
package net.quarovo.apexintegration.modules.pwiki.ui;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticScreen;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.popup.OptionsPopover;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Nav;
import net.quarovo.apexintegration.modules.menukit.widgets.Table;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.categories.ClientMenuOptions;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileClient;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.pwiki.PwikiCache;
import net.quarovo.apexintegration.modules.pwiki.PwikiDex;
import net.quarovo.apexintegration.modules.pwiki.PwikiNet;
import net.quarovo.apexintegration.modules.pwiki.ui.pages.BrowsePage;
import net.quarovo.apexintegration.modules.pwiki.ui.pages.DropsPage;
import net.quarovo.apexintegration.modules.pwiki.ui.pages.EvolutionPage;
import net.quarovo.apexintegration.modules.pwiki.ui.pages.MovesPage;
import net.quarovo.apexintegration.modules.pwiki.ui.pages.OverviewPage;
import net.quarovo.apexintegration.modules.pwiki.ui.pages.SpawnsPage;
import net.quarovo.apexintegration.packets.profile.ProfileLevelsPacket;
import net.quarovo.apexintegration.packets.pwiki.PwikiSpeciesPacket;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class PwikiScreen extends MenuScreen {
	/** Sections that show a single species; browse is not one of them. */
	public static final List<String> SECTIONS = List.of("overview", "spawns", "evolution", "moves", "drops");

	/**
	 * Mutable holder shared by every instance through browseMemory(); browse(altForms) sets anchor
	 * back to 0 when the alt-forms flag flips, and forget() replaces the whole object.
	 */
	public static final class BrowseMemory {
		public String type = "all";
		public boolean legendary, altForms, rideable, exotic;
		public String paneSpecies = "", form = "", skin = "";
		public boolean shiny;
		public String search = "";
		public String selected;
		public int anchor;
	}

	/**
	 * Handed out through movesMemory() and replaced wholesale by forget(); sort starts null.
	 */
	public static final class MovesMemory {
		public String pool = "level";
		public String type = "all";
		public String filter = "";
		public String sort;
		public Table.Direction direction = Table.Direction.ASC;
	}

	/**
	 * Added to the method_658 clock reading in show(); each further show() pushes the time out
	 * again, so stepping quickly through species skips the request for the ones passed over.
	 */
	private static final long ASK_DELAY_MS = 150L;

	/**
	 * Resource identifier string rather than a Species, resolved again through PwikiDex.byId on
	 * each use; null until a species has been shown.
	 */
	private static String lastSpecies;

	/**
	 * Only ever set by go() to a member of SECTIONS, so reopen() never lands on browse through
	 * this field.
	 */
	private static String lastSection = "overview";

	/** Session memory, reset by forget(). */
	private static BrowseMemory browse = new BrowseMemory();
	private static MovesMemory moves = new MovesMemory();

	/**
	 * Insertion order is kept, so the speciesChanged, formChanged and resetModel loops visit pages
	 * in the order the constructor registers them.
	 */
	private final Map<String, PwikiPage> pages = new LinkedHashMap<>();

	private final PwikiPane pane = new PwikiPane(this);

	/** Null when nothing has been viewed yet. */
	private Species species;
	/**
	 * Always one of the keys of pages, because it is only assigned in go() from a page's id.
	 */
	private String section;
	/** Tracked by name, re-resolved against the species. */
	private String formName;
	/**
	 * Empty means no skin is chosen.
	 */
	private String skinKey = "";
	private boolean shiny;

	/**
	 * Zero means no delayed request is pending; otherwise the clock time after which askIfDue()
	 * may send it. While it is nonzero, ask() does nothing and load() can report LOADING.
	 */
	private long askAt;
	/**
	 * Holds a status the current page refused; a newer refused status overwrites it.
	 */
	private class_2561 pendingStatus;
	private boolean pendingOk;

	private PwikiScreen(@Nullable Species species, String formName, String section) {
		super(class_2561.method_43471("pwiki.title"), "pwiki/main");
		this.species = species;
		// Stores the name of the form PwikiDex actually resolved, not the raw argument.
		this.formName = species == null ? "" : PwikiDex.form(species, formName).getName();
		// Only a real species is recorded, so opening browse without history leaves lastSpecies
		// null.
		if (species != null) lastSpecies = speciesId();

		pages.put("overview", new OverviewPage(this));
		pages.put("spawns", new SpawnsPage(this));
		pages.put("evolution", new EvolutionPage(this));
		pages.put("moves", new MovesPage(this));
		pages.put("drops", new DropsPage(this));
		pages.put("browse", new BrowsePage(this));

		watch(PwikiCache::version);
		net(PwikiNet.net());
		// Routes server messages through status(), so either the current page or the pending slot
		// receives each one.
		PwikiNet.net().onMessage(this::status);
		net(ProfileNet.net());

		// Runs last because go() looks up pages; section is still null here, so go() sees no
		// repeat and does not call again().
		go(section);
	}

	/** Opens on the given section, or on overview if it isn't one. */
	public static PwikiScreen species(Species species, String formName, String section) {
		// Any name outside SECTIONS, browse included, becomes overview.
		return new PwikiScreen(species, formName, SECTIONS.contains(section) ? section : "overview");
	}

	/** Switching the alt-forms filter resets the browse position. */
	public static PwikiScreen browse(boolean altForms) {
		// The anchor is reset only on an actual change, so reopening with the same flag keeps the
		// scroll position.
		if (browse.altForms != altForms) {
			browse.altForms = altForms;
			browse.anchor = 0;
		}
		// The screen opens on browse but still holds the last species; an id that no longer
		// resolves gives null.
		Species last = lastSpecies == null ? null : PwikiDex.byId(lastSpecies);

		return new PwikiScreen(last, "", "browse");
	}

	/** Reopens on whatever was last viewed, or on browse if nothing was. */
	public static PwikiScreen reopen() {
		Species last = lastSpecies == null ? null : PwikiDex.byId(lastSpecies);

		// With no resolvable last species this falls back to browse, since the species sections
		// need one.
		return new PwikiScreen(last, "", last == null ? "browse" : lastSection);
	}

	/** Clears all remembered state. */
	public static void forget() {
		lastSpecies = null;
		lastSection = "overview";
		browse = new BrowseMemory();
		moves = new MovesMemory();
	}

	public static BrowseMemory browseMemory() {
		return browse;
	}

	public static MovesMemory movesMemory() {
		return moves;
	}

	@Nullable
	public static Species lastViewed() {
		return lastSpecies == null ? null : PwikiDex.byId(lastSpecies);
	}

	public PwikiPane pane() {
		return pane;
	}

	@Nullable
	public Species species() {
		return species;
	}

	public String speciesId() {
		// Throws NullPointerException when no species is set; every caller here checks species
		// first or runs only after show().
		return species.getResourceIdentifier().toString();
	}

	public String section() {
		return section;
	}

	public FormData form() {
		// Resolved again on each call from formName, so it follows species and form changes.
		return PwikiDex.form(species, formName);
	}

	@Nullable
	public PwikiDex.Skin skin() {
		// No scan is made when no skin is chosen or no species is set.
		if (skinKey.isEmpty() || species == null) return null;

		// Scans only the current form's skins, so a key this form doesn't offer yields null.
		for (PwikiDex.Skin skin : PwikiDex.skins(species, form()))
			if (skin.key().equals(skinKey)) return skin;

		return null;
	}

	public boolean shinyChosen() {
		return shiny;
	}

	/** Shiny applies only when no skin is chosen or the skin has shiny art. */
	public boolean shiny() {
		PwikiDex.Skin skin = skin();

		// A chosen shiny with a skin lacking shiny art returns false here while shinyChosen()
		// stays true, so the toggle keeps its state.
		return shiny && (skin == null || skin.shinyArt());
	}

	@Nullable
	public PwikiSpeciesPacket data() {
		// Null until the cache holds a packet for this species.
		return species == null ? null : PwikiCache.get(speciesId());
	}

	@Nullable
	public PwikiSpeciesPacket.Form formData() {
		return formData(form());
	}

	/** Falls back to the first form when the server has no row for this one. */
	@Nullable
	public PwikiSpeciesPacket.Form formData(FormData form) {
		PwikiSpeciesPacket data = data();
		if (data == null) return null;

		// Matching ignores case, so form "Alola" matches a row named "alola".
		for (PwikiSpeciesPacket.Form each : data.forms())
			if (each.name().equalsIgnoreCase(form.getName())) return each;

		// Returns null only when data is missing or the packet has no form rows.
		return data.forms().isEmpty() ? null : data.forms().getFirst();
	}

	public LoadState load() {
		if (species == null) return LoadState.IDLE;
		// While a delayed ask is pending and nothing is cached, this reports LOADING even though
		// no request has gone out yet.
		return askAt > 0 && PwikiCache.get(speciesId()) == null
			? LoadState.LOADING : PwikiNet.state(speciesId());
	}

	/** Not sent while browsing or while a delayed ask is pending. */
	public void ask(boolean retry) {
		if (species == null || askAt > 0 || section.equals("browse")) return;

		PwikiNet.request(speciesId(), retry);
	}

	public void askIfDue() {
		// Returns early when nothing is pending or the clock hasn't reached askAt.
		if (askAt == 0 || class_156.method_658() < askAt) return;

		// Must be cleared first, because ask() refuses while askAt is nonzero.
		askAt = 0;
		ask(true);
	}

	/** Switches to a section; choosing the current one again calls the page's again(). */
	public void go(String next) {
		// Unknown ids fall back to overview.
		PwikiPage page = pages.getOrDefault(next, pages.get("overview"));
		// Compared before section is overwritten; clicking moves while already on moves sets same
		// to true.
		boolean same = page.id.equals(section);

		section = page.id;
		// Browse is not recorded, so reopen() returns to the last species section.
		if (SECTIONS.contains(section)) lastSection = section;

		showPage(page);
		if (same) page.again();

		frame();
	}

	public void show(Species next, String nextSection) {
		// Reference comparison: the same species keeps its form, skin and shiny, and only the
		// section changes.
		if (next != species) {
			species = next;
			formName = next.getStandardForm().getName();
			skinKey = "";
			shiny = false;
			// Delays the request by ASK_DELAY_MS and makes load() report LOADING in the meantime.
			askAt = class_156.method_658() + ASK_DELAY_MS;

			for (PwikiPage page : pages.values()) {
				page.speciesChanged();
				page.resetModel();
			}
		}

		// Recorded on every call, including when the species is unchanged.
		lastSpecies = speciesId();
		go(nextSection);
	}

	public void form(String name) {
		FormData form = PwikiDex.form(species, name);

		formName = form.getName();
		// Drop the chosen skin if the new form doesn't offer it.
		if (!skinKey.isEmpty()) {
			// The skin survives only if the new form offers the same key.
			boolean kept = PwikiDex.skins(species, form).stream().anyMatch(skin -> skin.key().equals(skinKey));
			if (!kept) skinKey = "";
		}

		// Every page is notified, not only the current one, so hidden pages are already reset when
		// they are next shown.
		for (PwikiPage page : pages.values()) {
			page.formChanged();
			page.resetModel();
		}

		redraw();
	}

	public void skin(String key) {
		// The key is not checked here; skin() returns null when the form doesn't offer it.
		skinKey = key;

		redraw();
	}

	public void shiny(boolean on) {
		shiny = on;

		redraw();
	}

	/** Redraws the current page and the frame around it. */
	public void redraw() {
		pages.get(section).redraw();
		frame();
	}

	public void status(class_2561 text, boolean ok) {
		// A true return means the page took the message.
		if (pages.get(section).status(text, ok)) return;

		// Kept until showPendingStatus() when the current page doesn't take it.
		this.pendingStatus = text;
		this.pendingOk = ok;
	}

	public void showPendingStatus() {
		if (pendingStatus == null) return;

		class_2561 text = pendingStatus;
		pendingStatus = null;

		// Re-enters status() so the page now showing gets the message; if it refuses again, the
		// message goes back into the pending slot.
		status(text, pendingOk);
	}

	/** Opens the exotic preview on the chosen skin, the form's first skin, or all skins. */
	public void openExotics(boolean chosenOnly) {
		if (!ExoticPreviewClient.isAvailable()) return;

		// Browse, or having no species, means there is no skin to focus on.
		boolean onBrowse = section.equals("browse") || species == null;
		PwikiDex.Skin target = onBrowse ? null : skin();
		// With chosenOnly and no chosen skin nothing opens; without chosenOnly on browse, the
		// all-skins screen opens.
		if (target == null && !chosenOnly && !onBrowse)
			target = PwikiDex.skins(species, form()).stream().findFirst().orElse(null);

		class_310 minecraft = class_310.method_1551();

		if (target == null) {
			if (!chosenOnly) minecraft.method_1507(ExoticScreen.allSkins(this));
			return;
		}

		// The form name is lowercased with Locale.ROOT, so the result doesn't depend on the user's
		// locale.
		minecraft.method_1507(ExoticScreen.focused(new ExoticScreen.Focus(
			target.category().id,
			target.variantId(),
			speciesId(),
			form().getName().toLowerCase(Locale.ROOT),
			shiny()
		), this));
	}

	/** Info lines sent by the server while browsing alt forms; null elsewhere. */
	@Nullable
	private List<class_2561> mega() {
		// Only browse with the alt-forms filter on can show these lines.
		if (!section.equals("browse") || !browse.altForms) return null;
		var levels = ProfileCache.get(ProfileCache.SELF, "levels", ProfileLevelsPacket.class);
		// Asks for the levels when they are missing, so the info tooltip shows the help until they
		// arrive.
		if (levels == null && ProfileClient.isAvailable())
			ProfileNet.request(ProfileCache.SELF, "levels", "", false);

		@SuppressWarnings("unchecked")
		List<class_2561> sent = levels == null ? null : (List<class_2561>) levels.info().get("pwiki:mega");

		return sent == null || sent.isEmpty() ? null : sent;
	}

	/** With mega info present a click sends the mega action; otherwise it shows the help. */
	@Override
	protected void onInfo() {
		// The mega action is offered only when mega() returns lines.
		if (mega() != null) ProfileNet.action(null, "WIKI", ProfileCache.SELF, "mega", "");
		else status(class_2561.method_43471("pwiki.help"), true);
	}

	@Override
	protected void onSettings() {
		ClientMenuOptions clientMenus = UserOptions.getClientMenus();

		OptionsPopover.open(this,
			class_2561.method_43471("pwiki.options.title"),
			List.of(
				new OptionsPopover.Row(
					class_2561.method_43471("menukit.options.classic"),
					class_2561.method_43471("text.autoconfig.apexintegration.option.pwikiUseClassicMenus.@Tooltip"),
					clientMenus::pwikiUseClassicMenus,
					on -> {
						clientMenus.setPwikiUseClassicMenus(on);
						// Saves before the hint is shown, so the setting persists even if the hint
						// isn't acted on.
						UserOptions.save(true);
						if (on) classicHint();
					}
				)
			));
	}

	@Override
	protected void onShown() {
		// Ignored while browsing or while a delayed ask is pending.
		ask(true);
	}

	@Override
	protected void bind(Ui ui) {
		// The supplier runs each time the tooltip shows, so it switches between mega lines and
		// help as state changes.
		ui.find("info", IconButton.class).tooltip((Supplier<List<class_2561>>) () -> Objects.requireNonNullElseGet(mega(), () -> infoLines(false, class_2561.method_43471("pwiki.help"))));

		ui.find("nav", Nav.class).onSelect(id -> {
			if (id.equals("exotics")) {
				// Exotics opens another screen rather than a section, so the nav is set back to
				// the current section.
				ui.find("nav", Nav.class).current(section);

				openExotics(false);
			} else if (SECTIONS.contains(id) && section.equals("browse")) {
				// A species section needs a pick; without one the nav stays on browse.
				Species picked = ((BrowsePage) pages.get("browse")).selected();
				// Without a pick, the nav is reset so it doesn't highlight a section that didn't
				// open.
				if (picked != null) show(picked, id);
				else ui.find("nav", Nav.class).current(section);
			} else go(id);
		});

		// On browse the sides open the last viewed or a random species; otherwise previous and next.
		ui.find("side-a", ClickArea.class).onClick(click -> {
			Species target = section.equals("browse") ? lastViewed() : PwikiDex.step(species, -1);

			// From browse this opens on lastSection; otherwise the current section is kept.
			if (target != null) show(target, section.equals("browse") ? lastSection : section);
		});
		ui.find("side-b", ClickArea.class).onClick(click -> {
			Species target = section.equals("browse") ? PwikiDex.random() : PwikiDex.step(species, 1);

			// A random species from browse always opens on overview.
			if (target != null) show(target, section.equals("browse") ? "overview" : section);
		});

		// Draws the initial state once the widgets are bound.
		frame();
	}

	@Override
	protected void onDataChanged() {
		frame();
	}

	public void frame() {
		Ui ui = ui();
		// The widgets may not be bound yet.
		if (ui == null) return;

		Nav nav = ui.find("nav", Nav.class);
		nav.current(section);
		nav.rowEnabled("exotics", ExoticPreviewClient.isAvailable(), class_2561.method_43471("pwiki.exotics.unavailable"));
		boolean onBrowse = section.equals("browse") || species == null;
		PwikiSpeciesPacket.Form server = onBrowse ? null : formData();
		// Counts the spawn rows whose formName matches the current form, ignoring case; the count
		// is 0 on browse or before data arrives.
		nav.count("spawns", !onBrowse && data() != null
			? (int) data().spawns().stream()
			.filter(variant -> variant.formName().equalsIgnoreCase(formName))
			.count()
			: 0);
		nav.count("moves", server == null ? 0 : MovesPage.total(form(), server));

		Label crumb = ui.find("crumb", Label.class);
		if (onBrowse) {
			// Shows the generation of the browse page's current view in roman numerals.
			crumb.text(class_2561.method_43469("pwiki.crumb.browse",
				class_2561.method_43469("pwiki.browse.gen", PwikiDex.roman(((BrowsePage) pages.get("browse")).pageGen()))));
		} else {
			crumb.text(class_2561.method_43469("pwiki.crumb.species", PwikiDex.dex(species), species.getTranslatedName(),
				class_2561.method_43471("pwiki.nav." + section)));
		}

		// On browse the sides show the last viewed and random cards; otherwise previous and next.
		if (onBrowse) {
			Species last = lastViewed();
			side(ui, "side-a", last, class_2561.method_43471("pwiki.side.last"), false, false);
			side(ui, "side-b", null, class_2561.method_43471("pwiki.side.random"), false, false);
		} else {
			// The previous card gets the left arrow and the next card the right arrow.
			side(ui, "side-a", PwikiDex.step(species, -1), class_2561.method_43471("pwiki.side.previous"), true, false);
			side(ui, "side-b", PwikiDex.step(species, 1), class_2561.method_43471("pwiki.side.next"), false, true);
		}
	}

	/** Fills one side card with a species, the random ball, or hides it. */
	private static void side(Ui ui, String card, @Nullable Species shown, class_2561 caption, boolean left, boolean right) {
		// A random card appears only as side-b with no species and no arrows; with no last species
		// on browse, side-a ends up empty.
		boolean random = shown == null && !left && !right && card.equals("side-b");
		boolean empty = shown == null && !random;

		// An empty card is faded to zero alpha and disabled, not removed, so the layout stays
		// fixed.
		ui.find(card, ClickArea.class).alpha(empty ? 0f : 1f).enabled(!empty);
		ui.find(card + "-caption", Label.class).text(caption).visible(!empty);
		ui.find(card + "-left", Icon.class).visible(left && !empty);
		ui.find(card + "-right", Icon.class).visible(right && !empty);

		ui.find(card + "-ball", Icon.class).visible(random);
		ui.find(card + "-hint", Label.class).text(class_2561.method_43471("pwiki.side.random.line")).visible(random);
		PokemonPreview model = ui.find(card + "-model", PokemonPreview.class);
		model.visible(shown != null);
		ui.find(card + "-dex", Label.class).visible(shown != null);
		ui.find(card + "-name", Label.class).visible(shown != null);
		ui.find(card + "-type1", Icon.class).visible(shown != null);
		ui.find(card + "-type2", Icon.class).visible(shown != null);
		// Everything species-specific has already been hidden above.
		if (shown == null) return;

		// Side cards always show the standard form with non-shiny aspects, whatever form is chosen
		// on the main view.
		FormData form = shown.getStandardForm();
		model.pokemon(shown, PwikiStyle.aspects(form, false));
		ui.find(card + "-dex", Label.class).text(PwikiDex.dex(shown));
		ui.find(card + "-name", Label.class).text(shown.getTranslatedName());
		PwikiStyle.types(form, ui.find(card + "-type1", Icon.class), null, ui.find(card + "-type2", Icon.class), null);
	}
}
