package net.quarovo.apexintegration.modules.exoticpreview.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.MenuPage;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;

/**
 * One page of the exotic preview screen, loaded from the {@code exoticpreview/<id>} document.
 *
 * <p>The host {@link ExoticScreen} owns navigation and decides which page is current; {@link #id} is the nav row
 * that selects this page.</p>
 */
@Environment(EnvType.CLIENT)
public abstract class ExoticPage extends MenuPage {

	/// The host, which owns navigation and the pending status.
	protected final ExoticScreen screen;

	/// The nav row that selects this page.
	public final String id;

	/**
	 * The id picks both the nav row and the document: id "mine" loads "exoticpreview/mine".
	 */
	protected ExoticPage(ExoticScreen screen, String id) {
		super("exoticpreview/" + id);
		this.screen = screen;
		this.id = id;
	}

	/// Runs once against the bound document to wire this page's handlers and fill any dynamic rows.
	protected abstract void bindPage(Ui ui);

	/// The breadcrumb text shown in the host's crumb label while this page is current.
	protected abstract class_2561 crumb();

	/// Redraw this page's cards and rows from the current state.
	protected abstract void refresh();

	@Override
	protected void bind(Ui ui) {
		// Handlers are wired before the first refresh, so the refresh sees a bound document. The
		// held status comes last, because status() needs the bound document to find its widget.
		bindPage(ui);
		refresh();
		// A status posted before this page was bound could not be shown; show it now.
		screen.showPendingStatus();
	}

	@Override
	protected void onShown() {
		again();
	}

	@Override
	protected void onDataChanged() {
		redraw();
	}

	/// Called when this page is shown again; redraws it by default.
	void again() {
		redraw();
	}

	void redraw() {
		// Before the document is bound there are no widgets to redraw. bind() refreshes once
		// binding is done.
		if (ui() != null) {
			refresh();
		}
	}

	/// Show {@code text} in this page's own {@code status} widget, or return false when the page is not bound
	/// or has none, so the host can hold the status as pending.
	boolean status(class_2561 text, boolean ok) {
		// Returning false makes ExoticScreen keep the text as its pending status.
		Status status = ui() == null ? null : ui().lookup("status", Status.class);
		if (status == null) {
			return false;
		}
		status.show(text, ok);
		return true;
	}
}
