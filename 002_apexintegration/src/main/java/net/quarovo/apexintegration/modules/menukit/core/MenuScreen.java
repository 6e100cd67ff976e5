package net.quarovo.apexintegration.modules.menukit.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.quarovo.apexintegration.modules.menukit.anim.Animator;
import net.quarovo.apexintegration.modules.menukit.dev.DevMode;
import net.quarovo.apexintegration.modules.menukit.dev.ErrorBanner;
import net.quarovo.apexintegration.modules.menukit.dev.FileWatcher;
import net.quarovo.apexintegration.modules.menukit.dev.Inspector;
import net.quarovo.apexintegration.modules.menukit.dev.ScaleToggle;
import net.quarovo.apexintegration.modules.menukit.dev.SizeCycler;
import net.quarovo.apexintegration.modules.menukit.popup.PopupLayer;
import net.quarovo.apexintegration.modules.menukit.xml.Conditions;
import net.quarovo.apexintegration.modules.menukit.xml.MenuFiles;
import net.quarovo.apexintegration.modules.menukit.xml.MenuXmlException;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.options.UserOptions;
import org.lwjgl.glfw.GLFW;

/**
 * Base of every menukit screen: loads one XML layout under the current theme, wires the reserved
 * {@code close}, {@code info} and {@code settings} icon-buttons, keeps widget state and focus
 * across rebuilds, shows an open subpage in the layout's {@code <page-host>}, and runs every screen
 * callback under a guard that closes the screen with a chat line instead of letting an exception
 * escape.
 */
@Environment(EnvType.CLIENT)
public abstract class MenuScreen extends class_437 {
	/** Two presses this close together on the same target is a double-click. */
	private static final long DOUBLE_CLICK_MS = 300L;
	/** The colour of a click-line's text. */
	private static final int CLICK_LINE = 0x8B93AF;
	private static final String SMALL_CAPS = "";

	/** Dedup console errors across screen instances: a broken menu logs once, not per open. */
	private static final Set<String> LOGGED = new HashSet<>();
	/** How many pack errors have been reported (logged or not). */
	public static int reportedErrors;

	/** The one layout this menu loads. */
	private final String layout;

	/** Maps real GUI pixels to the virtual menu space. */
	private final Canvas canvas = new Canvas();

	/** The theme this screen builds under. */
	private String theme;
	/** The built main tree. */
	private Ui ui;
	/** The open subpage, drawn in the layout's page-host. */
	private MenuPage page;
	/** The layout's screen inset, cached at build (styles set it). */
	private Insets margin = Insets.ZERO;
	/** The layout's max-width/height ceilings, cached at build (styles set them). */
	private Dim max = Dim.ZERO;
	/** The environment the layout resolved under: pages and popups build under it too. */
	private Conditions.Env env;
	/** The popup / context-menu layer, drawn above the tree. */
	private final PopupLayer popups = new PopupLayer(this);
	/** The tween clock, reading the theme's defaults, driven each frame. */
	private final Animator animator = new Animator(() -> ui.theme());
	/** {@link #watch watched} data versions: when any bumps, {@link #onDataChanged} fires. */
	private final List<java.util.function.IntSupplier> watched = new ArrayList<>();
	private final List<Integer> watchedSeen = new ArrayList<>();
	/** {@link #net registered} live-data connections, ticked every frame. */
	private final List<net.quarovo.apexintegration.modules.menukit.net.MenuNet> nets = new ArrayList<>();
	/** The screen has been shown at least once. */
	private boolean shown;
	/** A guarded callback threw: every later hook is dropped and the screen closes on the next tick. */
	private boolean failed;
	private boolean layoutDirty;

	/** Files and conditions touched by the built main layout and open page: the reflow/hot-reload watch. */
	private Set<class_2960> files = Set.of();
	private Set<class_2960> pageFiles = Set.of();
	private Map<String, Boolean> conditions = Map.of();
	private Map<String, Boolean> pageConditions = Map.of();
	/** Pack problems behind the current screen: the error banner ({@link ErrorBanner}). */
	private List<MenuXmlException> errors = List.of();
	private List<MenuXmlException> pageErrors = List.of();

	/**
	 * Problems found at RUNTIME, outside a build: merged into the banner until the next rebuild
	 * clears them.
	 */
	private final List<MenuXmlException> runtimeErrors = new ArrayList<>();
	/** What already became a banner entry: a repeating failure reports once. */
	private final Set<String> runtimeSeen = new HashSet<>();

	/**
	 * Mirror of the currently hovered widgets (each build's instances start hover-false), so a lost
	 * mouse-exit can never strand one.
	 */
	private final List<Widget> underMouse = new ArrayList<>();
	/** The widget that received {@code mouseDown}: the only one fed drags and the release. */
	private Widget captured;
	/** Which button {@link #captured} owns: a different button is ignored. */
	private int capturedButton;
	/** The keyboard-focused widget (what {@code keyPressed} reaches after the popup). */
	private Widget focused;
	/** The last widget clicked: a second press in time is a double-click. */
	private Widget lastClicked;
	private long lastClickTime;
	/** The cursor in virtual coordinates, updated each frame. */
	private double mouseX, mouseY;
	/** The IME toggle TextField: exists only to toggle IME when a text widget gains/loses focus. */
	private class_342 typing;
	/** Dev stats: total builds, and the trailing-1-second ring of layout-pass timestamps. */
	private int builds;
	private final ArrayDeque<Long> layoutTimes = new ArrayDeque<>();
	private int leakedClips;
	/** The active conditions' names, for the inspector header. */
	private String classes = "";

	protected MenuScreen(class_2561 title, String layout) {
		super(title);
		this.layout = layout;
	}

	/** Wire behaviour to the freshly built widgets (fetch by id). */
	protected abstract void bind(Ui ui);

	/** The screen was shown for the first time. */
	protected void onShown() {}

	/**
	 * Opt in to a version counter of the data this screen displays: when it changes,
	 * {@link #onDataChanged} fires on the next frame.
	 */
	protected final void watch(java.util.function.IntSupplier version) {
		watched.add(version);
		watchedSeen.add(version.getAsInt());
	}

	/** Own a live-data connection (menukit/net): ticked with the frame. */
	protected final void net(net.quarovo.apexintegration.modules.menukit.net.MenuNet net) {
		nets.add(net);
	}

	/** The screen's tween runner. */
	public final net.quarovo.apexintegration.modules.menukit.anim.Animator animator() {
		return animator;
	}

	/** React to the {@link #watch watched} data changing. */
	protected void onDataChanged() {}

	/** Where "back" should go: true stops the default close-the-screen action (nested navigation). */
	protected boolean onBack() {
		return false;
	}

	/**
	 * A screen-level key press the widgets didn't consume: nothing by default; true stops it here.
	 */
	protected boolean onKey(int keyCode, int scanCode, int modifiers) {
		return false;
	}

	/** The info button was pressed: nothing by default. */
	protected void onInfo() {
	}

	/** An info card: the title, each help paragraph in grey, and optionally the wiki line. */
	protected static java.util.List<net.minecraft.class_2561> infoLines(boolean wiki, net.minecraft.class_2561... body) {
		java.util.List<net.minecraft.class_2561> lines = new java.util.ArrayList<>();
		lines.add(net.minecraft.class_2561.method_43471("menukit.info.title")
			.method_27695(net.minecraft.class_124.field_1075, net.minecraft.class_124.field_1067));
		for (net.minecraft.class_2561 line : body) {
			lines.add(net.minecraft.class_2561.method_43473());
			lines.add(line.method_27661().method_27692(net.minecraft.class_124.field_1080));
		}
		if (wiki) {
			lines.add(net.minecraft.class_2561.method_43473());
			lines.add(wikiLine());
		}
		return lines;
	}

	/** The click-line a help card ends with, pointing at the wiki. */
	protected static net.minecraft.class_2561 wikiLine() {
		return clickLine(net.minecraft.class_2561.method_43471("menukit.info.wiki"));
	}

	/** A click-line: the action in small caps, a left-click mouse glyph before it if there is one. */
	public static net.minecraft.class_2561 clickLine(net.minecraft.class_2561 action) {
		net.minecraft.class_2561 line = net.minecraft.class_2561
			.method_43470(smallCaps(action.getString()))
			.method_54663(CLICK_LINE);
		String icon = net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs.get("click-left");
		if (icon.isEmpty()) {
			return line;
		}
		return net.minecraft.class_2561.method_43473()
			.method_10852(net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs.styled(icon))
			.method_27693(" ").method_10852(line);
	}

	/**
	 * Append the wiki line to a help card a subclass built by hand, unless the card already
	 * contains it.
	 */
	protected static java.util.List<net.minecraft.class_2561> withWikiLine(java.util.List<net.minecraft.class_2561> lines) {
		String wiki = smallCaps(net.minecraft.class_2561.method_43471("menukit.info.wiki").getString());
		if (lines.stream().anyMatch(line -> line.getString().contains(wiki))) {
			return lines;
		}
		java.util.List<net.minecraft.class_2561> out = new java.util.ArrayList<>(lines);
		out.add(net.minecraft.class_2561.method_43473());
		out.add(wikiLine());
		return out;
	}

	/** Upper-cases the text and maps A-Z through {@link #SMALL_CAPS}; other characters pass through. */
	private static String smallCaps(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toUpperCase(java.util.Locale.ROOT).toCharArray()) {
			out.append(c >= 'A' && c <= 'Z' && c - 'A' < SMALL_CAPS.length() ? SMALL_CAPS.charAt(c - 'A') : c);
		}
		return out.toString();
	}

	/** Tell the player in chat where the client menus are configured. */
	protected static void classicHint() {
		net.quarovo.apexintegration.utils.ChatUtils.sendWithPrefix(net.minecraft.class_2561.method_43469(
			"menukit.classic.hint", "GGPlays Integration",
			net.minecraft.class_2561.method_43471("text.autoconfig.apexintegration.category.clientMenus")));
	}

	/** The screen closed: subclasses drop what they hold. */
	protected void onRemoved() {
	}

	/** Open the settings screen: the base default, overridable per menu. */
	protected void onSettings() {
		class_310.method_1551().method_1507(UserOptions.getScreen(this));
	}

	public final Ui ui() {
		return ui;
	}

	/** The popup layer above the tree. */
	public final PopupLayer popups() {
		return popups;
	}

	/** The keyboard-focused widget. */
	public final net.quarovo.apexintegration.modules.menukit.core.Widget focused() {
		return focused;
	}

	/**
	 * Build a popup layout under this screen's theme and conditions; a failed build goes to the
	 * error banner and returns null.
	 */
	public final Ui buildPopup(String layout) {
		WidgetFactory.Result result = WidgetFactory.build(layout, theme, env, this, null);
		if (result.ui() == null) {
			runtimeErrors.addAll(report(result.errors()));
		}
		return result.ui();
	}

	/**
	 * A popup layer was shown or closed: forget the in-flight input state (and focus too, if
	 * asked) and lay out again on the next frame.
	 */
	public final void layerChanged(boolean focusToo) {
		dropInputState(focusToo);
		layoutDirty = true;
	}

	public final Canvas canvas() {
		return canvas;
	}

	public final String theme() {
		return theme;
	}

	/** Switch theme; a screen already shown rebuilds under it. */
	public final void theme(String id) {
		theme = id;
		if (shown) {
			rebuild();
		}
	}

	/**
	 * Open a subpage in the layout's page-host (null closes it). The page builds under the main
	 * layout's conditions and theme.
	 */
	public final void showPage(MenuPage target) {
		if (target == page) {
			return; // already on that page
		}
		if (page != null && shown) {
			page.onHidden();
		}
		page = target;
		if (ui != null) { // otherwise the first build picks the page up
			popups.closeAll();
			dropInputState(true);
			installPage(page == null ? null : WidgetFactory.build(page.layout, theme, env, this, ui));
		}
		if (shown && target != null) {
			target.onShown();
		}
	}

	/** Lay out again on the next frame. */
	public final void markLayoutDirty() {
		layoutDirty = true;
	}

	/** Menu files changed: rebuild iff one feeds the open layout or page (hot reload). */
	public final void filesChanged(Collection<class_2960> touched) {
		for (class_2960 file : touched) {
			if (files.contains(file) || pageFiles.contains(file)) {
				rebuild();
				return;
			}
		}
	}

	/**
	 * Re-resolve and re-parse the layout (and open page) and rebind. Widget state and focus carry
	 * across by id; a failed build keeps the current tree and shows the errors in the banner.
	 */
	public final void rebuild() {
		updateCanvas();
		WidgetFactory.Result resolved = WidgetFactory.build(layout, theme,
			new Conditions.Env(canvas.menuWidth(), canvas.menuHeight(), canvas.scaledDown(), null), this, null);
		files = resolved.files();
		conditions = resolved.conditions();
		if (resolved.ui() == null) {
			errors = report(resolved.errors());
			return;
		}
		// A failing subpage with a built main keeps the current tree; the banner names the page.
		WidgetFactory.Result pageResult = page == null ? null
			: WidgetFactory.build(page.layout, theme, resolved.env(), this, resolved.ui());
		if (pageResult != null && pageResult.ui() == null && ui != null) {
			pageFiles = pageResult.files();
			pageConditions = pageResult.conditions();
			errors = List.of();
			pageErrors = report(pageResult.errors());
			return;
		}
		// Per-widget state survives the rebuild when id and concrete class match. Keyed by id, not
		// identity: the rebuilt tree is all new instances.
		Map<String, Saved> restored = new HashMap<>();
		if (ui != null) {
			for (net.quarovo.apexintegration.modules.menukit.core.Widget old : ui.findAll(net.quarovo.apexintegration.modules.menukit.core.Widget.class)) {
				Object state = old.id == null ? null : old.saveState();
				if (state != null) {
					restored.put(old.id, new Saved(old.getClass(), state));
				}
			}
		}
		String focusedId = focused == null ? null : focused.id;
		// The tree is about to be replaced: nothing may still point into the old one.
		popups.closeAll();
		animator.finishAll();
		net.quarovo.apexintegration.modules.menukit.core.Ui previous = ui;
		ui = resolved.ui();
		// The reserved buttons are always wired here, so no screen can end up unclosable.
		try {
			net.quarovo.apexintegration.modules.menukit.widgets.IconButton close =
				ui.lookup("close", net.quarovo.apexintegration.modules.menukit.widgets.IconButton.class);
			net.quarovo.apexintegration.modules.menukit.widgets.IconButton info =
				ui.lookup("info", net.quarovo.apexintegration.modules.menukit.widgets.IconButton.class);
			net.quarovo.apexintegration.modules.menukit.widgets.IconButton settings =
				ui.lookup("settings", net.quarovo.apexintegration.modules.menukit.widgets.IconButton.class);
			if (close != null) {
				close.onClick(press -> method_25419());
			}
			if (info != null) {
				info.onClick(press -> onInfo());
			}
			if (settings != null) {
				settings.onClick(press -> onSettings());
			}
			bind(ui);
		} catch (RuntimeException e) {
			// Put the last good tree back and show the failure in the banner.
			ui = previous;
			errors = report(List.of(asError(e)));
			return;
		}
		// The new widgets start hover-false: clear the mirror of the replaced tree.
		dropInputState(true);
		margin = resolved.margin();
		max = resolved.max();
		env = resolved.env();
		errors = List.of();
		runtimeErrors.clear(); // a fresh bind: old runtime errors don't carry over
		runtimeSeen.clear();
		layoutDirty = true; // first layout pass of the new tree
		builds++;
		net.quarovo.apexintegration.modules.menukit.theme.ThemeLoader.checkPack(ui.theme());
		if (DevMode.enabled()) {
			java.util.Set<class_2960> all = new java.util.HashSet<>();
			classes = String.join(", ", new Conditions(env, all).active());
		}
		installPage(pageResult);
		// Saved state only crosses onto a widget of the same class under the same id.
		for (net.quarovo.apexintegration.modules.menukit.core.Widget now : ui.findAll(net.quarovo.apexintegration.modules.menukit.core.Widget.class)) {
			Saved old = now.id == null ? null : restored.get(now.id);
			if (old != null && old.type() == now.getClass()) {
				now.restoreState(old.state());
			}
			if (now.id != null && now.id.equals(focusedId) && now.focusable()) {
				focus(now); // typing survives a rebuild
			}
		}
	}

	/**
	 * Show the built page in the layout's first page-host and bind it; a missing host, a failed
	 * build or a throwing bind clears the host and goes to the banner.
	 */
	private void installPage(WidgetFactory.Result built) {
		pageFiles = built == null ? Set.of() : built.files();
		pageConditions = built == null ? Map.of() : built.conditions();
		pageErrors = List.of();
		layoutDirty = true;
		List<PageHost> hosts = ui.findAll(PageHost.class);
		if (built == null) {
			// No page open: clear the old page from the host.
			if (!hosts.isEmpty()) hosts.get(0).show(null);
			return;
		}
		if (hosts.isEmpty()) {
			// A subpage whose layout has no <page-host> would be invisible: report it.
			pageErrors = report(List.of(new MenuXmlException(((Widget) ui.root()).source,
				"This layout has no <page-host> to show a page in")));
			return;
		}
		if (built.ui() == null) {
			// Clear the old page from the host, so a stale tree doesn't keep showing.
			hosts.get(0).show(null);
			pageErrors = report(built.errors());
			return;
		}
		page.ui = built.ui();
		hosts.get(0).show(page.ui.root());
		try {
			page.bind(page.ui);
		} catch (RuntimeException e) {
			// page.ui is already on the host: clear it.
			hosts.get(0).show(null);
			pageErrors = report(List.of(asError(e)));
		}
	}

	/**
	 * A runtime failure outside a build: recorded as a banner entry until the next rebuild.
	 */
	public final void report(RuntimeException e) {
		// Dedup, and cap the list so a repeating failure can't grow it unbounded.
		if (runtimeSeen.add(e.toString()) && runtimeErrors.size() < 8) {
			runtimeErrors.addAll(report(List.of(asError(e))));
		}
	}

	private static MenuXmlException asError(RuntimeException e) {
		if (e instanceof MenuXmlException known) {
			return known;
		}
		net.quarovo.apexintegration.ServerIntegrationMod.getLogger().error("[GGPLAYS] menukit: bind failed", e);
		return new MenuXmlException(null, 0, 0, "bind() failed: " + e);
	}

	/** Counts and logs pack errors (outside dev mode once per distinct message); returns them. */
	private static List<MenuXmlException> report(List<MenuXmlException> found) {
		reportedErrors += found.size();
		for (MenuXmlException e : found) {
			if (DevMode.enabled() || LOGGED.add(e.display())) {
				// Dev mode logs every reload's errors afresh.
				net.quarovo.apexintegration.ServerIntegrationMod.getLogger()
					.error("[GGPLAYS] menukit: {}", e.display());
			}
		}
		return found;
	}

	/**
	 * Re-read the real screen size and scale, and install the menu-area mapping (see {@link Canvas}).
	 */
	private void updateCanvas() {
		class_310 client = class_310.method_1551();
		class_1041 window = client.method_22683();
		canvas.update(window.method_4489(), window.method_4506(),
			client.field_1690.method_42474().method_41753(),
			window.method_4495(), UserOptions.getClientMenus().menuSize(),
			DevMode.enabled() ? SizeCycler.forced() : null);
	}

	/**
	 * A resize: remap the canvas, and rebuild only if a condition of the main layout or page
	 * flips under the new size; otherwise just lay out again.
	 */
	private void reflow() {
		updateCanvas();
		if (ui == null) {
			return;
		}
		boolean crossed;
		try {
			Conditions later = new Conditions(new Conditions.Env(
				canvas.menuWidth(), canvas.menuHeight(), canvas.scaledDown(), null).capped(max, margin),
				new HashSet<>());
			crossed = later.changed(conditions) || later.changed(pageConditions);
		} catch (RuntimeException tierFailed) {
			// Can't tell: rebuild to be safe.
			crossed = true;
		}
		if (crossed) {
			rebuild();
		} else {
			layoutDirty = true;
		}
	}

	/**
	 * Forget every in-flight input relation (hover mirror, captured press, pending double-click),
	 * and focus too if asked.
	 */
	private void dropInputState(boolean clearFocus) {
		for (Widget stale : underMouse) {
			stale.hovered = false;
			stale.containsMouse = false;
		}
		underMouse.clear();
		captured = null;
		lastClicked = null;
		if (clearFocus) {
			focus(null);
		}
	}

	/**
	 * What input should see at a point: the top popup's hit target while a popup is open, else
	 * the tree's.
	 */
	private net.quarovo.apexintegration.modules.menukit.core.Widget hitTop(double x, double y) {
		if (ui == null) {
			return null;
		}
		net.quarovo.apexintegration.modules.menukit.popup.Popup top = popups.top();
		return top != null ? top.root.hit(x, y) : ui.root().hit(x, y);
	}

	/**
	 * Move keyboard focus to a widget (null blurs): both widgets see focusChanged(), and the IME
	 * state follows whether a text widget has focus.
	 */
	public final void focus(net.quarovo.apexintegration.modules.menukit.core.Widget widget) {
		if (focused == widget) {
			return;
		}
		if (focused != null) {
			focused.focused = false;
			focused.focusChanged();
		}
		focused = widget;
		if (widget != null) {
			widget.focused = true;
			widget.focusChanged();
		}
		if (typing == null) {
			typing = new class_342(DrawContext.font(),
				0, 0, 0, 0, net.minecraft.class_2561.method_43473());
		}
		typing.method_25365(widget instanceof net.quarovo.apexintegration.modules.menukit.widgets.EditField
			|| widget instanceof net.quarovo.apexintegration.modules.menukit.widgets.TextArea);
	}

	/** Build a virtual-space {@link Click} from raw GUI-pixel input + the live modifiers. */
	private Click click(double guiX, double guiY, int button) {
		return new Click(canvas.toVirtualX(guiX), canvas.toVirtualY(guiY), button,
			method_25442(), method_25441(), method_25443());
	}

	/**
	 * The crash guard: every {@code class_437} callback runs under this. A throw (errors and
	 * linkage failures too) marks the screen failed, is logged, sends one chat line, and the
	 * screen closes on the next tick; every later callback is dropped.
	 */
	private boolean guard(String where, java.util.function.BooleanSupplier action) {
		if (failed) {
			return true; // drop the input; the screen is closing
		}
		try {
			return action.getAsBoolean();
		} catch (RuntimeException | LinkageError | StackOverflowError e) {
			failed = true;
			net.quarovo.apexintegration.ServerIntegrationMod.getLogger()
				.error("[GGPLAYS] menukit: {} threw while {}, closing it",
					getClass().getSimpleName(), where, e);
			net.quarovo.apexintegration.utils.ChatUtils.sendWithPrefix(
				net.minecraft.class_2561.method_43471("menukit.error.closed")
					.method_27692(net.minecraft.class_124.field_1061));
			return true;
		}
	}

	private void guard(String where, Runnable action) {
		guard(where, () -> {
			action.run();
			return true;
		});
	}

	@Override
	public final void method_49589() {
		guard("opening", (Runnable) this::opened);
	}

	private void opened() {
		if (DevMode.enabled()) {
			FileWatcher.start();
		}
		if (ui == null) {
			rebuild(); // first open builds the layout
		}
		if (!shown) {
			shown = true;
			onShown();
			if (page != null) {
				page.onShown();
			}
		}
	}

	@Override
	protected final void method_25426() {
		guard("laying out", (Runnable) this::reflow);
	}

	@Override
	public final void method_25432() {
		try {
			// Teardown is guarded too: a throw here must not escape the close.
			popups.closeAll();
			animator.cancelAll();
			captured = null;
			onRemoved();
		} catch (RuntimeException | LinkageError e) {
			net.quarovo.apexintegration.ServerIntegrationMod.getLogger()
				.error("[GGPLAYS] menukit: {} threw while closing", getClass().getSimpleName(), e);
		}
	}

	@Override
	public final void method_25393() {
		// A failed screen that is still the current one closes itself here.
		class_310 client = class_310.method_1551();
		if (failed && client.field_1755 == this) {
			client.method_1507(null);
		} else {
			guard("ticking", (Runnable) this::ticked);
		}
	}

	private void ticked() {
		if (ui != null) {
			for (net.quarovo.apexintegration.modules.menukit.core.Widget widget : ui.findAll(
				net.quarovo.apexintegration.modules.menukit.core.Widget.class)) {
				widget.tick();
			}
			// Popups are not part of the tree: tick the top one's widgets too.
			net.quarovo.apexintegration.modules.menukit.popup.Popup top = popups.top();
			if (top != null) {
				for (net.quarovo.apexintegration.modules.menukit.core.Widget widget : Ui.all(top.root,
					net.quarovo.apexintegration.modules.menukit.core.Widget.class)) {
					widget.tick();
				}
			}
		}
	}

	@Override
	public final boolean method_25422() {
		return false;
	}

	@Override
	public final boolean method_25421() {
		return false;
	}

	@Override
	public final void method_25394(net.minecraft.class_332 context, int mouseX, int mouseY, float delta) {
		guard("drawing", () -> draw(context, mouseX, mouseY, delta));
		// A fault mid-draw must not leak its scissor into the rest of the frame.
		if (failed) {
			com.mojang.blaze3d.systems.RenderSystem.disableScissor();
		}
	}

	private void draw(net.minecraft.class_332 context, int guiMouseX, int guiMouseY, float delta) {
		method_25420(context, guiMouseX, guiMouseY, delta);
		class_310 client = class_310.method_1551();
		class_1041 window = client.method_22683();
		long now = class_156.method_658(); // one clock per frame
		net.quarovo.apexintegration.modules.menukit.preview.RenderSafety.frame(now);
		for (net.quarovo.apexintegration.modules.menukit.net.MenuNet net : nets) {
			net.tick();
		}
		// data watches (cheap: only watched screens supply versions)
		boolean changed = false;
		for (int i = 0; i < watched.size(); i++) {
			int version = watched.get(i).getAsInt();
			changed |= version != watchedSeen.get(i);
			watchedSeen.set(i, version);
		}
		if (changed && ui != null) {
			onDataChanged();
			if (page != null && page.ui != null) {
				page.onDataChanged();
			}
		}
		// Tweens advance before layout reads widget bounds.
		if (ui != null) {
			animator.advance(now);
		}
		// The cursor in virtual space, from the raw mouse position.
		mouseX = canvas.toVirtualX(client.field_1729.method_1603() * (double) window.method_4486() / window.method_4480());
		mouseY = canvas.toVirtualY(client.field_1729.method_1604() * (double) window.method_4502() / window.method_4507());
		// Dev: a pinned cursor overrides the real one for hover, press and tooltips.
		if (DevMode.fakeMouse != null) {
			mouseX = DevMode.fakeMouse[0];
			mouseY = DevMode.fakeMouse[1];
		}
		// Up to three layout passes per frame, only while something marked the layout dirty.
		for (int pass = 0; pass < 3 && ui != null && layoutDirty; pass++) {
			layoutDirty = false;
			ui.layout(canvas.width(), canvas.height(), margin,
				new Dim(Math.min(max.w(), canvas.menuWidth() - margin.horizontal()),
					Math.min(max.h(), canvas.menuHeight() - margin.vertical())));
			popups.layout(canvas, ui.root());
			layoutTimes.add(now);
		}
		// Keep only the last second of layout passes.
		while (!layoutTimes.isEmpty() && now - layoutTimes.peek() > 1_000) {
			layoutTimes.poll();
		}

		// Rebuild the hover mirror (hit-testing against virtual coords).
		for (net.quarovo.apexintegration.modules.menukit.core.Widget stale : underMouse) {
			stale.hovered = false;
			stale.containsMouse = false;
		}
		underMouse.clear();
		net.quarovo.apexintegration.modules.menukit.core.Widget top = hitTop(mouseX, mouseY);
		for (net.quarovo.apexintegration.modules.menukit.core.Widget node = top; node != null; node = node.parent) {
			node.containsMouse = true;
			underMouse.add(node);
		}
		if (top != null) {
			top.hovered = true;
		}

		// One root pose for the whole tree: map the virtual canvas onto the real menu-area once.
		net.minecraft.class_4587 pose = context.method_51448();
		pose.method_22903();
		pose.method_46416(canvas.poseOriginX(), canvas.poseOriginY(), 0f);
		pose.method_22905(canvas.poseScale(), canvas.poseScale(), 1f);
		DrawContext ctx = new DrawContext(context, canvas, mouseX, mouseY, now, delta);
		// Forced menu-area (size cycler): dim everything outside the canvas.
		if (canvas.forced()) {
			int overscan = 10000;
			int dim = 0xC0000000;
			ctx.fill(-overscan, -overscan, 2 * overscan + canvas.width(), overscan, dim); // top
			ctx.fill(-overscan, canvas.height(), 2 * overscan + canvas.width(), overscan, dim); // bottom
			ctx.fill(-overscan, 0, overscan, canvas.height(), dim);
			ctx.fill(canvas.width(), 0, overscan, canvas.height(), dim);
		}
		if (ui != null) {
			ui.root().render(ctx);
			popups.draw(ctx, ui.theme().colour("dim-overlay"));
			// Tooltips only while nothing is captured, or the captured widget is the hovered one
			// and has a tooltip card; drawn above the whole popup stack.
			if (captured == null || (captured == top && captured.tooltipCard() != null)) {
				pose.method_22903();
				pose.method_46416(0, 0, 1500f + 2000 * popups.count());
				net.quarovo.apexintegration.modules.menukit.popup.Tooltips.draw(ctx, top);
				pose.method_22909();
			}
		} else {
			class_2561 error = class_2561.method_43471("menukit.failed");
			ctx.text(error,
				(canvas.width() - DrawContext.font().method_27525(error)) / 2, canvas.height() / 2 - 4, 0xFFFFFFFF, true);
		}
		// The scaling-preview card, above tooltips and popups.
		if (ScaleToggle.shown()) {
			pose.method_22903();
			pose.method_46416(0, 0, 3000f + 2000 * popups.count());
			ScaleToggle.draw(ctx, canvas, mouseX, mouseY);
			pose.method_22909();
		}
		leakedClips = canvas.endFrame(context);

		// Dev overlay: on top of everything, still inside the canvas pose.
		if (DevMode.enabled()) {
			if (DevMode.inspector && ui != null) {
				String stats = "canvas " + canvas.width() + "" + canvas.height() + "" + canvas.scale() + "" + String.format("", canvas.poseScale())
					+ "  classes: " + (classes.isEmpty() ? "none" : classes)
					+ "  layouts/s: " + layoutTimes.size()
					+ "  builds: " + builds;
				Inspector.draw(ctx, ui.root(), top, stats, leakedClips);
			}
			// Pack errors stay visible in dev regardless of the inspector toggle.
			java.util.List<MenuXmlException> shown = new java.util.ArrayList<>(errors);
			shown.addAll(pageErrors);
			shown.addAll(runtimeErrors);
			ErrorBanner.draw(ctx, shown);
		}

		pose.method_22909(); // the canvas pose
	}

	@Override
	public final boolean method_25402(double guiX, double guiY, int button) {
		return guard("a click", () -> pressed(guiX, guiY, button));
	}

	private boolean pressed(double guiX, double guiY, int button) {
		Click click = click(guiX, guiY, button);
		if (button == 0 && ScaleToggle.shown() && ScaleToggle.click(canvas, click.x(), click.y())) {
			return true; // the scaling-preview card consumed it
		}
		if (ui == null) {
			return true;
		}
		net.quarovo.apexintegration.modules.menukit.core.Widget hit = hitTop(click.x(), click.y());
		net.quarovo.apexintegration.modules.menukit.popup.Popup topPopup = popups.top();
		// Dev inspector: alt-click dumps the target and goes no further.
		if (DevMode.enabled() && DevMode.inspector && click.alt() && hit != null) {
			Inspector.dump(hit);
			return true;
		}
		// A press outside the top popup closes it (unless it is modal) and goes no further.
		if (topPopup != null && hit == null) {
			if (!topPopup.modal) {
				popups.close(topPopup); // close the top layer only - deeper popups stay open
			}
			return true;
		}
		// The first enabled widget up the chain that accepts the press captures it (or nothing does).
		net.quarovo.apexintegration.modules.menukit.core.Widget node;
		for (node = hit; node != null && (!node.enabled || !node.mouseDown(click)); node = node.parent) {
		}
		captured = node;
		capturedButton = button;
		// Focus goes with the press to the nearest enabled focusable widget; a press on nothing
		// focusable blurs, except inside a non-modal popup.
		net.quarovo.apexintegration.modules.menukit.core.Widget target = hit;
		while (target != null && (!target.enabled || !target.focusable())) {
			target = target.parent;
		}
		if (target != null || topPopup == null || topPopup.modal) {
			focus(target);
		}
		return true;
	}

	@Override
	public final boolean method_25406(double guiX, double guiY, int button) {
		return guard("a click", () -> released(guiX, guiY, button));
	}

	private boolean released(double guiX, double guiY, int button) {
		net.quarovo.apexintegration.modules.menukit.core.Widget press = captured;
		if (press == null || button != capturedButton || ui == null) {
			return true;
		}
		captured = null;
		Click click = click(guiX, guiY, button);
		press.mouseUp(click); // the release comes before the click
		// Clicked = the release lands on the pressed widget or one of its descendants.
		net.quarovo.apexintegration.modules.menukit.core.Widget under = hitTop(click.x(), click.y());
		boolean onChain = false;
		while (under != null && !onChain) {
			onChain = under == press;
			under = under.parent;
		}
		if (!onChain) {
			return true;
		}
		if (button == 1) {
			press.rightClick(click);
		} else if (button == 2) {
			press.middleClick(click);
		} else if (button == 0) {
			long now = class_156.method_658();
			// A double-click is a second click on the same target within the window.
			boolean secondClick = press.sameTarget(lastClicked)
				&& (now - lastClickTime) <= DOUBLE_CLICK_MS;
			lastClicked = secondClick ? null : press; // a third click starts a fresh pair
			lastClickTime = now;
			press.click(click);
			if (secondClick) {
				press.doubleClick(click);
			}
		}
		return true;
	}

	@Override
	public final boolean method_25403(double guiX, double guiY, int button, double dragX, double dragY) {
		return guard("a drag", () -> dragged(guiX, guiY, button, dragX, dragY));
	}

	private boolean dragged(double guiX, double guiY, int button, double dragX, double dragY) {
		net.quarovo.apexintegration.modules.menukit.core.Widget press = captured;
		if (press != null && button == capturedButton) {
			press.mouseDrag(click(guiX, guiY, button), canvas.toVirtualDelta(dragX), canvas.toVirtualDelta(dragY));
		}
		return true;
	}

	@Override
	public final boolean method_25401(double guiX, double guiY, double amountX, double amountY) {
		return guard("scrolling", () -> scrolled(guiX, guiY, amountX, amountY));
	}

	private boolean scrolled(double guiX, double guiY, double amountX, double amountY) {
		if (ui == null) {
			return true;
		}
		double x = canvas.toVirtualX(guiX), y = canvas.toVirtualY(guiY);
		// Bubble up from whatever is under the cursor: the first enabled widget that consumes the
		// wheel wins; a disabled one is skipped.
		for (net.quarovo.apexintegration.modules.menukit.core.Widget node = hitTop(x, y);
			 node != null && (!node.enabled || !node.wheel(x, y, amountY)); node = node.parent) {
		}
		return true;
	}

	@Override
	public final boolean method_25404(int keyCode, int scanCode, int modifiers) {
		return guard("a key press", () -> keyed(keyCode, scanCode, modifiers));
	}

	private boolean keyed(int keyCode, int scanCode, int modifiers) {
		boolean shift = (modifiers & 1) != 0, ctrl = (modifiers & 2) != 0;
		if (DevMode.enabled() && ctrl && shift) {
			if (keyCode == GLFW.GLFW_KEY_I) {
				DevMode.inspector = !DevMode.inspector;
				return true;
			} else if (keyCode == GLFW.GLFW_KEY_T) {
				DevMode.packMissing = !DevMode.packMissing;
				return true;
			} else if (keyCode == GLFW.GLFW_KEY_S) {
				SizeCycler.next();
				reflow();
				return true;
			} else if (keyCode == GLFW.GLFW_KEY_R) {
				MenuFiles.clear(); // force a re-read
				net.quarovo.apexintegration.modules.menukit.theme.ThemeLoader.clear();
				rebuild();
				return true;
			} else if (keyCode == GLFW.GLFW_KEY_M) {
				// Flip between instant and animated motion.
				net.quarovo.apexintegration.modules.menukit.anim.Motion.flip();
				return true;
			}
		}
		// An open popup gets the key first.
		net.quarovo.apexintegration.modules.menukit.popup.Popup top = popups.top();
		if (top != null && top.key(keyCode, scanCode, modifiers)) {
			return true;
		}
		// Then the focused widget.
		if (focused != null && focused.keyPressed(keyCode, scanCode, modifiers)) {
			return true;
		}
		// Page up/down also go to the enabled widgets under the cursor, innermost first.
		if (keyCode == GLFW.GLFW_KEY_PAGE_UP || keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
			for (net.quarovo.apexintegration.modules.menukit.core.Widget node : underMouse) {
				if (node != focused && node.enabled && node.keyPressed(keyCode, scanCode, modifiers)) {
					return true;
				}
			}
		}
		// Escape: closes the top popup, else back navigation, else the screen with the theme's
		// back sound.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			if (top != null) {
				popups.close(top);
				return true;
			}
			if ((page != null && page.onBack()) || onBack()) {
				return true;
			}
			if (ui != null) {
				ui.theme().soundOrNone("back").play();
			}
			method_25419();
			return true;
		}
		// TAB (shift-TAB backwards) cycles focus through the visible, enabled, non-empty focusable
		// widgets of the top popup, or of the tree when no popup is open.
		if (keyCode == GLFW.GLFW_KEY_TAB && ui != null) {
			List<net.quarovo.apexintegration.modules.menukit.core.Widget> stops = new ArrayList<>();
			net.quarovo.apexintegration.modules.menukit.core.Widget scope = top != null ? top.root : ui.root();
			for (net.quarovo.apexintegration.modules.menukit.core.Widget node : Ui.all(scope,
				net.quarovo.apexintegration.modules.menukit.core.Widget.class)) {
				if (!node.focusable() || !node.visible) {
					continue;
				}
				if (node.enabled && node.w > 0) {
					stops.add(node);
				}
			}
			if (!stops.isEmpty()) {
				int at = stops.indexOf(focused);
				int step = shift ? -1 : 1;
				int index = at < 0 ? (step > 0 ? 0 : stops.size() - 1)
					: Math.floorMod(at + step, stops.size());
				focus(stops.get(index)); // first shift-TAB from nowhere starts at the last stop
			}
			return true;
		}
		// A modal eats everything the screen would otherwise do.
		if (top != null && top.modal) {
			return true;
		}
		if (page != null && page.onKey(keyCode, scanCode, modifiers)) {
			return true;
		}
		if (onKey(keyCode, scanCode, modifiers)) {
			return true;
		}
		// Left/right turn the first pager that is shown and can turn.
		if (ui != null && (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT)) {
			for (net.quarovo.apexintegration.modules.menukit.widgets.Pager pager : Ui.all(ui.root(), net.quarovo.apexintegration.modules.menukit.widgets.Pager.class)) {
				boolean drawn = true;
				for (net.quarovo.apexintegration.modules.menukit.core.Widget node = pager; node != null && drawn; node = node.parent) {
					drawn = node.visible;
				}
				if (drawn && pager.turn(keyCode == GLFW.GLFW_KEY_LEFT ? -1 : 1)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final boolean method_25400(char chr, int modifiers) {
		return guard("typing", () -> typed(chr, modifiers));
	}

	private boolean typed(char chr, int modifiers) {
		return focused != null && focused.charTyped(chr, modifiers);
	}

	/** A widget's saved state and the class it was saved from, carried across a rebuild. */
	private record Saved(Class<?> type, Object state) {
	}
}
