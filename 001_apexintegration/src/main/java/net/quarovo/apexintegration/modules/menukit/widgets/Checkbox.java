package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.CheckboxPainter;
import net.quarovo.apexintegration.modules.menukit.theme.ChipPainter;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A toggle with a label, drawn either as a small box or as a chip. Toggling plays the widget's
 * sound and reports the new state.
 *
 * <pre>{@code <checkbox label="..." checked="true"/>}</pre>
 */
@Environment(EnvType.CLIENT)
public class Checkbox extends Widget {

	public static final AttrTable<Checkbox> ATTRS = AttrTable.extend(Widget.ATTRS, Checkbox.class)
		.add("label", AttrTable.TEXT, null, (c, v) -> c.label = v)
		.add("checked", AttrTable.BOOL, null, (c, v) -> c.checked = v)
		//* {@code chip} draws the state as a lit chip instead of a box.
		.add("style", AttrTable.oneOf(Style.class), null, (c, v) -> c.style = v);

	// `box` is the control, `chip` a lit status tag.
	public enum Style { BOX, CHIP }

	private class_2561 label = class_2561.method_43473();
	private boolean checked;
	private Style style = Style.BOX;
	private Consumer<Boolean> onChange;

	private CheckboxPainter box;
	private ChipPainter chip;
	private int pale, white;

	@Override public AttrTable<? extends Checkbox> attrs() { return ATTRS; }

	@Override public void onBuild(Theme theme) {
		super.onBuild(theme);
		// Fresh painters are made at each build, so a theme change takes effect.
		this.box = new CheckboxPainter(theme, List.of());
		this.chip = new ChipPainter(theme, List.of());
		this.pale = theme.colour("pale");
		this.white = theme.colour("text");
	}

	/** The current state. */
	public boolean checked() { return this.checked; }
	/**
	 * Setting the state in code fires no onChange and plays no sound; the size does not depend on
	 * it, so no relayout is requested.
	 */
	public Checkbox checked(boolean checked) { this.checked = checked; return this; }
	public Checkbox label(class_2561 label) { this.label = label; markDirty(); return this; }
	/** Called with the new state whenever the user toggles it. */
	public Checkbox onChange(Consumer<Boolean> onChange) { this.onChange = onChange; return this; }

	@Override protected Dim measureContent(int availW, int availH) {
		class_327 font = DrawContext.font();
		// In the box style, the 8px box and a 3px space put the label at 11. The chip pads its
		// label by 10 overall.
		return this.style == Style.CHIP
			? new Dim(font.method_27525(this.label) + 10, 14)
			: new Dim(11 + font.method_27525(this.label), 9);
	}

	@Override protected void draw(DrawContext ctx) {
		// The push and the pop below are both guarded by the same enabled check, so they stay
		// paired.
		if (!this.enabled) ctx.pushAlpha(0.5f);
		if (this.style == Style.CHIP) {
			this.chip.on = this.checked;
			this.chip.paint(ctx, this.x, this.y, this.w, this.h);
			ctx.text(this.label, this.x + (this.w - DrawContext.font().method_27525(this.label)) / 2,
					DrawContext.inkY(this.y, this.h), this.checked ? this.white : this.pale, true);
		}
		else {
			// The box is centred vertically, and the label's top lines up with the box's top.
			int by = this.y + (this.h - 8) / 2;
			this.box.on = this.checked;
			this.box.paint(ctx, this.x, by, 8, 8);
			ctx.text(this.label, this.x + 11, by, this.pale, true);
		}
		if (!this.enabled) ctx.popAlpha();
	}

	// A left press is claimed here; the toggle happens on the full click.
	@Override public boolean mouseDown(Click click) { return click.button() == 0; }
	@Override public void click(Click click) {
		// The state flips before the listener runs, so it receives the new value. The sound plays
		// even when no listener is set.
		this.checked = !this.checked;
		playSound();
		if (this.onChange != null) this.onChange.accept(this.checked);
	}
}
