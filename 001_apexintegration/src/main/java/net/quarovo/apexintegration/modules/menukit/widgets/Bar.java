package net.quarovo.apexintegration.modules.menukit.widgets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A fixed-height filled bar, painted by a bar painter and filled with {@link #frac}.
 */
@Environment(EnvType.CLIENT)
public class Bar extends Widget {

    /**
     * This widget's own attributes: just its fill {@code colour} name, applied at build. The fill
     * fraction is set with {@link #frac}, not an attribute.
     */
    public static final AttrTable<Bar> ATTRS = AttrTable.<Bar>extend(Widget.ATTRS, Bar.class)
            .add("colour", AttrTable.NAME, null, (w, v) -> w.colour = v);

    /**
     * This colour name is handed to the painter as its argument when the bar is built.
     */
    private String colour = "style";
    private net.quarovo.apexintegration.modules.menukit.theme.BarPainter painter;
    private float frac;

    public Bar() {
        // The fixed height of 7 matches the height measureContent reports.
        height = net.quarovo.apexintegration.modules.menukit.core.Size.fixed(7);
    }

    @Override public AttrTable<? extends Bar> attrs() { return ATTRS; }

    @Override
    public void onBuild(net.quarovo.apexintegration.modules.menukit.theme.Theme theme) {
        super.onBuild(theme);
        // A new painter is made on every build, so a rebuild drops any colour set by colour(int).
        painter = new net.quarovo.apexintegration.modules.menukit.theme.BarPainter(theme, java.util.List.of(colour));
    }

    /** 0..1 fill. */
    public Bar frac(float frac) { this.frac = frac; return this; }

    /** Overrides the fill colour at runtime, once the bar is built. */
    public Bar colour(int rgb) { if (painter != null) painter.colour(rgb); return this; }

    @Override
    protected net.quarovo.apexintegration.modules.menukit.core.Dim measureContent(int aw, int ah) {
        return new net.quarovo.apexintegration.modules.menukit.core.Dim(40, 7);
    }

    @Override
    protected void draw(DrawContext ctx) {
        // The fraction is copied to the painter on every draw. It is not clamped here.
        painter.frac = frac;
        painter.paint(ctx, x, y, w, h);
    }
}
