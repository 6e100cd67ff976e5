package net.quarovo.apexintegration.modules.menukit.widgets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * One of the toolkit's pill glyphs, by name -- {@code <pill name="..."/>}. It is sized to
 * the glyph text and drawn in white.
 */
@Environment(EnvType.CLIENT)
public class Pill extends Widget {

	public static final AttrTable<Pill> ATTRS = AttrTable.extend(Widget.ATTRS, Pill.class)
			.add("name", AttrTable.NAME, null, Pill::name);

	private String name = "";

	@Override public AttrTable<? extends Pill> attrs() { return ATTRS; }

	/** Draw a different pill. */
	public Pill name(String name) {
		this.name = name;
		// The width depends on the name, so layout must be redone.
		markDirty();
		return this;
	}

	@Override protected Dim measureContent(int availW, int availH) {
		// Measured from the same glyph text that draw renders, so the size matches what is drawn.
		int w = DrawContext.font().method_27525(MenuGlyphs.text("pill:" + name));
		return new Dim(w, 9);
	}

	@Override protected void draw(DrawContext ctx) {
		// Drawn at the padding offset with no shadow.
		ctx.text(MenuGlyphs.text("pill:" + name), x + padding.left(),
				y + padding.top(), 0xFFFFFFFF, false);
	}
}
