/*
 * Lays out a vertical list of rows and 1 px separators inside an inset, scrolls that list with a
 * Scroller, and turns row clicks into back, reselect or select callbacks. Children come only from
 * nav-row and separator elements. arrange adds up the visible heights, sizes the scroller,
 * optionally reveals the current row, then calls place to position each child shifted by the
 * scroll offset. draw advances the scroll animation and re-places children whenever it moves. A
 * click that selects a new row goes through current(id), which sets the reveal flag that the next
 * arrange consumes.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Insets;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.DarkWellPainter;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;

/** Vertical nav rail: selectable rows and separators, painted as a dark well by
 *  default and scrolled with the wheel. Adds onReselect (clicking the current row
 *  again). */
@Environment(EnvType.CLIENT)
public class Nav extends WidgetGroup {
    /**
     * Drawn as a single line in the theme's nav-rim colour along its top edge; place gives it 1 px
     * of height but advances 2 px past it.
     */
    public static class Separator extends Widget {
        private int colour;
        @Override public void onBuild(Theme theme) { super.onBuild(theme); this.colour = theme.colour("nav-rim"); }
        @Override protected void draw(DrawContext ctx) { ctx.fill(x, y, w, 1, colour); }
    }

    public static final AttrTable<Nav> ATTRS = AttrTable.extend(WidgetGroup.ATTRS, Nav.class)
            .add("row-height", AttrTable.INT, null, (x, v) -> x.rowHeight = v)
            .add("row-pitch", AttrTable.INT, null, (x, v) -> x.rowPitch = v)
            .add("inset", AttrTable.INSETS, null, (x, v) -> x.inset = v);

    /**
     * Rows are 19 px tall but step 20 px, so consecutive rows have a 1 px gap between them.
     */
    private int rowHeight = 19;
    private int rowPitch = 20;
    private Insets inset = new Insets(3, 4, 3, 4);
    private Consumer<String> onSelect;     // row id
    private Consumer<String> onReselect;   // id of an already-current row
    private Runnable onBack;               // the back row
    private final Scroller scroller = new Scroller();
    private boolean revealCurrent; // scroll to the current row on the next arrange, once

    private int thumbColour;

    @Override public AttrTable<? extends Nav> attrs() { return ATTRS; }

    /**
     * Any other element name is reported through factory.error and skipped, and a null widget from
     * the factory is dropped rather than added.
     */
    @Override public void buildChildren(XmlNode xml, WidgetFactory factory) {
        for (var c : xml.children()) {
            if (!c.name().equals("nav-row") && !c.name().equals("separator")) {
                factory.error(c, "<nav> takes <nav-row> and <separator> children");
                continue;
            }
            var w = factory.widget(c);
            if (w != null) add(w);
        }
    }

    @Override public void onBuild(Theme theme) {
        super.onBuild(theme);
        // A painter already set, for example from attributes, is kept; the dark well is only the
        // fallback.
        if (paint == null) paint = new DarkWellPainter(theme, List.of());
        this.thumbColour = theme.colour("scroll-thumb");
    }

    /**
     * Linear scan that returns the first NavRow with a matching id, or null when none matches;
     * count, tag and rowEnabled all ignore unknown ids.
     */
    private NavRow row(String id) {
        for (Widget c : children)
            if (c instanceof NavRow r && id.equals(r.id)) return r;
        return null;
    }

    /** Mark the row with this id as current and scroll it into view. */
    public Nav current(String id) {
        // Every row is rewritten, so at most one row ends up current, and a null id clears the
        // mark from all of them.
        for (Widget c : children) if (c instanceof NavRow r) r.current = id != null && id.equals(r.id);
        revealCurrent = true;
        markDirty();
        return this;
    }

    /** Count badge on a row; 0 hides it. */
    public Nav count(String id, int count) {
        NavRow r = row(id);
        if (r != null) r.count = count;
        return this;
    }

    /** Right-aligned tag on a row ("[NEW]", "[BETA]"), left of the count badge;
     *  null or empty hides it. */
    public Nav tag(String id, class_2561 tag) {
        NavRow r = row(id);
        if (r != null) r.tag = tag;
        return this;
    }

    /** Enable or disable a row; a disabled row stays visible and shows the reason
     *  on hover. */
    public Nav rowEnabled(String id, boolean enabled, class_2561 reason) {
        NavRow r = row(id);
        if (r == null) return this;
        r.enabled = enabled;
        // The reason is only applied as a tooltip when the row is disabled.
        if (!enabled) r.tooltip(reason);
        return this;
    }

    /** Remove every child whose id satisfies the predicate. */
    public Nav removeRows(Predicate<String> ids) {
        // The predicate sees every child that has an id, separators included; markDirty runs only
        // if something was actually removed.
        if (children.removeIf(c -> c.id != null && ids.test(c.id))) markDirty();
        return this;
    }

    public Nav onSelect(Consumer<String> listener) { this.onSelect = listener; return this; }
    public Nav onReselect(Consumer<String> listener) { this.onReselect = listener; return this; }
    public Nav onBack(Runnable listener) { this.onBack = listener; return this; }

    /**
     * Checked in priority order: a back row fires only onBack, a row that is already current fires
     * only onReselect, and any other row becomes current before onSelect receives its id.
     */
    void clicked(NavRow row) {
        if (row.back) {
            if (onBack != null) onBack.run();
            return;
        }
        if (row.current) {
            if (onReselect != null) onReselect.accept(row.id);
            return;
        }
        current(row.id);
        if (onSelect != null) onSelect.accept(row.id);
    }

    @Override
    protected Dim measureContent(int availW, int availH) {
        // The width is a fixed 120. The height is the vertical inset plus 20 per visible row and 2
        // per visible separator, so three rows and one separator add 62.
        int h = inset.vertical();
        for (Widget c : children) if (c.visible) h += c instanceof Separator ? 2 : rowPitch;
        return new Dim(120, h);
    }

    @Override protected void arrange() {
        int h = inset.vertical(), currentY = -1;
        for (Widget c : children) {
            if (!c.visible) continue;
            // Taken before this row's height is added, so it marks where the row begins, with the
            // bottom inset removed from the running total.
            if (c instanceof NavRow row && row.current) currentY = h - inset.bottom();
            h += c instanceof Separator ? 2 : rowPitch;
        }
        // With clipping off, the viewport equals the content height, so nothing can overflow or
        // scroll.
        scroller.size(clip ? this.h : h, h);
        if (revealCurrent && currentY >= 0)
            scroller.reveal(currentY - inset.top(), rowHeight + inset.vertical());
        // Cleared even when no row is current, so a reveal request never carries over to a later
        // arrange.
        revealCurrent = false;
        place();
    }

    private void place() {
        // Children are positioned in screen space minus the scroll offset, so scrolled rows can
        // lie outside the rail's bounds.
        int ry = y + inset.top() - scroller.offset();
        for (Widget c : children) {
            if (!c.visible) continue;
            if (c instanceof Separator) {
                // Separators are inset 4 px further on each side than rows.
                c.layout(x + inset.left() + 4, ry, w - inset.horizontal() - 8, 1);
                ry += 2;
            } else {
                c.layout(x + inset.left(), ry, w - inset.horizontal(), rowHeight);
                ry += rowPitch;
            }
        }
    }

    @Override protected void draw(DrawContext ctx) {
        // Children are re-laid out only when advance reports movement, so a scroll animation
        // slides the rows without a full arrange.
        if (scroller.advance(ctx.time)) place();
        super.draw(ctx);
        if (scroller.overflows())
            scroller.draw(ctx, x + w - 3, y, 2, false, 0, thumbColour);
    }

    @Override public boolean wheel(double mx, double my, double amount) {
        // One wheel notch scrolls by one row pitch. The sign is flipped so a positive amount moves
        // the list back toward the top. When the scroller cannot move, the event passes up to the
        // parent.
        if (scroller.scrollBy(-amount * rowPitch)) return true;
        return super.wheel(mx, my, amount); // bubble past a fully scrolled rail
    }
}
