/*
 * Shows a texture at a fixed size, 16 by 16 unless declared, that highlights under the mouse and
 * reports left-button clicks to an optional handler. Disabled buttons draw at half alpha with no
 * highlight.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A bare clickable icon with a hover highlight.
 */
@Environment(EnvType.CLIENT)
public class IconButton extends Widget
{
    public static final AttrTable<IconButton> ATTRS = AttrTable.extend(Widget.ATTRS, IconButton.class)
                                                               .add("src", AttrTable.TEXTURE, null, (b, v) -> b.src = v)
                                                               .add("size", AttrTable.PAIR, null, (b, v) -> b.size = v);
    private TextureRef src = TextureRef.NONE;
    /**
     * The measured size comes only from this field, never from the texture, which is why changing
     * the source does not need a relayout.
     */
    private Dim size = new Dim(16, 16);
    private Consumer<Click> onClick;

    @Override
    public AttrTable<? extends IconButton> attrs()
    {
        return ATTRS;
    }

    public IconButton onClick(Consumer<Click> onClick)
    {
        this.onClick = onClick;
        return this;
    }

    public IconButton src(TextureRef src)
    {
        this.src = src;
        return this;
    }

    @Override
    protected Dim measureContent(int availW, int availH)
    {
        return this.size;
    }

    @Override
    protected void draw(DrawContext ctx)
    {
        // This push and the pop below share one condition so the alpha stack stays balanced.
        if (!this.enabled) ctx.pushAlpha(0.5f);
        // Translucent white highlight under the cursor
        if (this.enabled && this.containsMouse) ctx.fill(this.x, this.y, this.w, this.h, 0x4dffffff);
        // Unlike Icon, this draws across the full bounds and ignores padding.
        this.src.draw(ctx, this.x, this.y, this.w, this.h);
        if (!this.enabled) ctx.popAlpha();
    }

    @Override
    public boolean mouseDown(Click click)
    {
        // Only the left button is accepted.
        return click.button() == 0;
    }

    @Override
    public void click(Click click)
    {
        this.playSound();
        // The sound plays even when no handler is set.
        if (this.onClick != null) this.onClick.accept(click);
    }
}
