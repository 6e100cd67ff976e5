/*
 * Shows a horizontal row of options, read from <option> children or set from code, and keeps the
 * value of the one that is selected. Measuring, hit-testing and drawing all walk the options from
 * left to right using the same widthOf and gap, so measureContent, indexAt and draw agree on where
 * each option sits. Colours and the tab painter come from the theme in onBuild, which must run
 * before draw. A click on an unselected option stores its value, plays a sound and then passes the
 * new value to onChange.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.TabPainter;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;

/**
 * A row of mutually-exclusive options, drawn either as tabs or as chips. The option under
 * the mouse is exposed through {@link #hoveredOption()}.
 */
@Environment(EnvType.CLIENT)
public class OptionGroup extends Widget {

	public enum Style { TAB, CHIP }

	public static final AttrTable<OptionGroup> ATTRS =
			AttrTable.extend(Widget.ATTRS, OptionGroup.class)
					.add("option-width", AttrTable.SIZE, null, (g, s) -> g.optionWidth = s)
					.add("gap", AttrTable.INT, null, (g, s) -> g.gap = s)
					.add("style", AttrTable.oneOf(Style.class), null, (g, s) -> g.style = s);

	/**
	 * Only FIT or FIXED is accepted here; onBuild throws for any other kind.
	 */
	private Size optionWidth = Size.FIT;
	private int gap = 2;
	private Style style = Style.TAB;

	private List<Option> options = new ArrayList<>();
	/**
	 * Keyed by option value, so an entry for a value that no option carries is never looked up.
	 */
	private final Map<String, Integer> accents = new HashMap<>();
	private String value;
	/**
	 * Recomputed on every draw, so it reflects the last frame. It is null when the mouse is over
	 * no option or over a gap.
	 */
	private String hovered;
	private Consumer<String> onChange;
	/**
	 * All tabs share one painter, so its active flag is set for each option just before that
	 * option is painted.
	 */
	private TabPainter painter;
	private int white, pale, dim, outline, chipFill, chipOn;

	public OptionGroup() {
		height = Size.fixed(14);
	}

	@Override public AttrTable<? extends OptionGroup> attrs() { return ATTRS; }

	/** The options arrive as <option> children. */
	@Override public void buildChildren(XmlNode xml, WidgetFactory f) {
		options = Option.read(xml, f);
	}

	@Override public void onBuild(Theme theme) {
		super.onBuild(theme);
		if (optionWidth.kind() != Size.Kind.FIT && optionWidth.kind() != Size.Kind.FIXED) {
			throw new IllegalArgumentException("option-width is fit or a number");
		}
		painter = new TabPainter(theme, List.of());
		white = theme.colour("text"); pale = theme.colour("pale"); dim = theme.colour("dim");
		outline = theme.colour("outline");
		chipFill = theme.colour("chip-fill"); chipOn = theme.colour("chip-on");
	}

	/** Replace the options from code; this also clears all accents. */
	public OptionGroup options(List<Option> options) {
		// Accents are keyed by the old values, so they are cleared here; call accent after
		// options, not before.
		this.options = options;
		accents.clear();
		markDirty();
		return this;
	}

	/** Tint an option's chip toward a colour while it is selected; only the chip style uses this. */
	public OptionGroup accent(String value, int colour) {
		accents.put(value, colour);
		return this;
	}

	public String hoveredOption() { return hovered; }

	public String value() { return value; }
	/**
	 * Sets the selection without calling onChange or playing a sound. A value that no option has
	 * leaves every option unhighlighted.
	 */
	public OptionGroup value(String value) { this.value = value; return this; }
	public OptionGroup onChange(Consumer<String> onChange) { this.onChange = onChange; return this; }

	private int widthOf(Option o) {
		if (optionWidth.kind() == Size.Kind.FIXED) return optionWidth.amount();
		// A fit width is the label's pixel width plus side padding: a 30 px label gives 38 as a
		// chip or 40 as a tab.
		return DrawContext.font().method_27525(o.label()) + (style == Style.CHIP ? 8 : 10);
	}

	@Override protected Dim measureContent(int availW, int availH) {
		// Gaps fall only between options, and Math.max keeps an empty group at width 0. Three
		// options 40, 40 and 50 wide with gap 2 measure 134.
		int w = gap * Math.max(0, options.size() - 1);
		for (Option o : options) w += widthOf(o);
		return new Dim(w, 14);
	}

	private int indexAt(double mx) {
		int ix = x + padding.left();
		for (int i = 0; i < options.size(); i++) {
			int w = widthOf(options.get(i));
			// Only x is tested. A point in the gap after an option matches nothing, and ix then
			// moves on to the next option.
			if (mx >= ix && mx < ix + w) return i;
			ix += w + gap;
		}
		return -1;
	}

	@Override protected void draw(DrawContext ctx) {
		var font = DrawContext.font();
		int over = containsMouse ? indexAt(ctx.mouseX) : -1;
		hovered = over < 0 ? null : options.get(over).value();
		int ix = x + padding.left();
		// A disabled group draws at half alpha; this push is paired with the pop after the loop.
		if (!enabled) ctx.pushAlpha(0.5f);
		for (int i = 0; i < options.size(); i++) {
			Option o = options.get(i);
			int w = widthOf(o);
			boolean on = o.value().equals(value);
			if (style == Style.CHIP) {
				Integer accent = accents.get(o.value());
				// The outer fill forms a 1 px border: the accent when this chip is selected and
				// accented, otherwise the outline colour.
				ctx.fill(ix, y, w, h, on && accent != null ? accent : outline);
				// Unselected chips use chipFill and selected chips use chipOn. A selected chip
				// with an accent uses chipFill blended 45% toward the accent.
				ctx.fill(ix + 1, y + 1, w - 2, h - 2,
						!on ? chipFill : accent == null ? chipOn : mix(chipFill, accent, 0.45f));
			} else {
				painter.active = on;
				painter.paint(ctx, ix, y, w, h);
			}
			// The label is cut to w - 4 and centred on its cut width, so a label too long for its
			// option starts 2 px in.
			ctx.text(DrawContext.ellipsize(o.label(), w - 4),
					ix + (w - Math.min(font.method_27525(o.label()), w - 4)) / 2, y + 4,
					on ? white : over == i ? pale : dim, true);
			ix += w + gap;
		}
		if (!enabled) ctx.popAlpha();
	}

	private static int mix(int a, int b, float t) {
		// Each channel is a linear blend in which t is b's weight: red values 32 and 192 at t 0.45
		// give 17.6 + 86.4 = 104. The alpha of both inputs is dropped and the result is opaque.
		int r = Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
		int g = Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
		int bl = Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
		return 0xFF000000 | (r << 16) | (g << 8) | bl;
	}

	@Override public boolean mouseDown(Click click) {
		// Claims the press only for button 0 over an option, so presses on gaps or with other
		// buttons fall through.
		return click.button() == 0 && indexAt(click.x()) >= 0;
	}

	@Override public void click(Click click) {
		int i = indexAt(click.x());
		// Clicking the option that is already selected does nothing: there is no sound and no
		// onChange call.
		if (i < 0 || options.get(i).value().equals(value)) return;
		value = options.get(i).value();
		playSound();
		if (onChange != null) onChange.accept(value);
	}
}
