package net.quarovo.apexintegration.modules.menukit.core;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.theme.Painter;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;

/** Common behavior for a {@link Widget} that owns an ordered list of child widgets laid out relative to the parent's bounds.
 *  This class itself only places absolutely positioned children; it does not perform flow layout. */
@Environment(EnvType.CLIENT)
public class WidgetGroup extends Widget {
    /**
     * Extends the base widget's table, so attributes defined on Widget still parse on groups.
     * Attributes left unset keep the field defaults below.
     */
    public static final AttrTable<WidgetGroup> ATTRS = AttrTable.extend(Widget.ATTRS, WidgetGroup.class)
        .add("gap", AttrTable.INT, null, (t, v) -> t.gap = v)
        .add("align", AttrTable.oneOf(Align.class), null, (t, v) -> t.align = v)
        .add("cross", AttrTable.oneOf(Align.class), null, (t, v) -> t.cross = v)
        .add("clip", AttrTable.BOOL, null, (t, v) -> t.clip = v)
        .add("paint", AttrTable.PAINTER, null, (t, v) -> t.paint = v);

    /**
     * Order is both draw order and reverse hit-test order, so later children sit on top.
     */
    protected final List<Widget> children = new ArrayList<>();

    // Layout attributes.
    public int gap;
    public Align align = Align.START;
    public Align cross = Align.START;
    public boolean clip;
    public Painter paint;

    @Override
    public AttrTable<? extends WidgetGroup> attrs() { return ATTRS; }

    @Override
    public void buildChildren(XmlNode node, WidgetFactory factory) {
        for (XmlNode c : node.children()) {
            Widget w = factory.widget(c);
            // The factory can yield null for a node. That node adds nothing, and the remaining
            // nodes are still built.
            if (w != null) add(w);
        }
    }

    /** The child widgets in document order. Preferably do not mutate the list directly; call {@link #add} /
     *  {@link #clear} so the tree is marked dirty. */
    public List<Widget> children() { return children; }

    /** Add a child and mark the subtree dirty so it re-arranges. */
    public void add(Widget child) {
        child.parent = this;
        children.add(child);
        markDirty();
    }

    /** Remove all children and mark the subtree dirty. */
    public void clear() {
        children.clear();
        markDirty();
    }

    /** The children that participate in in-flow layout (visible and not absolutely positioned). */
    protected List<Widget> flowChildren() {
        // A fresh list on every call; filtering never changes children.
        List<Widget> flow = new ArrayList<>(children.size());
        for (Widget c : children)
            if (c.visible && !c.absolute) flow.add(c);
        return flow;
    }

    /** The effective cross-axis alignment for one in-flow child. */
    protected Align crossAlign(Widget child) {
        // A child's own self alignment wins over the group's cross setting.
        return child.self != null ? child.self : cross;
    }

    // -----------------------------------------------------------------

    @Override
    protected void arrange() {
        // Position only absolutely placed children.
        placeAbsolute();
    }

    /** Position absolutely placed children against this group's box. */
    protected void placeAbsolute() {
        // Only visible children with absolute set are placed here. In-flow children are left
        // untouched, so a flow-layout subclass has to place them itself.
        for (Widget c : children) {
            if (!c.visible || !c.absolute) continue;
            // Width resolves against this group's size, then height against the height and that
            // width, so a child's height may follow its width.
            int cw = c.resolveWidth(w, h);
            int ch = c.resolveHeight(h, cw);
            // These switches must cover every anchor constant; a new one does not compile until
            // both handle it.
            int cx = switch (c.anchor) {
                case TOP_LEFT, BOTTOM_LEFT -> x + c.posX;
                // Right anchors count posX inward from the right edge: w 100, cw 20 and posX 5
                // give x + 75.
                case TOP_RIGHT, BOTTOM_RIGHT -> x + w - c.posX - cw;
                // Integer division drops the remainder: w 101 and cw 20 center at x + 40 before
                // posX is added.
                case CENTER -> x + (w - cw) / 2 + c.posX;
            };
            int cy = switch (c.anchor) {
                case TOP_LEFT, TOP_RIGHT -> y + c.posY;
                case BOTTOM_LEFT, BOTTOM_RIGHT -> y + h - c.posY - ch;
                case CENTER -> y + (h - ch) / 2 + c.posY;
            };
            c.layout(cx, cy, cw, ch);
        }
    }

    // -----------------------------------------------------------------

    @Override
    protected void draw(DrawContext ctx) {
        // The background paints before the clip is pushed, so it is never clipped; clipping
        // applies only to children.
        if (paint != null) paint.paint(ctx, x, y, w, h);
        if (clip) ctx.pushClip(x, y, w, h);
        for (Widget c : children) c.render(ctx);
        if (clip) ctx.popClip();
    }

    @Override
    public Widget hit(double mx, double my) {
        // An invisible group hides its whole subtree from hits.
        if (!visible) return null;
        boolean inside = contains(mx, my);
        if (clip && !inside) return null; // a clipped group hides what's outside it
        // Check children top-down (last drawn = topmost). Without clipping, a descendant may be hit
        // beyond this group's edge.
        for (int i = children.size() - 1; i >= 0; i--) {
            // Reverse order matches draw order, so the child drawn last wins where children
            // overlap.
            Widget hitChild = children.get(i).hit(mx, my);
            if (hitChild != null) return hitChild;
        }
        // No child claimed the point: the group itself is hit when the point lies inside it.
        return inside ? this : null;
    }
}
