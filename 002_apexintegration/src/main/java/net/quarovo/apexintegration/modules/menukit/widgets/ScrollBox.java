package net.quarovo.apexintegration.modules.menukit.widgets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;
import org.lwjgl.glfw.GLFW;

/**
 * A viewport that clips its single child and scrolls it: the wheel, a draggable scrollbar, or paged/arrow keys. Vertical by default; {@code direction="horizontal"} flips the whole axis. The
 * child keeps its own size along the scroll axis and fits the available space across it, so a horizontal list of columns keeps its column widths and scrolls sideways instead of squeezing.
 *
 * <p>{@code step} is the pixels per wheel notch and arrow-key press; {@code scrollbar} is {@code auto} (only while it overflows), {@code always}, or {@code none}; {@code bar-width} is the
 * scrollbar's thickness; {@code stretch} stretches the child to at least the viewport along the scroll axis.</p>
 *
 * <p>The child is clipped short of the scrollbar, so the bar never overlaps it. The offset is kept through {@link #saveState}/{@link #restoreState}; {@link #scrollTo(Widget)} reveals a
 * descendant.</p>
 */
@Environment(EnvType.CLIENT)
public class ScrollBox extends WidgetGroup {
    /** Which way the viewport scrolls. */
    public enum Direction { VERTICAL, HORIZONTAL }

    /** When the scrollbar shows. */
    public enum Bar { AUTO, ALWAYS, NONE }

    public static final AttrTable<ScrollBox> ATTRS = AttrTable.extend(WidgetGroup.ATTRS, ScrollBox.class)
            .add("direction", AttrTable.oneOf(Direction.class), null, (s, v) -> ((ScrollBox) s).horizontal = v == Direction.HORIZONTAL)
            .add("step", AttrTable.INT, null, (s, v) -> ((ScrollBox) s).step = v)
            .add("scrollbar", AttrTable.oneOf(Bar.class), null, (s, v) -> ((ScrollBox) s).bar = v)
            .add("bar-width", AttrTable.INT, null, (s, v) -> ((ScrollBox) s).barWidth = v)
            .add("stretch", AttrTable.BOOL, null, (s, v) -> ((ScrollBox) s).stretch = v);

    private boolean horizontal;
    private int step = 15;
    private Bar bar = Bar.AUTO;
    private int barWidth = 3;
    private boolean stretch;

    private final Scroller scroller = new Scroller();
    private Widget revealing;
    private boolean barShown;

    private int trackColour;
    private int thumbColour;
    private int thumbHoverColour;

    @Override
    public AttrTable<? extends ScrollBox> attrs() {
        return ATTRS;
    }

    @Override
    public void buildChildren(XmlNode el, WidgetFactory f) {
        super.buildChildren(el, f);
        // measureContent and arrange only ever use children.get(0), so any other count is rejected
        // while building.
        if (children.size() != 1) f.error(el, "<scroll> holds exactly one child; this one has " + children.size());
    }

    @Override
    public void onBuild(Theme theme) {
        super.onBuild(theme);
        trackColour = theme.colour("scroll-track");
        thumbColour = theme.colour("scroll-thumb");
        thumbHoverColour = theme.colour("scroll-thumb-hover");
    }

    /** The scroll offset along the scroll axis, in pixels. */
    public int offset() {
        return scroller.offset();
    }

    /** Scrolls to an offset along the scroll axis; {@code instant=true} jumps there. */
    public ScrollBox scrollTo(double offset, boolean instant) {
        scroller.scrollTo(offset, instant);
        return this;
    }

    /** Scrolls just enough to bring {@code child} (a descendant) into view. Before layout, see {@link #scrollToLater}. */
    public ScrollBox scrollTo(Widget child) {
        Widget c = children.isEmpty() ? null : children.get(0);
        if (c == null) return this;
        if (horizontal) scroller.reveal(child.x - c.x, child.w);
        else scroller.reveal(child.y - c.y, child.h);
        return this;
    }

    /** Reveals {@code child} once the next layout pass has measured it. */
    public ScrollBox scrollToLater(Widget child) {
        revealing = child;
        markDirty();
        return this;
    }

    private int innerX() {
        return x + padding.left();
    }

    private int innerY() {
        return y + padding.top();
    }

    /** Width reserved for the scrollbar alongside the child. */
    private int barSpace() {
        // The extra pixel leaves a one-pixel gap between the child and the bar.
        return barShown ? barWidth + 1 : 0;
    }

    /** The size the child is laid out at: its own fit along the scroll axis, the available space across it. */
    private Dim childSize(Widget c, int availW, int availH) {
        // The child's margins come out of the available space, so the size returned excludes them.
        int aw = availW - c.margin.horizontal();
        int ah = availH - c.margin.vertical();

        if (horizontal) {
            int h = c.height.kind() == Size.Kind.FIXED ? c.height.amount() : c.clampHeight(ah);
            // Half of Integer.MAX_VALUE acts as an unbounded width, so the child reports its
            // natural width along the axis, and adding margins to it later stays within int range.
            int w = c.width.kind() == Size.Kind.FIXED ? c.width.amount() : c.fitWidth(1073741823, h);
            // With stretch, the child is at least the viewport's width, never narrower.
            return new Dim(stretch ? Math.max(w, aw) : w, h);
        }

        int w = c.width.kind() == Size.Kind.FIXED ? c.width.amount() : c.clampWidth(aw);
        int h = c.height.kind() == Size.Kind.FIXED ? c.height.amount() : c.fitHeight(w, 1073741823);
        return new Dim(w, stretch ? Math.max(h, ah) : h);
    }

    @Override
    protected Dim measureContent(int availW, int availH) {
        if (children.isEmpty() || !children.get(0).visible) return Dim.ZERO;
        Widget c = children.get(0);
        Dim size = childSize(c, availW, availH);
        return new Dim(size.w() + c.margin.horizontal(), size.h() + c.margin.vertical());
    }

    @Override
    protected void arrange() {
        if (children.isEmpty()) return;
        Widget c = children.get(0);
        int innerW = w - padding.horizontal();
        int innerH = h - padding.vertical();
        int across = horizontal ? innerH : innerW; // the cross axis
        barShown = false;

        Dim size = childSize(c, innerW, innerH);
        int along = horizontal ? size.w() + c.margin.horizontal() : size.h() + c.margin.vertical();
        int viewport = horizontal ? innerW : innerH;
        // The bar is decided from a measure taken without it, and barShown must be set before
        // barSpace() is read below, or the re-measure reserves nothing.
        barShown = bar == Bar.ALWAYS || (bar == Bar.AUTO && along > viewport);
        if (barShown) {
            // The child is re-measured with the cross axis narrowed by the bar, since a narrower
            // child may grow along the axis. For example, vertical with innerW 100 and bar-width 3
            // gives a child 96 wide.
            size = childSize(c, horizontal ? innerW : across - barSpace(), horizontal ? across - barSpace() : innerH);
            along = horizontal ? size.w() + c.margin.horizontal() : size.h() + c.margin.vertical();
        }

        // place() reads the scroller's offset, so the scroller is given the new viewport and
        // content sizes first.
        scroller.size(viewport, along);
        c.w = size.w();
        c.h = size.h();
        place();
        // A pending reveal runs only after place(), because scrollTo(Widget) reads the
        // descendant's laid-out position relative to the child.
        if (revealing != null) {
            scrollTo(revealing);
            revealing = null;
        }
    }

    private void place() {
        Widget c = children.get(0);
        int offset = scroller.offset();
        // The offset shifts the child along the scroll axis only; the cross axis stays fixed.
        c.layout(innerX() + c.margin.left() - (horizontal ? offset : 0), innerY() + c.margin.top() - (horizontal ? 0 : offset), c.w, c.h);
    }

    /** Whether the point is over the scrollbar (horizontal: along the bottom; vertical: along the right). */
    private boolean overBar(double mx, double my) {
        if (!barShown) return false;
        return horizontal
                ? my >= y + h - padding.bottom() - barWidth && my < y + h - padding.bottom() && mx >= innerX() && mx < x + w - padding.right()
                : mx >= x + w - padding.right() - barWidth && mx < x + w - padding.right() && my >= innerY() && my < y + h - padding.bottom();
    }

    @Override
    protected void draw(DrawContext ctx) {
        if (paint != null) paint.paint(ctx, x, y, w, h);
        if (children.isEmpty()) return;

        // If the scroller's animation moved this frame, the child is re-placed before it is
        // rendered.
        if (scroller.advance(ctx.time)) place();

        int innerW = w - padding.horizontal();
        int innerH = h - padding.vertical();
        // The clip stops short of the bar's reserved space, so the child never draws under the
        // bar.
        ctx.pushClip(innerX(), innerY(), innerW - (horizontal ? 0 : barSpace()), innerH - (horizontal ? barSpace() : 0));
        children.get(0).render(ctx);
        ctx.popClip();

        if (!barShown) return;
        // The thumb keeps its hover colour while dragging, even after the mouse leaves the bar.
        int thumb = scroller.dragging() || overBar(ctx.mouseX, ctx.mouseY) ? thumbHoverColour : thumbColour;

        if (horizontal) scroller.draw(ctx, innerX(), y + h - padding.bottom() - barWidth, barWidth, true, trackColour, thumb);
        else scroller.draw(ctx, x + w - padding.right() - barWidth, innerY(), barWidth, false, trackColour, thumb);
    }

    /** Hand to the wheel even over non-scrolling children; keep clicks on the bar here. */
    @Override
    public Widget hit(double mx, double my) {
        if (!visible || !contains(mx, my)) return null;
        if (overBar(mx, my) || children.isEmpty()) return this;
        // Points in the padding are not passed to the child.
        boolean inside = mx >= innerX() && my >= innerY() && mx < x + w - padding.right() && my < y + h - padding.bottom();
        Widget h = inside ? children.get(0).hit(mx, my) : null;
        // Misses fall back to this box, so the wheel and key handling still reach it over parts of
        // the child that do not scroll.
        return h != null ? h : this;
    }

    @Override
    public boolean mouseDown(Click click) {
        // Only left presses on the bar are claimed; anything else is returned unhandled.
        if (click.button() != 0 || !overBar(click.x(), click.y())) return false;
        // The press position is passed relative to the start of the track.
        scroller.press(horizontal ? click.x() - innerX() : click.y() - innerY());
        return true;
    }

    @Override
    public void mouseDrag(Click click, double dx, double dy) {
        scroller.drag(horizontal ? dx : dy);
    }

    @Override
    public void mouseUp(Click click) {
        scroller.release();
    }

    /** The wheel scrolls along the scroll axis. */
    @Override
    public boolean wheel(double mx, double my, double amount) {
        // A positive wheel amount scrolls toward the start. For example, amount 1 with step 15
        // scrolls by -15 pixels.
        return scroller.scrollBy(-amount * step);
    }

    @Override
    public boolean focusable() {
        // The box takes focus only while its content overflows the viewport.
        return scroller.overflows();
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Page keys work without focus; arrow keys below need focus.
        if (key == GLFW.GLFW_KEY_PAGE_UP) return scroller.page(-1);
        if (key == GLFW.GLFW_KEY_PAGE_DOWN) return scroller.page(1);
        if (!focused) return false;
        if (key == (horizontal ? GLFW.GLFW_KEY_LEFT : GLFW.GLFW_KEY_UP)) return scroller.scrollBy(-step);
        if (key == (horizontal ? GLFW.GLFW_KEY_RIGHT : GLFW.GLFW_KEY_DOWN)) return scroller.scrollBy(step);
        return false;
    }

    @Override
    public Object saveState() {
        // The target is saved rather than the animated offset, so a restore lands where the scroll
        // was heading.
        return scroller.target();
    }

    @Override
    public void restoreState(Object state) {
        // Any state that is not a Double is ignored.
        if (state instanceof Double d) scroller.scrollTo(d, true);
    }
}
