/*
 * Draws one item stack at the box centre with the PreviewBox camera. Its size is the box's smaller
 * side times FIT times zoom. It rotates by pitch, then by yaw plus an optional spin angle. Flat
 * item lighting is switched on around models that need it.
 */
package net.quarovo.apexintegration.modules.menukit.preview;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/** Renders an item model in the box, optionally spinning always or while hovered. */
@Environment(EnvType.CLIENT)
public class ItemPreview extends PreviewBox {

	public static final AttrTable<ItemPreview> ATTRS = AttrTable.extend(PreviewBox.ATTRS, ItemPreview.class)
			.add("spin", AttrTable.oneOf(ItemView.Spin.class), null, (box, value) -> box.spin = value);

	/** Fraction of the smaller box side the item fills at zoom 1. */
	private static final float FIT = 0.7F;

	/**
	 * OFF by default. HOVER spins only while containsMouse is true.
	 */
	private ItemView.Spin spin = ItemView.Spin.OFF;
	private class_1799 stack;


	@Override
	public AttrTable<? extends ItemPreview> attrs() {
		return ATTRS;
	}


	public ItemPreview stack(class_1799 stack) {
		this.stack = stack;
		return this;
	}


	@Override
	protected void drawModel(DrawContext context) {
		// A null or empty stack draws nothing.
		if (stack == null || stack.method_7960()) {
			return;
		}
		class_310 client = class_310.method_1551();
		// The model is looked up every frame against the current level.
		class_1087 model = client.method_1480().method_4019(stack, client.field_1687, null, 0);
		boolean flat = !model.method_24304();
		boolean spinning = spin == ItemView.Spin.ALWAYS || spin == ItemView.Spin.HOVER && containsMouse;
		// Example: w 100, h 80, zoom 1 gives 80 × 0.7 = 56.
		float size = Math.min(w, h) * FIT * zoom;
		class_4587 pose = context.graphics.method_51448();
		pose.method_22903();
		// A depth of 150 on top of the 100 that draw has already pushed.
		pose.method_46416(x + w / 2.0F, y + h / 2.0F, 150.0F);
		// The y scale is negated so the model's up axis matches screen y, which grows downward.
		pose.method_22905(size, -size, size);
		pose.method_22907(class_7833.field_40714.rotationDegrees(pitch));
		// time % 14400 / 40 sweeps 0 to 360 degrees, so one turn takes 14400 time units; e.g. time
		// 7200 adds 180.
		pose.method_22907(class_7833.field_40716.rotationDegrees(yaw + (spinning ? (context.time % 14400) / 40.0F : 0.0F)));
		/* Models without block light get flat item lighting while they render. */
		if (flat) {
			class_308.method_24210();
		}
		client.method_1480().method_23179(stack, class_811.field_4317, false, pose,
				context.graphics.method_51450(), 15728880, class_4608.field_21444, model);
		context.graphics.method_51452();
		if (flat) {
			class_308.method_24211();
		}
		pose.method_22909();
	}
}
