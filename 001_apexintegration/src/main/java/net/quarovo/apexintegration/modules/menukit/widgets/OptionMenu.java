/*
 * Lists rows as a grid of cards inside a dark well, scrolls when there are more grid rows than
 * maxRows, and hands the chosen row's item to onPick. rows() stores the data and marks it stale;
 * the next arrange then rebuilds one Card per row, optionally from an XML template and a binder,
 * and place positions the cards with the scroll offset applied. As their Host, the cards call back
 * into paintCard and picked. key drives a separate keyboard highlight held in active. A row's
 * index in rows is both its card's index and its position in children, so the three must stay in
 * step.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.DarkWellPainter;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;

import org.lwjgl.glfw.GLFW;

/**
 * A scrollable list of choices, optionally laid out in several columns.
 *
 * Rows are {@link Card}s that hover and pick like the rest of the menu. The keyboard works
 * too: the arrow keys move the highlighted row, enter picks it, and, when {@code letters}
 * is set, a typed letter finds the next row that starts with it.
 *
 * {@code empty} is the line a list with nothing to offer shows instead of rows.
 */
@Environment(EnvType.CLIENT)
public class OptionMenu extends WidgetGroup implements Card.Host {

	/**
	 * EDGE is the inset on every side of the well. When the list scrolls, measureContent and place
	 * reserve 4 px on the right for the BAR_WIDTH bar.
	 */
	private static final int BAR_WIDTH = 3, EDGE = 2;

	/**
	 * item is what onPick receives. A current row gets a check mark and a label in currentColour.
	 */
	public record Row(Object item, class_2561 label, boolean current) { }

	public int rowHeight = 12;
	/**
	 * Must be at least 1, because rowsDown and place divide by it.
	 */
	public int columns = 1;
	public int maxRows = 12;
	public boolean letters;  // let a typed letter jump to a matching row
	/**
	 * When null, an empty list shows no text at all.
	 */
	public class_2561 empty;

	private List<Row> rows = List.of();
	private List<XmlNode> template;
	private ItemList.Binder<Object> binder;
	private Consumer<Object> onPick;
	/**
	 * Index of the keyboard highlight, or -1 for none; rows() resets it.
	 */
	private int active = -1;
	private boolean stale = true;
	private final Scroller scroller = new Scroller();

	private final DarkWellPainter well;
	private final TextureRef check;
	private final int hoverColour, textColour, dimColour, currentColour, trackColour, thumbColour;

	public OptionMenu(Ui ui) {
		var theme = ui.theme();
		this.ui = ui;
		tag = "option-menu";
		clip = true;
		// Theme textures and colours are read once, here at construction.
		well = new DarkWellPainter(theme, List.of());
		check = theme.texture("check");
		hoverColour = theme.colour("row-hover");
		textColour = theme.colour("text");
		dimColour = theme.colour("dim");
		currentColour = theme.colour("nav-current");
		trackColour = theme.colour("scroll-track");
		thumbColour = theme.colour("scroll-thumb");
		onBuild(theme);
	}

	/** Hand over what to list; the row cards are rebuilt on the next layout. */
	public OptionMenu rows(List<Row> rows, List<XmlNode> template, ItemList.Binder<Object> binder) {
		this.rows = rows; this.template = template; this.binder = binder;
		// Setting stale defers building the cards to the next arrange, and markDirty asks for that
		// arrange.
		active = -1; stale = true; markDirty();
		return this;
	}

	public OptionMenu onPick(Consumer<Object> onPick) { this.onPick = onPick; return this; }

	/**
	 * Ceiling division: 7 rows in 3 columns need 3 grid rows.
	 */
	private int rowsDown() { return (rows.size() + columns - 1) / columns; }

	private boolean scrolls() { return rowsDown() > maxRows; }

	@Override protected Dim measureContent(int availW, int availH) {
		int cell = 0;
		if (template == null) {
			var font = DrawContext.font();
			for (var r : rows)
				cell = Math.max(cell, font.method_27525(r.label()) + 16 + (r.current() ? 10 : 0));
			if (rows.isEmpty() && empty != null) cell = font.method_27525(empty) + 16;
		}
		// The height shows at most maxRows grid rows and at least one, so an empty list still has
		// room for its empty line. For example, 20 rows with maxRows 12 and rowHeight 12 give 144
		// + 4.
		return new Dim(columns * cell + EDGE * 2 + (scrolls() ? 4 : 0),
				Math.max(1, Math.min(maxRows, rowsDown())) * rowHeight + EDGE * 2);
	}

	@Override protected void arrange() {
		if (stale) {
			stale = false;
			children.clear();
			for (int i = 0; i < rows.size(); i++) {
				// Each card gets its row index, which paintCard uses to find its Row.
				var card = new Card(this, rows.get(i).item(), rows.get(i).item(), i);
				// ui and parent are set before the template is instantiated or the binder runs.
				card.ui = ui;
				card.parent = this;
				children.add(card);
				// A failing template or binder is reported and that card is still kept, so the
				// other rows build and the indices stay aligned.
				try {
					if (template != null) card.add(ui.instantiate(template));
					if (binder != null) binder.bind(card, rows.get(i).item());
				} catch (RuntimeException e) {
					ui.report(e);
				}
			}
		}
		// The viewport is the height inside the edges, and the content is every grid row.
		scroller.size(h - EDGE * 2, rowsDown() * rowHeight);
		place();
	}

	private void place() {
		// Row i goes in column i % columns and grid row i / columns, lifted by the scroll offset.
		// With 3 columns, row 4 lands in column 1 of the second grid row.
		int cell = (w - EDGE * 2 - (scrolls() ? 4 : 0)) / columns;
		for (int i = 0; i < children.size(); i++) {
			children.get(i).layout(x + EDGE + (i % columns) * cell,
					y + EDGE + (i / columns) * rowHeight - scroller.offset(), cell, rowHeight);
		}
	}

	@Override protected void draw(DrawContext ctx) {
		well.paint(ctx, x, y, w, h);
		if (rows.isEmpty()) {
			if (empty != null) ctx.text(empty, x + EDGE + 3, DrawContext.inkY(y, h), dimColour, true);
			return;
		}
		// Card positions include the scroll offset, so the cards are placed again whenever advance
		// returns true.
		if (scroller.advance(ctx.time)) place();
		ctx.pushClip(x + EDGE, y + EDGE, w - EDGE * 2, h - EDGE * 2);
		for (Widget row : children) {
			// Cards outside the widget's height are skipped; the clip trims cards that reach past
			// the edge.
			if (row.y + row.h > y && row.y < y + h) row.render(ctx);
		}
		ctx.popClip();
		if (scrolls()) scroller.draw(ctx, x + w - EDGE - BAR_WIDTH, y + EDGE, BAR_WIDTH,
				false, trackColour, thumbColour);
	}

	@Override public void paintCard(DrawContext ctx, Card card) {
		Row row = rows.get(card.index);
		// Mouse hover and the keyboard highlight share one fill.
		if (card.containsMouse || card.index == active)
			ctx.fill(card.x, card.y, card.w, card.h, hoverColour);
		if (row.current()) check.draw(ctx, card.x + card.w - 10, card.y + (card.h - 8) / 2, 8, 8);
		// Template rows draw their own content; only the hover fill and the check mark come from
		// here.
		if (template != null) return;
		ctx.text(DrawContext.ellipsize(row.label(), card.w - 8 - (row.current() ? 10 : 0)),
				card.x + 4, DrawContext.inkY(card.y, card.h),
				row.current() ? currentColour : textColour, true);
	}

	@Override public void picked(Card card) {
		playSound();
		// Mouse picks arrive here; key repeats the same sound and callback for enter.
		if (onPick != null) onPick.accept(card.item);
	}

	@Override public void activated(Card card) { }

	@Override public void rightClicked(Card card) { }

	@Override public String describe() { return "an option list"; }

	@Override public boolean wheel(double mx, double my, double amount) {
		// Scrolls by amount row heights with the sign flipped, and the wheel is always consumed.
		scroller.scrollBy(-amount * rowHeight);
		return true;
	}

	/** Arrows move the highlight, enter picks it, and a letter finds the next row to start with it. */
	public boolean key(int code, int scan, int mods) {
		int n = rows.size();
		// With an empty list, every key falls through.
		if (n == 0) return false;
		// Two codes step a whole grid row of columns. Two others step a single cell, but only in a
		// grid with more than one column; otherwise they yield 0.
		int d = switch (code) {
			case 265 -> -columns;
			case 264 -> columns;
			case 263 -> columns > 1 ? -1 : 0;
			case 262 -> columns > 1 ? 1 : 0;
			default -> 0;
		};
		if (d != 0) {
			// With no highlight, the first move lands on the first or last row. Later moves clamp
			// without wrapping: with 10 rows, 3 columns, active 8 and a step of 3, the result is
			// 9.
			active = active < 0 ? (d > 0 ? 0 : n - 1) : Math.max(0, Math.min(n - 1, active + d));
			// Scrolls so that the highlighted grid row is in view.
			scroller.reveal((active / columns) * rowHeight, rowHeight);
			return true;
		}
		if (code == 335 || code == 257) {
			// Enter with no highlight is not consumed.
			if (active < 0) return false;
			playSound();
			if (onPick != null) onPick.accept(rows.get(active).item());
			return true;
		}
		if (!letters) return false;
		String name = GLFW.glfwGetKeyName(code, scan);
		// Only key names that are a single character count as letters; other keys fall through.
		if (name == null || name.length() != 1) return false;
		// Start just past the highlight so a repeated letter walks the matches.
		for (int k = 1; k <= n; k++) {
			// Math.max treats no highlight as -1, so the search then starts at row 0. k runs up to
			// n, so the highlighted row itself is tried last: with 5 rows and active 3, the order
			// is 4, 0, 1, 2, 3.
			int i = Math.floorMod(Math.max(active, -1) + k, n);
			// Case is folded with Locale.ROOT on both sides, so the match does not depend on the
			// user's locale.
			if (rows.get(i).label().getString().toLowerCase(Locale.ROOT)
					.startsWith(name.toLowerCase(Locale.ROOT))) {
				active = i;
				scroller.reveal((active / columns) * rowHeight, rowHeight);
				return true;
			}
		}
		return false;
	}
}
