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
 * A scrolling viewport over a single child: vertical by default, horizontal with
 * {@code direction="horizontal"}.
 *
 * <p>The child is laid out at its own size on the scrolling axis and at the
 * viewport's size on the other. The scroll position eases toward a target through
 * a {@link Scroller}, which is what makes the wheel and the arrows glide.
 *
 * <p>The content is clipped to the viewport, leaving room for the scroll bar when
 * it shows.
 */
@Environment(EnvType.CLIENT)
public class ScrollBox extends WidgetGroup {

    /** Which way a {@link ScrollBox} scrolls. */
    public enum Direction {
        VERTICAL, HORIZONTAL
    }

    /** Whether the scroll bar shows. */
    public enum Bar {
        AUTO, ALWAYS, NONE
    }

    /**
     * These attributes sit on top of WidgetGroup's. direction only chooses between the two axes.
     */
    public static final AttrTable<ScrollBox> ATTRS = AttrTable.<ScrollBox>extend(WidgetGroup.ATTRS, ScrollBox.class)
            .add("direction", AttrTable.oneOf(Direction.class), null, (s, v) -> s.horizontal = (v == Direction.HORIZONTAL))
            .add("step", AttrTable.INT, null, (s, v) -> s.step = v)
            .add("scrollbar", AttrTable.oneOf(Bar.class), null, (s, v) -> s.bar = v)
            .add("bar-width", AttrTable.INT, null, (s, v) -> s.barWidth = v)
            .add("stretch", AttrTable.BOOL, null, (s, v) -> s.stretch = v);

    private boolean horizontal;
    /** Pixels one wheel notch or arrow press moves. */
    private int step = 15;
    private Bar bar = Bar.AUTO;
    /**
     * barSpace() adds one pixel of gap to this width.
     */
    private int barWidth = 3;
    /** Whether the child is made at least as long as the viewport on the scroll axis. */
    private boolean stretch;

    private final Scroller scroller = new Scroller();
    private boolean barShown;
    private int trackColour, thumbColour, thumbHoverColour;

    @Override
    public AttrTable<? extends ScrollBox> attrs() {
        return ATTRS;
    }

    @Override
    public void buildChildren(XmlNode node, WidgetFactory factory) {
        super.buildChildren(node, factory);
        // Everything below looks only at child 0. The other guards still handle an empty box.
        if (children.size() != 1) {
            factory.error(node, "<scroll> holds exactly one child; this one has " + children.size());
        }
    }

    @Override
    public void onBuild(Theme theme) {
        super.onBuild(theme);
        trackColour = theme.colour("scroll-track");
        thumbColour = theme.colour("scroll-thumb");
        thumbHoverColour = theme.colour("scroll-thumb-hover");
    }

    // ---- scrolling --------------------------------------------------------------------

    /** The current offset, rounded for the clip. */
    public int offset() {
        return scroller.offset();
    }

    /** Jump (or glide, when not instant) to {@code pixels}, clamped to the range. */
    public ScrollBox scrollTo(double pixels, boolean instant) {
        scroller.scrollTo(pixels, instant);
        return this;
    }

    /** Scroll until {@code descendant} is on screen. */
    public ScrollBox scrollTo(Widget descendant) {
        Widget child = children.isEmpty() ? null : children.get(0);
        if (child == null) {
            return this;
        }
        if (horizontal) {
            // Both positions move with the scroll, so their difference is the descendant's place
            // within the child, whatever the current offset.
            scroller.reveal(descendant.x - child.x, descendant.w);
        } else {
            scroller.reveal(descendant.y - child.y, descendant.h);
        }
        return this;
    }

    private int innerX() {
        return x + padding.left();
    }

    private int innerY() {
        return y + padding.top();
    }

    /** The pixels the bar takes from the viewport's far edge. */
    private int barSpace() {
        return barShown ? barWidth + 1 : 0;
    }

    /** The child's own size: natural on the scroll axis, the viewport's on the cross. */
    private Dim childSize(Widget child, int innerW, int innerH) {
        int spaceW = innerW - child.margin.horizontal();
        int spaceH = innerH - child.margin.vertical();
        if (horizontal) {
            int cross = child.height.kind() == Size.Kind.FIXED
                    ? child.height.amount()
                    : child.clampHeight(spaceH);
            // On the scroll axis the child gets a near-unbounded length so it takes its natural
            // size. Half of Integer.MAX_VALUE leaves headroom for later sums.
            int along = child.width.kind() == Size.Kind.FIXED
                    ? child.width.amount()
                    : child.fitWidth(Integer.MAX_VALUE / 2, cross);
            // Stretched, the child is at least as long as the viewport.
            return new Dim(stretch ? Math.max(along, spaceW) : along, cross);
        }
        int cross = child.width.kind() == Size.Kind.FIXED
                ? child.width.amount()
                : child.clampWidth(spaceW);
        int along = child.height.kind() == Size.Kind.FIXED
                ? child.height.amount()
                : child.fitHeight(cross, Integer.MAX_VALUE / 2);
        return new Dim(cross, stretch ? Math.max(along, spaceH) : along);
    }

    @Override
    protected Dim measureContent(int availW, int availH) {
        // A missing or hidden child measures as nothing.
        if (children.isEmpty() || !children.get(0).visible) {
            return Dim.ZERO;
        }
        Widget child = children.get(0);
        Dim size = childSize(child, availW, availH);
        // The child's size plus its margins; the bar is left out of the measure.
        return new Dim(size.w() + child.margin.horizontal(), size.h() + child.margin.vertical());
    }

    @Override
    protected void arrange() {
        if (children.isEmpty()) {
            return;
        }
        Widget child = children.get(0);
        int innerW = w - padding.horizontal();
        int innerH = h - padding.vertical();
        // view is the viewport's cross axis; length is its scroll axis.
        int view = horizontal ? innerH : innerW;

        // Lay the child out on its own terms first, to see whether it overflows.
        barShown = false;
        Dim size = childSize(child, innerW, innerH);
        int content = horizontal ? size.w() + child.margin.horizontal()
                : size.h() + child.margin.vertical();
        int length = horizontal ? innerW : innerH;
        // ALWAYS shows the bar even with nothing to scroll. NONE never shows it.
        barShown = bar == Bar.ALWAYS || (bar == Bar.AUTO && content > length);

        // The bar takes room from the viewport's cross axis, so measure again without it.
        if (barShown) {
            // With the bar shown, the child is measured again on the narrowed cross axis. barWidth
            // 3 takes 4 px, so a 100-wide vertical viewport gives the child 96. The new content
            // length feeds the range, but the bar choice is not revisited.
            size = childSize(child, horizontal ? innerW : view - barSpace(),
                    horizontal ? view - barSpace() : innerH);
            content = horizontal ? size.w() + child.margin.horizontal()
                    : size.h() + child.margin.vertical();
        }
        // The range is set before place(), so the offset is clamped to the new content first.
        scroller.size(length, content);
        child.w = size.w();
        child.h = size.h();
        place();
    }

    /** Position the child against the current offset. Also what scrolling calls. */
    private void place() {
        Widget child = children.get(0);
        // Only the scroll axis is shifted by the offset.
        int offset = scroller.offset();
        child.layout(innerX() + child.margin.left() - (horizontal ? offset : 0),
                innerY() + child.margin.top() - (horizontal ? 0 : offset),
                child.w, child.h);
    }

    // ---- the bar ----------------------------------------------------------------------

    /** Whether {@code (mouseX, mouseY)} is on the scroll bar itself. */
    private boolean overBar(double mouseX, double mouseY) {
        if (!barShown) {
            return false;
        }
        if (horizontal) {
            // The bar is barWidth thick at the far edge inside the padding. The one-pixel gap is
            // not part of it.
            return mouseY >= y + h - padding.bottom() - barWidth && mouseY < y + h - padding.bottom()
                    && mouseX >= innerX() && mouseX < x + w - padding.right();
        }
        return mouseX >= x + w - padding.right() - barWidth && mouseX < x + w - padding.right()
                && mouseY >= innerY() && mouseY < y + h - padding.bottom();
    }

    // ---- rendering, picking -----------------------------------------------------------

    @Override
    protected void draw(DrawContext ctx) {
        // The box's own paint goes behind the clipped child.
        if (paint != null) {
            paint.paint(ctx, x, y, w, h);
        }
        if (children.isEmpty()) {
            return;
        }
        // Lay the child out again only when the rounded offset moved.
        if (scroller.advance(ctx.time)) {
            place();
        }

        int innerW = w - padding.horizontal();
        int innerH = h - padding.vertical();
        // The clip leaves out the bar's space on the cross axis, so content never draws under it.
        ctx.pushClip(innerX(), innerY(), innerW - (horizontal ? 0 : barSpace()),
                innerH - (horizontal ? barSpace() : 0));
        children.get(0).render(ctx);
        ctx.popClip();

        if (!barShown) {
            return;
        }
        // The hover colour holds through a drag even when the pointer leaves the bar.
        int thumb = scroller.dragging() || overBar(ctx.mouseX, ctx.mouseY) ? thumbHoverColour : thumbColour;
        if (horizontal) {
            scroller.draw(ctx, innerX(), y + h - padding.bottom() - barWidth, barWidth, true, trackColour, thumb);
        } else {
            scroller.draw(ctx, x + w - padding.right() - barWidth, innerY(), barWidth, false, trackColour, thumb);
        }
    }

    @Override
    public Widget hit(double mouseX, double mouseY) {
        if (!visible || !contains(mouseX, mouseY)) {
            return null;
        }
        // The bar is checked first, so a press there reaches the box, not the child. Points in the
        // padding also land on the box.
        if (overBar(mouseX, mouseY) || children.isEmpty()) {
            return this;
        }
        boolean inside = mouseX >= innerX() && mouseY >= innerY()
                && mouseX < x + w - padding.right() && mouseY < y + h - padding.bottom();
        Widget found = inside ? children.get(0).hit(mouseX, mouseY) : null;
        return found != null ? found : this;
    }

    // ---- input ------------------------------------------------------------------------

    @Override
    public boolean mouseDown(Click click) {
        if (click.button() == 0 && overBar(click.x(), click.y())) {
            // The press position is passed along the track, measured from the track's start.
            scroller.press(horizontal ? click.x() - innerX() : click.y() - innerY());
            return true;
        }
        return false;
    }

    @Override
    public void mouseDrag(Click click, double deltaX, double deltaY) {
        // Forwarded on every drag. The scroller ignores it unless a press on the thumb started
        // one.
        scroller.drag(horizontal ? deltaX : deltaY);
    }

    @Override
    public void mouseUp(Click click) {
        scroller.release();
    }

    @Override
    public boolean wheel(double mouseX, double mouseY, double amount) {
        // Up scrolls back, down forward, on either axis.
        return scroller.scrollBy(-amount * step);
    }

    @Override
    public boolean focusable() {
        // Takes focus only when there is something to scroll.
        return scroller.overflows();
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Paging works whether or not the box holds focus; the arrows want the focus.
        if (key == GLFW.GLFW_KEY_PAGE_UP) {
            return scroller.page(-1);
        }
        if (key == GLFW.GLFW_KEY_PAGE_DOWN) {
            return scroller.page(1);
        }
        if (!focused) {
            return false;
        }
        if (key == (horizontal ? GLFW.GLFW_KEY_LEFT : GLFW.GLFW_KEY_UP)) {
            return scroller.scrollBy(-step);
        }
        if (key == (horizontal ? GLFW.GLFW_KEY_RIGHT : GLFW.GLFW_KEY_DOWN)) {
            return scroller.scrollBy(step);
        }
        return false;
    }

    // ---- state ------------------------------------------------------------------------

    @Override
    public Object saveState() {
        // Saves the target, not the current position, so a restore lands where a glide was
        // heading. restoreState jumps there without gliding.
        return scroller.target();
    }

    @Override
    public void restoreState(Object state) {
        if (state instanceof Double target) {
            scroller.scrollTo(target, true);
        }
    }
}
