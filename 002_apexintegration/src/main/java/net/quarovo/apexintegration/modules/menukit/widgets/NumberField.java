/*
 * Keeps a bounded long in step with the text of an edit field. Each edit is filtered by accepts
 * and parsed by parse, and the result is stored only when it parses and lies in min..max;
 * otherwise the field is flagged bad and outlined. Arrow keys and the wheel nudge the held value
 * and clamp it to the range. A commit, on Enter or on focus loss, rewrites the text from the held
 * value, which drops any bad text. onChange fires on accepted edits and nudges, onCommit on each
 * commit, and onSubmit only when Enter is pressed on valid text.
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
import org.lwjgl.glfw.GLFW;

/**
 * An {@link EditField} that holds a bounded number: arrow-key and scroll-wheel nudging, an optional
 * left glyph, and an optional short-form input that understands {@code k} (x1,000) and {@code m}
 * (x1,000,000).
 */
@Environment(EnvType.CLIENT)
public class NumberField extends EditField
{
	public static final AttrTable<NumberField> ATTRS = AttrTable.extend(EditField.ATTRS, NumberField.class)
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
	private LongConsumer onSubmit;
	private int badColour;

	@Override
	public AttrTable<? extends NumberField> attrs()
	{
		return ATTRS;
	}

	@Override
	public void onBuild(Theme theme)
	{
		super.onBuild(theme);
		badColour = theme.colour("bad");
		// Rewrites the text so a freshly built field shows the held value in grouped form rather
		// than whatever text it had.
		setText(grouped(value));
	}

	public long value()
	{
		return value;
	}

	public NumberField value(long v)
	{
		// Clamps before storing, so with min 0 and max 100, value(250) holds 100. The text is
		// rewritten and any bad flag is cleared.
		value = Math.max(min, Math.min(max, v));
		bad = false;
		setText(grouped(value));
		return this;
	}

	public NumberField onChange(LongConsumer consumer)
	{
		onChange = consumer;
		return this;
	}

	public NumberField onCommit(LongConsumer consumer)
	{
		onCommit = consumer;
		return this;
	}

	public NumberField onSubmit(LongConsumer consumer)
	{
		onSubmit = consumer;
		return this;
	}

	/** Sets the bounds; the held value is not clamped to them until the next commit. */
	public NumberField range(long lo, long hi)
	{
		min = lo;
		max = hi;
		return this;
	}

	/** Clears the text without changing the held value. */
	public NumberField blank()
	{
		bad = false;
		setText("");
		return this;
	}

	/** False when the field is empty or out of range. */
	public boolean valid()
	{
		return !bad && !text().isEmpty();
	}

	private static String grouped(long value)
	{
		// Uses the US locale so the separators are always commas, which accepts and parse both
		// allow; 1234567 becomes "1,234,567".
		return NumberFormat.getIntegerInstance(Locale.US).format(value);
	}

	private class_2561 glyphText()
	{
		return glyph == null ? class_2561.method_43473() : MenuGlyphs.text(glyph);
	}

	@Override
	protected int textInset()
	{
		int glyphWidth = DrawContext.font().method_27525(glyphText());
		// Without a glyph the text starts 4 px in. A glyph 8 px wide gives 4 + 8 + 2 = 14, leaving
		// a 2 px gap after it.
		return glyphWidth == 0 ? 4 : 4 + glyphWidth + 2;
	}

	@Override
	protected boolean accepts(String text)
	{
		// In short form, text such as "1,2.5k" passes this filter and parse then decides its
		// meaning. Otherwise only digits and commas can be typed.
		return text.matches(shortForm ? "[0-9,]*\\.?[0-9]*[kKmM]?" : "[0-9,]*");
	}

	private Long parse(String text)
	{
		// Commas are stripped first, so "2,500" parses as 2500. "1.5K" becomes "1.5" with scale
		// 1000 and rounds to 1500.
		text = text.replace(",", "").toLowerCase(java.util.Locale.ROOT);
		long scale = 1;
		if (text.endsWith("k"))
			scale = 1_000;
		else if (text.endsWith("m"))
			scale = 1_000_000;
		if (scale > 1)
			text = text.substring(0, text.length() - 1);

		// A bare scale letter means nothing, and neither does a fraction without one
		if (text.isEmpty() || scale == 1 && text.indexOf('.') >= 0)
			return null;

		try
		{
			// A plain number too large for a long throws here and is treated as unparseable.
			return scale == 1 ? Long.parseLong(text)
				: Math.round(Double.parseDouble(text) * scale);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	@Override
	protected void changed(String text)
	{
		Long parsed = parse(text);
		// On bad input the held value keeps its last good number, and that number is what a later
		// commit restores.
		bad = parsed == null || parsed < min || parsed > max;
		if (bad)
			return;
		value = parsed;
		if (onChange != null)
			onChange.accept(value);
	}

	private void nudge(int direction)
	{
		long amount = class_437.method_25442() ? shiftStep : step;
		// With value 95, step 10 and max 100, an upward nudge lands on 100.
		long next = Math.max(min, Math.min(max, value + direction * amount));
		// A nudge also runs when the text is bad, even if the number is unchanged, so that the
		// text is rewritten and the bad flag cleared.
		if (next != value || bad)
		{
			value(next);
			if (onChange != null)
				onChange.accept(value);
		}
	}

	private void commit()
	{
		// Reapplies the held value so it is clamped to any bounds set since by range, and the text
		// is reformatted.
		value(value);
		if (onCommit != null)
			onCommit.accept(value);
	}

	@Override
	protected void submitted()
	{
		// Without a submit handler, Enter just commits
		if (onSubmit == null)
			commit();
		else if (valid())
		{
			// When a submit handler exists and the text is invalid, Enter does nothing at all.
			commit();
			onSubmit.accept(value);
		}
	}

	/**
	 * Losing focus commits, which rewrites the text from the last valid value.
	 */
	@Override
	public void focusChanged()
	{
		super.focusChanged();
		if (!focused)
			commit();
	}

	@Override
	public boolean keyPressed(int key, int scan, int mods)
	{
		if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN)
		{
			nudge(key == GLFW.GLFW_KEY_UP ? 1 : -1);
			return true;
		}
		return super.keyPressed(key, scan, mods);
	}

	@Override
	public boolean wheel(double mouseX, double mouseY, double amount)
	{
		nudge(amount > 0 ? 1 : -1);
		return true;
	}

	@Override
	protected void draw(DrawContext ctx)
	{
		super.draw(ctx);
		// Draws at the same 4 px lead that textInset reserves, so the glyph sits in the gap before
		// the text.
		ctx.text(glyphText(), x + 4, DrawContext.inkY(y, h), 0xFFFFFFFF, false);
		if (bad)
			ctx.outline(x, y, w, h, badColour);
	}
}
