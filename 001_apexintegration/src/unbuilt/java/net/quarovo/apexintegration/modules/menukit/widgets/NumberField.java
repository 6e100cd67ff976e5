/*
 * Keeps a long value, clamped to min and max, behind an EditField. Each edit is filtered by
 * accepts and then parsed. Text that parses inside the range becomes the value and reaches
 * onChange; anything else sets bad, which outlines the field while value keeps the last good
 * number. Arrow keys and the wheel nudge by step or shiftStep. Submitting or losing focus commits:
 * the text is rewritten grouped from value and onCommit fires.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.function.LongConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A number entry: an {@link EditField} clamped to {@code [min, max]},
 * stepped by the arrow keys and the wheel (further with shift), and
 * optionally entered in shorthand ("25k"). An optional {@code glyph} is
 * drawn before the text. Edits report through {@code onChange};
 * submitting or losing focus commits through {@code onCommit}.
 */
@Environment(EnvType.CLIENT)
public class NumberField extends EditField {

	public static final AttrTable<NumberField> ATTRS = AttrTable
			.extend(EditField.ATTRS, NumberField.class)
			.add("min", AttrTable.LONG, null, (f, v) -> ((NumberField) f).min = v)
			.add("max", AttrTable.LONG, null, (f, v) -> ((NumberField) f).max = v)
			.add("step", AttrTable.LONG, null, (f, v) -> ((NumberField) f).step = v)
			.add("shift-step", AttrTable.LONG, null, (f, v) -> ((NumberField) f).shiftStep = v)
			.add("glyph", AttrTable.NAME, null, (f, v) -> ((NumberField) f).glyph = v)
			.add("short", AttrTable.BOOL, null, (f, v) -> ((NumberField) f).shortForm = v);

	private long min;
	private long max = Long.MAX_VALUE;
	private long step = 1;
	private long shiftStep = 10;
	private String glyph;
	private boolean shortForm;

	private long value;
	private boolean bad;

	private LongConsumer onChange;
	private LongConsumer onCommit;

	private int badColour;

	@Override
	public AttrTable<? extends NumberField> attrs() {
		return ATTRS;
	}

	@Override
	public void onBuild(Theme theme) {
		super.onBuild(theme);
		badColour = theme.colour("bad");
		// The declared default reaches the screen with its grouping on.
		setText(grouped(value));
	}

	public long value() {
		return value;
	}

	public NumberField value(long value) {
		// Clamps, clears bad and rewrites the text, without calling onChange.
		this.value = Math.max(min, Math.min(max, value));
		bad = false;
		setText(grouped(this.value));
		return this;
	}

	public NumberField onChange(LongConsumer listener) {
		onChange = listener;
		return this;
	}

	public NumberField onCommit(LongConsumer listener) {
		onCommit = listener;
		return this;
	}

	/** The value with its digits grouped by commas. */
	private static String grouped(long value) {
		// Locale.US fixes the separator to a comma, the one parse strips, so 1234567 shows as
		// 1,234,567 and reads back.
		return NumberFormat.getIntegerInstance(Locale.US).format(value);
	}

	private class_2561 glyphText() {
		return glyph == null ? class_2561.method_43473() : MenuGlyphs.text(glyph);
	}

	@Override
	protected int textInset() {
		int width = DrawContext.font().method_27525(glyphText());
		// With no glyph the inset stays at 4; a glyph adds its width plus 2, since draw puts the
		// glyph at x + 4.
		return width == 0 ? 4 : 4 + width + 2;
	}

	@Override
	protected boolean accepts(String text) {
		// Shorthand allows one decimal point and a k or m suffix, as in 2.5k; both patterns also
		// take the empty string, which parse then rejects.
		return shortForm
				? text.matches("[0-9,]*\\.?[0-9]*[kKmM]?")
				: text.matches("[0-9,]*");
	}

	private Long parse(String text) {
		String clean = text.replace(",", "").toLowerCase(Locale.ROOT);
		// k multiplies by 1000 and m by 1,000,000, so 2.5k becomes 2.5 × 1000 = 2500 after
		// rounding.
		long multiplier = clean.endsWith("k") ? 1000 : clean.endsWith("m") ? 1_000_000 : 1;
		if (multiplier > 1)
			clean = clean.substring(0, clean.length() - 1);
		// A bare suffix leaves nothing, and a decimal point without a suffix is refused.
		if (clean.isEmpty() || (multiplier == 1 && clean.indexOf('.') >= 0))
			return null;
		try {
			return multiplier == 1
					? Long.parseLong(clean)
					: Math.round(Double.parseDouble(clean) * multiplier);
		} catch (NumberFormatException e) {
			// Digits too many for a long, or a lone point such as .k, throw here and give null.
			return null;
		}
	}

	@Override
	protected void changed(String text) {
		Long parsed = parse(text);
		// Out-of-range input is flagged rather than clamped, so the typed text stays as it is.
		bad = parsed == null || parsed < min || parsed > max;
		if (bad)
			return;
		value = parsed;
		if (onChange != null)
			onChange.accept(value);
	}

	private void nudge(int direction) {
		long next = Math.max(min, Math.min(max,
				value + direction * (class_437.method_25442() ? shiftStep : step)));
		// At a limit with valid text nothing happens; with bad text the nudge still runs,
		// rewriting the text from the clamped value.
		if (next == value && !bad)
			return;
		value(next);
		if (onChange != null)
			onChange.accept(value);
	}

	private void commit() {
		// Reapplying the value reformats the text and drops any bad edit back to the last good
		// number.
		value(value);
		if (onCommit != null)
			onCommit.accept(value);
	}

	@Override
	protected void submitted() {
		commit();
	}

	@Override
	public void focusChanged() {
		super.focusChanged();
		if (!focused)
			commit();
	}

	@Override
	public boolean keyPressed(int key, int scan, int mods) {
		// 265 is the up arrow, 264 the down arrow
		if (key == 265 || key == 264) {
			nudge(key == 265 ? 1 : -1);
			return true;
		}
		return super.keyPressed(key, scan, mods);
	}

	@Override
	public boolean wheel(double mx, double my, double amount) {
		// Any amount that is not positive steps down, and the wheel is always consumed.
		nudge(amount > 0 ? 1 : -1);
		return true;
	}

	@Override
	protected void draw(DrawContext ctx) {
		super.draw(ctx);
		ctx.text(glyphText(), x + 4, DrawContext.inkY(y, h), -1, false);
		if (bad)
			ctx.outline(x, y, w, h, badColour);
	}
}
