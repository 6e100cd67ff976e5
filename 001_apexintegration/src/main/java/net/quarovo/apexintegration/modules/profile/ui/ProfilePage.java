package net.quarovo.apexintegration.modules.profile.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.MenuPage;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileNet;

/**
 * Base for every profile-menu page: request gating, the load/retry region, and the footer
 * helpers.
 *
 * <ul>
 *   <li>{@link #bind} paints from the cache, then shows the load state.
 *   <li>Showing the page calls {@link #reload()} (re-asks past freshness); a data change calls
 *       {@link #onDataChanged()} (only fills missing slots, with failed slots left failed).
 * </ul>
 *
 * <p>Answers live in {@link ProfileCache}, so switching pages and coming back re-binds
 * instantly from the client cache.
 */
@Environment(EnvType.CLIENT)
public abstract class ProfilePage extends MenuPage {
	/** Freshness windows for derived data. */
	protected static final long FRESH_SHORT = 15_000L;
	/**
	 * E.g. with FRESH_SHORT, a reload re-asks an answer 20 s old but keeps one 10 s old.
	 */
	protected static final long FRESH_LONG = 60_000L;
	/**
	 * Zero: on a fresh pass any answer with age above 0 ms is re-fetched, so in practice every
	 * reload re-asks it.
	 */
	protected static final long FRESH_NEVER = 0L;

	protected final ProfileScreen screen;
	public final String id;

	/** Data this page's last request pass asked for, for the overall load state. */
	private final List<String> needs = new ArrayList<>();
	/** True only during a fresh-data pass; drives {@link #ask}'s freshness. */
	private boolean refreshing;
	/** Retry pass: bypasses failed load states (the "Try again" link only). */
	private boolean retrying;

	protected ProfilePage(ProfileScreen screen, String id, String layout) {
		super("profile/" + layout);
		this.screen = screen;
		this.id = id;
	}

	// =====================================================================================
	// Contract
	// =====================================================================================

	/** Requests this page's data through {@link #ask}. On a fresh pass answers older than the
	 *  given freshness are re-fetched; otherwise only missing slots are fetched, so answered
	 *  content never churns. */
	protected abstract void request();

	/** Binds this page's widgets. */
	protected abstract void bindPage(Ui ui);

	/** Repaints this page's dynamic content from the cache. */
	protected abstract void refresh();

	/** Breadcrumb text for this page. */
	public abstract class_2561 crumb();

	// =====================================================================================
	// Lifecycle
	// =====================================================================================

	@Override
	protected final void bind(Ui ui) {
		// Retry re-asks every slot regardless of earlier failures.
		Link retry = ui.lookup("retry", Link.class);
		// Retry also passes refresh, so stale answers re-fetch along with failed ones.
		if (retry != null) retry.onClick(click -> {
			collect(true, true);
			redraw();
		});
		// Widgets are bound before refresh() paints into them and showLoad() looks them up.
		bindPage(ui);
		// Paint from the cache.
		refresh();
		showLoad();
		// Re-apply any status line the screen still has pending.
		screen.showPendingStatus();
	}

	@Override
	protected void onShown() {
		reload();
	}

	@Override
	protected void onDataChanged() {
		// Cache changed: fetch only slots that are still missing. A slot whose request failed
		// stays failed until the "Try again" link re-passes.
		collect(false, false);
		redraw();
	}

	/** Full re-request pass: also re-fetches answers past their freshness. */
	protected final void reload() {
		collect(true, false);
		redraw();
	}

	/** Request pass. Resets the tracked needs and lets the page re-ask what it tracks.
	 *  {@code refresh} re-fetches answers older than the freshness passed to {@link #ask};
	 *  {@code retry} bypasses failed load states. */
	private void collect(boolean refresh, boolean retry) {
		// Cleared so load() reflects only the slots this pass asked for.
		needs.clear();
		refreshing = refresh;
		retrying = retry;
		request();
		// Both flags reset after the pass, so an ask outside collect() neither re-fetches by age
		// nor bypasses a failure.
		refreshing = false;
		retrying = false;
	}

	// =====================================================================================
	// Gating
	// =====================================================================================

	/**
	 * Requests a data slot if it needs fetching, and returns the cached answer — null while it
	 * is still loading. During a fresh pass, answers older than {@code freshMillis} also
	 * re-fetch. Every ask for the page counts toward {@link #load()}.
	 */
	protected final <T> T ask(String what, String arg, long freshMillis, Class<T> type) {
		String key = ProfileNet.key(what, arg);
		// Every ask counts toward load(), even one already answered. Duplicates are kept out.
		if (!needs.contains(key)) needs.add(key);
		T cached = ProfileCache.get(screen.target(), key, type);
		// The cached answer is still returned while a re-fetch runs, so content stays on screen
		// instead of blanking.
		if (cached == null || (refreshing && ProfileCache.age(screen.target(), key) > freshMillis)) {
			// `retrying` lets a previously failed slot be asked again.
			ProfileNet.request(screen.target(), what, arg, retrying);
		}
		return cached;
	}

	/** Overall state of the page: loading while any asked slot has no answer yet, failed as
	 *  soon as one is failed, otherwise ready (answered slots always render immediately). */
	protected final LoadState load() {
		LoadState worst = LoadState.READY;
		java.util.UUID target = screen.target();
		for (String key : needs) {
			// Answered slots count as ready even if a re-fetch for them is in flight or has
			// failed.
			if (ProfileCache.age(target, key) != Long.MAX_VALUE) continue; // answered
			// Failure outranks loading: the first failed unanswered slot decides the result.
			if (ProfileNet.state(target, key) == LoadState.FAILED) return LoadState.FAILED;
			worst = LoadState.LOADING;
		}
		return worst;
	}

	/** Repaints the page and its load region, if the page is bound. */
	protected final void redraw() {
		// Before bind there is no ui, so nothing is painted.
		if (ui() == null) return;
		refresh();
		showLoad();
	}

	/** Shows the loading line or the failed line + "Try again" in the page's load slot. */
	private void showLoad() {
		Ui ui = ui();
		Widget column = ui.lookup("load", Widget.class);
		if (column == null) return; // page has no loading region
		LoadState state = load();
		column.visible(state != LoadState.READY);
		// Once a load column exists, load-text and retry are expected alongside it.
		ui.find("load-text", Label.class).text(class_2561.method_43471(
				state == LoadState.FAILED ? "menukit.load_failed" : "profile.loading"));
		ui.find("retry", Link.class).visible(state == LoadState.FAILED);
	}

	// =====================================================================================
	// Footer helpers
	// =====================================================================================

	/** Sets the screen's status line. Returns false when there is no status widget. */
	boolean status(class_2561 text, boolean ok) {
		// No bound ui, or no status widget, returns false so the caller can keep the text pending.
		Status status = ui() == null ? null : ui().lookup("status", Status.class);
		if (status == null) return false;
		status.show(text, ok);
		return true;
	}

	/** Configures the primary footer button: label + colour, or null to hide it.
	 *  @return the button, for further per-page styling. */
	protected final Button footer(class_2561 label, String colour, boolean enabled, class_2561 tip, Runnable onClick) {
		Button button = ui().find("foot-main", Button.class);
		button.visible(label != null);
		// A hidden button keeps its previous handler and tooltip. It is returned unchanged.
		if (label == null) return button;
		button.label(label).colour(colour);
		button.enabled(enabled);
		button.tooltip(tip);
		button.onClick(click -> {
			// A null onClick makes the click a no-op.
			if (onClick != null) onClick.run();
		});
		return button;
	}

	/** Configures the icon-only footer square. A null icon spec hides it. */
	protected final Button square(String icon, class_2561 tip, boolean enabled, Runnable onClick) {
		Button button = ui().find("foot-square", Button.class);
		button.visible(icon != null);
		if (icon == null) return button;
		button.icon(TextureRef.parse(icon, ui().theme()));
		button.enabled(enabled);
		button.tooltip(tip);
		button.onClick(click -> {
			if (onClick != null) onClick.run();
		});
		return button;
	}

	// =====================================================================================
	// Actions
	// =====================================================================================

	/** Sends a mutation on the local player's own profile through the shared net. */
	protected final void act(Button source, String action, String arg, String arg2) {
		// The target is always SELF, so actions only edit the local player's own profile,
		// whichever profile is on screen.
		ProfileNet.action(source, action, ProfileCache.SELF, arg, arg2);
	}
}
