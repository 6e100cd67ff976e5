/*
 * Draws a texture reference into the widget's padded content box, sized by a declared pair when
 * one is given and otherwise by the texture's own size. When dimmed, it swaps the tint for a fixed
 * grey and lowers alpha around the single draw call.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * An image drawn at its texture's size or a declared size, tinted. The dim state draws it grey and
 * partly transparent.
 */
@Environment(EnvType.CLIENT)
public class Icon extends Widget
{
    public static final AttrTable<Icon> ATTRS = AttrTable.extend(Widget.ATTRS, Icon.class)
                                                         .add("src", AttrTable.TEXTURE, null, (i, v) -> i.src = v)
                                                         .add("size", AttrTable.PAIR, null, (i, v) -> i.size = v)
                                                         .add("tint", AttrTable.COLOUR, null, (i, v) -> i.tint = v)
                                                         .add("dim", AttrTable.BOOL, null, (i, v) -> i.dim = v);
    private TextureRef src = TextureRef.NONE;
    /**
     * A null size leaves sizing to the texture.
     */
    private Dim size;
    private int tint = 0xffffffff;
    private boolean dim;

    @Override
    public AttrTable<? extends Icon> attrs()
    {
        return ATTRS;
    }

    public Icon src(TextureRef src)
    {
        this.src = src;
        this.markDirty();
        return this;
    }

    /** Uses a plain texture with no further metadata. */
    public Icon src(class_2960 texture)
    {
        // The bare texture is wrapped in a TextureRef whose other fields are all zero, null or
        // false.
        return this.src(new TextureRef(texture, 0, 0, 0, 0, 0, 0, null, false, false));
    }

    public Icon tint(int colour)
    {
        // The builder passes the colour through DrawContext.opaque, whereas the tint attribute
        // stores its value as given.
        this.tint = DrawContext.opaque(colour);
        return this;
    }

    public Icon dim(boolean dim)
    {
        this.dim = dim;
        return this;
    }

    @Override
    protected Dim measureContent(int availW, int availH)
    {
        // A declared size wins outright, even when it differs from the texture's size.
        return this.size != null ? this.size : this.src.size();
    }

    @Override
    protected void draw(DrawContext ctx)
    {
        // Dimmed icons draw grey at reduced opacity
        if (this.dim) ctx.pushAlpha(0.6f);
        // The texture is stretched to the content box, and when dimmed the tint is ignored in
        // favour of the fixed grey.
        this.src.draw(ctx, this.x + this.padding.left(), this.y + this.padding.top(), this.w - this.padding.horizontal(), this.h - this.padding.vertical(), this.dim ? 0xff9a9a9a : this.tint);
        if (this.dim) ctx.popAlpha();
    }
}
