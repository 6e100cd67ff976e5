package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.popup.Popup;
import net.quarovo.apexintegration.modules.menukit.theme.ChipPainter;
import net.quarovo.apexintegration.modules.menukit.theme.FieldPainter;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;

/**
 * A button that opens an {@link OptionMenu} of {@code options} on a left click, or on Enter,
 * Space or Down while focused. With a {@code row-template} the menu rows and the closed face
 * are built from that template instead of plain labels.
 */
@Environment(EnvType.CLIENT)
public class Dropdown extends WidgetGroup implements Card.Host {

	public static final AttrTable<Dropdown> ATTRS = AttrTable.extend(Widget.ATTRS, Dropdown.class)
		.add("max-rows", AttrTable.INT, null, (c, v) -> ((Dropdown) c).maxRows = v)
		.add("columns", AttrTable.INT, null, (c, v) -> ((Dropdown) c).columns = v)
		.add("list-width", AttrTable.INT, null, (c, v) -> ((Dropdown) c).listWidth = v)
		.add("row-height", AttrTable.INT, null, (c, v) -> ((Dropdown) c).rowHeight = v)
		.add("row-template", AttrTable.NAME, null, (c, v) -> ((Dropdown) c).rowTemplate = v)
		.add("style", AttrTable.oneOf(Style.class), null, (c, v) -> ((Dropdown) c).style = v);

	/** Width kept clear on the right for the arrow. */
	private static final int ARROW_SPACE = 11;

	private int maxRows = 12;
	private int columns = 1;
	private int listWidth;
	private int rowHeight = 12;
	/** A named template for the rows and the face. */
	private String rowTemplate;

	public enum Style { FIELD, CHIP }

	/** FIELD paints a framed box; CHIP a chip that lights while its menu is open. */
	private Style style = Style.FIELD;

	private List<Option> options = new ArrayList<>();
	private String value;
	private Consumer<String> onChange;

	/** The compiled row template and its source rows, typed-values mode only. */
	private List<XmlNode> template;
	private List<Object> items = List.of();
	private Function<Object, String> valueOf;
	private ItemList.Binder<Object> binder;

	/** Set when the template face child must be rebuilt. */
	private boolean faceStale = true;

	@Override
	public AttrTable<? extends Dropdown> attrs() { return ATTRS; }

	private Popup popup;
	private FieldPainter field;
	private ChipPainter chip;
	private int textColour, paleColour;

	@Override
	public void buildChildren(XmlNode declaration, WidgetFactory factory) {
		options = Option.read(declaration, factory);
		if (rowTemplate != null) template = factory.template(rowTemplate, declaration);
	}

	@Override
	public void onBuild(Theme theme) {
		super.onBuild(theme);
		field = new FieldPainter(theme, List.of());
		chip = new ChipPainter(theme, List.of());
		textColour = theme.colour("text");
		paleColour = theme.colour("pale");
	}

	public String value() { return value; }

	/** Programmatic value placements do NOT fire {@code onChange}; picks from the menu do. */
	public Dropdown value(String value) {
		this.value = value;
		faceStale = true;
		markDirty();
		return this;
	}

	public Dropdown options(List<Option> options) {
		this.options = options;
		markDirty();
		return this;
	}

	/** Switch to TYPED values: the menu shows {@code row-template} clones bound per item, and
	 *  {@code value} names the selected item's value. The same row-template then drives the
	 *  FACE. */
	@SuppressWarnings("unchecked")
	public <T> Dropdown rows(List<T> items, Function<T, String> value, ItemList.Binder<T> binder) {
		this.items = new ArrayList<>(items);
		this.valueOf = (Function<Object, String>) value;
		this.binder = (ItemList.Binder<Object>) binder;
		this.faceStale = true;
		markDirty();
		return this;
	}

	public Dropdown onChange(Consumer<String> handler) {
		this.onChange = handler;
		return this;
	}

	private class_2561 currentLabel() {
		for (Option option : options) if (option.value().equals(value)) return option.label();
		return class_2561.method_43473();
	}

	@Override
	protected Dim measureContent(int availW, int availH) {
		if (template != null) return new Dim(0, rowHeight + 2);
		class_327 font = DrawContext.font();
		int widest = font.method_27525(currentLabel());
		if (style == Style.FIELD) for (Option option : options) widest = Math.max(widest, font.method_27525(option.label()));
		// The face: a 5px left pad and the arrow's strip.
		return new Dim(widest + 5 + ARROW_SPACE, 14);
	}

	/**
	 * Template mode keeps ONE face child — the selected item, compiled like a row and bound
	 * like one — instead of painting the label. It is rebuilt here whenever it is stale.
	 */
	@Override
	protected void arrange() {
		if (template == null) return;
		if (faceStale) {
			faceStale = false;
			children.clear();
			for (Object item : items) {
				if (valueOf == null || !valueOf.apply(item).equals(value)) continue;
				Card face = new Card(this, item, value, 0);
				face.isFace = true;
				face.ui = ui;
				face.parent = this;
				children.add(face);
				try {
					face.add(ui.instantiate(template));
					binder.bind(face, item);
				} catch (RuntimeException e) {
					ui.report(e);
				}
				break;
			}
		}
		for (Widget face : children) face.layout(x + 1, y + 1, w - 2 - ARROW_SPACE, h - 2);
	}

	@Override
	protected void draw(DrawContext ctx) {
		if (!enabled) ctx.pushAlpha(0.5f);
		// The FIELD stays the same lit or not; the CHIP lights while its menu is open.
		if (style == Style.CHIP) {
			chip.on = popup != null;
			chip.paint(ctx, x, y, w, h);
		} else field.paint(ctx, x, y, w, h);
		// The label brightens under the cursor or while the menu is open.
		// In typed mode the face child paints the selected row instead of the static label.
		if (template == null) ctx.text(DrawContext.ellipsize(currentLabel(), w - 5 - ARROW_SPACE), x + 5,
			DrawContext.inkY(y, h), !containsMouse && popup == null ? paleColour : textColour, true);
		for (Widget face : children) face.render(ctx);

		// The down arrow: three rows tapering from 5 to 1 pixels wide.
		int cx = x + w - 9, cy = y + (h - 3) / 2;
		for (int row = 0; row < 3; row++) ctx.fill(cx + row, cy + row, 5 - row * 2, 1, paleColour);

		if (!enabled) ctx.popAlpha();
	}

	private void toggle() {
		if (popup != null) {
			ui.popups().close(popup);
			return;
		}
		OptionMenu menu = new OptionMenu(ui);
		menu.rowHeight = rowHeight;
		menu.columns = columns;
		menu.maxRows = maxRows;
		menu.letters = template == null;
		menu.minWidth = Math.max(w, listWidth);

		List<OptionMenu.Row> rows = new ArrayList<>();
		if (template == null) {
			for (Option option : options) {
				rows.add(new OptionMenu.Row(option.value(), option.label(), option.value().equals(value)));
			}
		} else {
			for (Object item : items) {
				rows.add(new OptionMenu.Row(item, class_2561.method_43473(), valueOf.apply(item).equals(value)));
			}
		}
		menu.rows(rows, template, binder).onPick(picked -> {
			String next = template == null ? (String) picked : valueOf.apply(picked);
			ui.popups().close(popup);
			if (next.equals(value)) return;
			value(next);
			if (onChange != null) onChange.accept(next);
		});

		popup = ui.popups().openAnchored(this, menu).keys(menu::key).onClose(() -> popup = null);
		playSound();
	}

	@Override
	public boolean mouseDown(Click click) {
		return click.button() == 0;
	}

	@Override
	public void click(Click click) {
		toggle();
	}

	@Override
	public void picked(Card card) {
		if (enabled) toggle();
	}

	@Override
	public void paintCard(DrawContext ctx, Card card) {
	}

	@Override
	public void activated(Card card) {
	}

	@Override
	public void rightClicked(Card card) {
	}

	@Override
	public String describe() {
		return "<dropdown> '" + id + "'";
	}

	@Override
	public boolean focusable() {
		return true;
	}

	@Override
	public boolean keyPressed(int key, int scanCode, int modifiers) {
		if (popup != null) return false;
		if (key == 257 || key == 32 || key == 264) {
			toggle();
			return true;
		}
		return false;
	}
}
