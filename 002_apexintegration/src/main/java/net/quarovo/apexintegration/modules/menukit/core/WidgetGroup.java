package net.quarovo.apexintegration.modules.menukit.core;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.theme.Painter;
import net.quarovo.apexintegration.modules.menukit.theme.WellPainter;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;

/** A widget with children — the base every layout stub and container extends. */
@Environment(EnvType.CLIENT)
public class WidgetGroup extends Widget {

    /** The schema the XML loader and editor panels read — extend it to add a subclass's own attributes. */
    public static final AttrTable<WidgetGroup> ATTRS = AttrTable.extend(Widget.ATTRS, WidgetGroup.class)
            .add("gap", AttrTable.INT, null, (w, v) -> w.gap = v)
            .add("align", AttrTable.oneOf(Align.class), null, (w, v) -> w.align = v)
            .add("cross", AttrTable.oneOf(Align.class), null, (w, v) -> w.cross = v)
            .add("clip", AttrTable.BOOL, null, (w, v) -> w.clip = v)
            .add("paint", AttrTable.PAINTER, null, (w, v) -> w.paint = v)
            .add("band-until", AttrTable.NAME, null, (w, v) -> w.bandUntil = v);

    /**
     * List order is paint order: later children draw over earlier ones, and hit() tests them
     * first.
     */
    protected final List<Widget> children = new ArrayList<>();

    public int gap;

    public Align align = Align.START;

    /** The default cross-axis alignment for in-flow children that set none of their own. */
    public Align cross = Align.START;

    /** Clip children to this group's bounds while rendering them. */
    public boolean clip;

    /** A panel behind the children; a {@link WellPainter} is clipped to the {@code band-until} child's top. */
    public Painter paint;

    /** The id of the child a {@link WellPainter} {@code paint} stops at. */
    public String bandUntil;

    /**
     * Returns this class's static table, so a subclass with its own extended table must override
     * this, or the loader and editor see only these attributes.
     */
    @Override
    public AttrTable<? extends WidgetGroup> attrs() {
        return ATTRS;
    }

    @Override
    public void buildChildren(XmlNode node, WidgetFactory factory) {
        // A null from the factory is skipped, so children the factory declines never get a slot.
        for (XmlNode child : node.children()) {
            Widget w = factory.widget(child);
            if (w != null) {
                add(w);
            }
        }
    }

    /** The children, in order, including hidden and absolute ones. */
    public List<Widget> children() {
        return children;
    }

    /** Adds a child and marks the tree for re-layout. */
    public void add(Widget child) {
        child.parent = this;
        children.add(child);
        markDirty();
    }

    /** Removes every child and marks the tree for re-layout. */
    public void clear() {
        children.clear();
        markDirty();
    }

    /** The children that flow with this group: visible and not absolutely placed. */
    protected List<Widget> flowChildren() {
        List<Widget> flow = new ArrayList<>(children.size());
        for (Widget child : children) {
            if (child.visible && !child.absolute) {
                flow.add(child);
            }
        }
        return flow;
    }

    /** The effective cross-axis alignment of {@code child}: its own, or this group's default. */
    protected Align crossAlign(Widget child) {
        return child.self != null ? child.self : cross;
    }

    @Override
    protected void arrange() {
        // The base group places only absolute children; in-flow children are left where they are
        // for subclasses to arrange.
        placeAbsolute();
    }

    /** Places {@link #absolute} children within this group's bounds, anchored to one corner or the centre. */
    protected void placeAbsolute() {
        for (Widget child : children) {
            if (!(child.visible && child.absolute)) {
                continue;
            }
            // Height is resolved after width and is given the resolved width.
            int cw = child.resolveWidth(w, h);
            int ch = child.resolveHeight(h, cw);
            // posX runs inward from the anchored edge. With w=200, cw=50 and posX=10, a right
            // anchor gives x+140; CENTER gives x+75+10.
            int cx = switch (child.anchor) {
                case TOP_LEFT, BOTTOM_LEFT -> x + child.posX;
                case TOP_RIGHT, BOTTOM_RIGHT -> x + w - child.posX - cw;
                case CENTER -> x + (w - cw) / 2 + child.posX;
            };
            int cy = switch (child.anchor) {
                case TOP_LEFT, TOP_RIGHT -> y + child.posY;
                case BOTTOM_LEFT, BOTTOM_RIGHT -> y + h - child.posY - ch;
                case CENTER -> y + (h - ch) / 2 + child.posY;
            };
            child.layout(cx, cy, cw, ch);
        }
    }

    @Override
    protected void draw(DrawContext ctx) {
        // The band applies only when band-until is set and the painter is a WellPainter; any other
        // painter ignores bandUntil.
        Widget stopAt = bandUntil != null && paint instanceof WellPainter
                ? Ui.findIn(this, bandUntil, Widget.class) : null;
        // Band height is the stop child's offset from this top, clamped to 0..h. With y=100, h=80
        // and the child at y=150 it is 50. A child above the group gives 0. A missing or hidden
        // child paints the full panel.
        if (stopAt != null && stopAt.visible) {
            ((WellPainter) paint).paint(ctx, x, y, w, h, Math.clamp(stopAt.y - y, 0, h));
        } else if (paint != null) {
            paint.paint(ctx, x, y, w, h);
        }
        // Clipping starts after the panel, so only children are clipped; the push and pop stay
        // paired.
        if (clip) {
            ctx.pushClip(x, y, w, h);
        }
        for (Widget child : children) {
            child.render(ctx);
        }
        if (clip) {
            ctx.popClip();
        }
    }

    @Override
    public Widget hit(double mouseX, double mouseY) {
        if (!visible) {
            return null;
        }
        // Without clip, children drawn outside the bounds can still be hit; with clip, any point
        // outside is rejected.
        boolean inside = contains(mouseX, mouseY);
        if (clip && !inside) {
            return null;
        }
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget found = children.get(i).hit(mouseX, mouseY);
            if (found != null) {
                return found;
            }
        }
        // The group itself counts only when the point is inside and no child claimed it.
        return inside ? this : null;
    }
}
