/*
 * Resolves a glyph name through MenuGlyphs and shows that glyph, or the widget's own text when
 * there is no name or the lookup comes back empty, always passing the result through
 * MenuGlyphs.styled. Measuring and drawing both call the same lookup, so a glyph change is picked
 * up on the next layout, and the scale factor enlarges the measured box and the drawn text alike.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A named glyph from {@link MenuGlyphs}, or plain text when no glyph is found, drawn at a scale.
 */
@Environment(EnvType.CLIENT)
public class Glyph extends Widget
{
    /**
     * The name and text attributes can both be set from markup; when the name resolves to a glyph,
     * that glyph wins over the text.
     */
    public static final AttrTable<Glyph> ATTRS = AttrTable.extend(Widget.ATTRS, Glyph.class)
                                                          .add("name", AttrTable.NAME, null, Glyph::name)
                                                          .add("text", AttrTable.NAME, null, (g, v) -> g.text = v)
                                                          .add("colour", AttrTable.COLOUR, null, (g, v) -> g.colour = v)
                                                          .add("scale", AttrTable.FLOAT, null, (g, v) -> g.scale = v);
    private String name;
    private String text = "";
    private int colour = 0xffffffff;
    private float scale = 1.0f;

    @Override
    public AttrTable<? extends Glyph> attrs()
    {
        return ATTRS;
    }

    public Glyph name(String name)
    {
        this.name = name;
        this.markDirty();
        return this;
    }

    public Glyph text(String text)
    {
        // Clearing the name matters, because shown() prefers any name that resolves, which would
        // otherwise keep hiding the new text.
        this.name = null;
        this.text = text;
        this.markDirty();
        return this;
    }

    /** The named glyph, falling back to the declared text when there is none. */
    private class_2561 shown()
    {
        // For example, a null name or an unknown name yields an empty string here, so the declared
        // text is styled and shown instead.
        String glyph = this.name == null ? "" : MenuGlyphs.get(this.name);
        return MenuGlyphs.styled(glyph.isEmpty() ? this.text : glyph);
    }

    @Override
    protected Dim measureContent(int availW, int availH)
    {
        // The width is scaled and rounded up: text 10 wide at scale 1.5 measures 15, and the
        // height 9 × 1.5 = 13.5 becomes 14.
        int uiW = class_3532.method_15386(DrawContext.font().method_27525(this.shown()) * this.scale);
        return new Dim(uiW, class_3532.method_15386(9.0f * this.scale)); // 9 is the font's line height
    }

    @Override
    protected void draw(DrawContext ctx)
    {
        class_4587 pose = ctx.graphics.method_51448();
        pose.method_22903();
        // The translation to the padded origin comes before the scale, so padding stays unscaled
        // and the text grows from its top-left corner.
        pose.method_46416(this.x + this.padding.left(), this.y + this.padding.top(), 0.0f);
        pose.method_22905(this.scale, this.scale, 1.0f);
        // Drawn without shadow
        ctx.text(this.shown(), 0, 0, this.colour, false);
        pose.method_22909();
    }
}
