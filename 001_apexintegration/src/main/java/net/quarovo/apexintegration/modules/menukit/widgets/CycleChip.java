package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.DarkWellPainter;
import net.quarovo.apexintegration.modules.menukit.theme.Painter;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A label that cycles through {@code values}: a left click steps forward, a right click steps
 * back, wrapping at either end.
 *
 * <p>Renders its icon followed by its name, tinted brighter with an underline on hover so it
 * reads as clickable. Hovering raises a tooltip card listing the options and the click hints;
 * when {@code onReverse} is set, a middle click toggles reverse mode.
 */
@Environment(EnvType.CLIENT)
public class CycleChip extends Widget {

	public static final AttrTable<CycleChip> ATTRS = AttrTable.extend(Widget.ATTRS, CycleChip.class)
		.add("name", AttrTable.TEXT, null, (c, v) -> ((CycleChip) c).name = v)
		.add("icon", AttrTable.TEXTURE, null, (c, v) -> ((CycleChip) c).icon = v);

	@Override
	public AttrTable<? extends CycleChip> attrs() { return ATTRS; }
	private static final String MINI = "";
	private static final int SIZE = 11;

	private class_2561 name = class_2561.method_43473();
	private TextureRef icon = TextureRef.NONE;
	private List<Option> values = List.of();
	private String value;
	private boolean reversed;
	private Consumer<String> onChange;
	private Consumer<Boolean> onReverse;
	private Runnable onPress;
	private int pale, white;

	@Override
	public void onBuild(Theme theme) {
		super.onBuild(theme);
		pale = theme.colour("pale");
		white = theme.colour("text");
		tooltipCard(new Card(theme));
	}

	public CycleChip values(List<Option> values) {
		this.values = values;
		markDirty();
		return this;
	}

	public String value() { return value; }

	public CycleChip value(String value) {
		this.value = value;
		markDirty();
		return this;
	}

	/** Sets the reverse flag without firing {@code onReverse}. */
	public CycleChip reversed(boolean reversed) {
		this.reversed = reversed;
		markDirty();
		return this;
	}

	public CycleChip onChange(Consumer<String> onChange) {
		this.onChange = onChange;
		return this;
	}

	public CycleChip name(class_2561 name) {
		this.name = name;
		markDirty();
		return this;
	}

	/** Makes the chip a plain button: a left click runs this instead of stepping forward. */
	public CycleChip onPress(Runnable onPress) {
		this.onPress = onPress;
		return this;
	}

	/** Fires on every middle-click flip, after the state has toggled. */
	public CycleChip onReverse(Consumer<Boolean> onReverse) {
		this.onReverse = onReverse;
		return this;
	}

	private int index() {
		for (int i = 0; i < values.size(); i++) if (values.get(i).value().equals(value)) return i;
		return 0;
	}

	@Override
	protected Dim measureContent(int availW, int availH) {
		return new Dim(DrawContext.font().method_27525(name) + 3 + SIZE, SIZE);
	}

	@Override
	protected void draw(DrawContext ctx) {
		int labelX = x + SIZE + 3;
		boolean lit = enabled && containsMouse;
		icon.draw(ctx, x, y, SIZE, SIZE);
		// The name sits one pixel below the icon's top; on hover it brightens and is underlined.
		ctx.text(name, labelX, y + 1, lit ? white : pale, true);
		if (lit) ctx.fill(labelX, y + 9, DrawContext.font().method_27525(name), 1, white);
	}

	@Override
	public boolean mouseDown(Click click) {
		return click.button() == 0 || click.button() == 1 || click.button() == 2 && onReverse != null;
	}

	@Override
	public void click(Click click) {
		if (onPress == null) {
			step(1);
			return;
		}
		playSound();
		onPress.run();
	}

	@Override
	public void rightClick(Click click) {
		step(-1);
	}

	@Override
	public void middleClick(Click click) {
		if (onReverse == null) return;
		reversed = !reversed;
		markDirty();
		playSound();
		onReverse.accept(reversed);
	}

	private void step(int direction) {
		if (values.isEmpty()) return;
		value = values.get(Math.floorMod(index() + direction, values.size())).value();
		markDirty();
		playSound();
		if (onChange != null) onChange.accept(value);
	}

	/** The tooltip card: a bold header with the chip's name in the title colour, followed by
	 *  the current option's hint (its reverse hint while reversed) in pale; one row per option,
	 *  the current one green and bold, the others red; then a divider and the click hints,
	 *  icon then text. */
	private final class Card extends Widget {
		private static final int PAD_X = 7, PAD_Y = 6, GAP = 4, ROW = 11, HINT_ROW = 10;
		private static final int HINT = 0xFF8B93AF;

		private final Painter panel;
		private final int title, rim;
		private final TextureRef leftIcon, rightIcon, middleIcon;

		private Card(Theme theme) {
			panel = new DarkWellPainter(theme, List.of());
			title = theme.colour("cyan");
			rim = theme.colour("");
			leftIcon = theme.texture("click-left");
			rightIcon = theme.texture("click-right");
			middleIcon = theme.texture("click-middle");
		}

		private class_2561 header(Option current, boolean reversed) {
			class_2561 hint = current == null ? null : reversed && current.reverseHint() != null ? current.reverseHint() : current.hint();
			class_5250 header = CycleChip.this.name.method_27661().method_27692(class_124.field_1067).method_54663(title);
			return hint == null ? header : class_2561.method_43473().method_10852(header)
				.method_10852(class_2561.method_43470(" (").method_10852(hint).method_27693(")").method_54663(CycleChip.this.pale));
		}

		private class_2561 row(Option option, boolean current) {
			class_5250 row = class_2561.method_43470("").method_10852(option.label());
			return current ? row.method_27695(class_124.field_1060, class_124.field_1067) : row.method_27692(class_124.field_1061);
		}

		/** The hint strings, minicapitalised. */
		private List<class_2561> hints() {
			List<class_2561> hints = new ArrayList<>();
			for (String key : CycleChip.this.onReverse == null ? List.of("down", "") : List.of("down", "", "reverse")) {
				StringBuilder mini = new StringBuilder();
				for (char letter : class_2561.method_43471("menukit.cycle." + key).getString().toUpperCase(Locale.ROOT).toCharArray())
					mini.append(letter >= 'A' && letter <= 'Z' && letter - 'A' < MINI.length() ? MINI.charAt(letter - 'A') : letter);
				hints.add(class_2561.method_43470(mini.toString()).method_54663(HINT));
			}
			return hints;
		}

		@Override
		protected Dim measureContent(int availW, int availH) {
			class_327 font = DrawContext.font();
			List<class_2561> hints = hints();
			int width = font.method_27525(header(null, false));
			for (Option option : CycleChip.this.values) {
				width = Math.max(width, Math.max(font.method_27525(header(option, false)), font.method_27525(header(option, true))));
				width = Math.max(width, font.method_27525(row(option, true)) + 2);
			}
			for (class_2561 hint : hints) width = Math.max(width, 8 + font.method_27525(hint));
			int height = font.field_2000 + GAP + CycleChip.this.values.size() * ROW + GAP
				+ 1 + GAP + hints.size() * HINT_ROW - 1;
			return new Dim(width + 2 * PAD_X, height + 2 * PAD_Y);
		}

		@Override
		protected void draw(DrawContext ctx) {
			int textX = x + PAD_X, textY = y + PAD_Y, current = CycleChip.this.index();
			panel.paint(ctx, x, y, w, h);
			ctx.text(header(CycleChip.this.values.isEmpty() ? null : CycleChip.this.values.get(current), CycleChip.this.reversed),
				textX, textY, CycleChip.this.white, true);

			int rowsTop = textY + DrawContext.font().field_2000 + GAP;
			for (int i = 0; i < CycleChip.this.values.size(); i++) {
				ctx.text(row(CycleChip.this.values.get(i), i == current), textX, rowsTop + i * ROW + 1, CycleChip.this.white, true);
			}

			// A divider a GAP below the rows, then one hint per mouse button.
			int dividerY = rowsTop + CycleChip.this.values.size() * ROW + GAP - 1;
			ctx.fill(textX, dividerY, w - 2 * PAD_X, 1, rim);
			List<TextureRef> icons = List.of(leftIcon, rightIcon, middleIcon);
			List<class_2561> hints = hints();
			for (int i = 0; i < hints.size(); i++) {
				int hintY = dividerY + 1 + GAP + i * HINT_ROW;
				icons.get(i).draw(ctx, textX, hintY, 5, 7);
				ctx.text(hints.get(i), textX + 8, hintY, CycleChip.this.white, true);
			}
		}
	}
}
