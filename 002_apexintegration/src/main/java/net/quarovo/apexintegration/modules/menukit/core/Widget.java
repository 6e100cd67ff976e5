package net.quarovo.apexintegration.modules.menukit.core;

import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_4587;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;

/**
 * Base UI element, built from XML attributes, sized and positioned by the layout in virtual
 * canvas px and drawn by the theme.
 *
 * <p>Layout works in two steps: sizes are resolved from each widget's width/height rule
 * (fixed, fill, grow or fit to content), then {@link #layout} assigns the final bounds.
 */
@Environment(EnvType.CLIENT)
public class Widget {
    /** how the widget fills the cross axis */
    public enum Align {
        START,
        CENTER,
        END,
        STRETCH
    }

    /** positioned by the layout flow or absolutely. */
    public enum Position {
        FLOW,
        ABSOLUTE
    }

    /** the corner (or center) an absolute position is measured from */
    public enum Anchor {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT,
        CENTER
    }

    /** XML attributes understood by every widget. */
    public static final AttrTable<Widget> ATTRS = AttrTable.<Widget>of(Widget.class)
        .add("id",         AttrTable.NAME, null, (w, v) -> w.id = v)
        .add("width",      AttrTable.SIZE, null, (w, v) -> w.width = v)
        .add("height",     AttrTable.SIZE, null, (w, v) -> w.height = v)
        .add("min-width",  AttrTable.INT, null, (w, v) -> w.minWidth = v)
        .add("max-width",  AttrTable.INT, null, (w, v) -> w.maxWidth = v)
        .add("min-height", AttrTable.INT, null, (w, v) -> w.minHeight = v)
        .add("max-height", AttrTable.INT, null, (w, v) -> w.maxHeight = v)
        .add("margin",     AttrTable.INSETS, null, (w, v) -> w.margin = v)
        .add("padding",    AttrTable.INSETS, null, (w, v) -> w.padding = v)
        .add("self",       AttrTable.oneOf(Align.class),    null, (w, v) -> w.self = v)
        .add("position",   AttrTable.oneOf(Position.class), null, (w, v) -> w.absolute = v == Position.ABSOLUTE)
        .add("x",          AttrTable.INT, null, (w, v) -> w.posX = v)
        .add("y",          AttrTable.INT, null, (w, v) -> w.posY = v)
        .add("anchor",     AttrTable.oneOf(Anchor.class),   null, (w, v) -> w.anchor = v)
        .add("visible",    AttrTable.BOOL, null, (w, v) -> w.visible = v)
        .add("enabled",    AttrTable.BOOL, null, (w, v) -> w.enabled = v)
        .add("z",          AttrTable.INT, null, (w, v) -> w.z = v)
        .add("tooltip",    AttrTable.TEXT, null, Widget::tooltip)
        .add("sound",      AttrTable.SOUND, null, (w, v) -> w.sound = v)
        .add("alpha",      AttrTable.FLOAT, null, (w, v) -> w.alpha = v);

    public String id;

    /** The XML tag of the widget. */
    public String tag;

    /** The XML node it was built from. */
    public XmlNode source;

    public Ui ui;

    public WidgetGroup parent;

    /** Size rules and limits. */
    public Size width = Size.FIT, height = Size.FIT;
    public int minWidth, maxWidth = Integer.MAX_VALUE, minHeight, maxHeight = Integer.MAX_VALUE;
    public Insets margin = Insets.ZERO;
    public Insets padding = Insets.ZERO;
    public Align self;

public boolean absolute;
    public int posX, posY;
    public Anchor anchor = Anchor.TOP_LEFT;

    public boolean visible = true;
    public boolean enabled = true;
    // draw depth offset
    public int z;

    /** click sound: null falls back to the theme's "click" sound on build. */
    public Theme.Sound sound;

    public float alpha = 1f;

    /** Draw-time offset and scale (e.g. for animation); they do not affect the layout. */
    public float offsetX, offsetY;

    public float scale = 1f;

    /** The resolved bounds from the layout (virtual units). */
    public int x, y, w, h;

    public boolean hovered;

    public boolean containsMouse;

    /** Whether keyboard input goes to this widget. */
    public boolean focused;

    /** single-line tooltip */
    private class_2561 tooltip;

    /** multi-line tooltip, read each time it is shown */
    private Supplier<List<class_2561>> tooltipLines;

    /** item tooltip */
    private class_1799 tooltipItem;

    private Supplier<List<class_2561>> tooltipItemLines;

    private Widget tooltipCard;

    private boolean tooltipCardFollows;

    /**
     * -1 never equals layoutPass (which starts at 0), so the first call always measures.
     */
    private int measuredPass = -1;
    private int measuredW, measuredH;
    private Dim measured;

    public AttrTable<? extends Widget> attrs() { return ATTRS; }

    public void buildChildren(XmlNode node, WidgetFactory f) {
        for (XmlNode child : node.children()) {
            // Every child is reported as an error, one report per child.
            f.error(child, "<" + node.name() + "> takes no children");
        }
    }

    /** Called once the widget is built. */
    public void onBuild(Theme theme) {
        // An explicit sound attribute is kept. Only a missing one takes the theme's click sound.
        if (sound == null) sound = theme.soundOrNone("click");
    }

    // sizing

    /** Starts a new layout pass; measured content sizes are cached per pass and available size. */
    public static void newLayoutPass() { layoutPass++; }

    /**
     * This counter is shared by all widgets, so one increment invalidates every widget's cached
     * measurement.
     */
    private static int layoutPass;

    /** The natural content size, without padding. */
    protected Dim measureContent(int availW, int availH) { return Dim.ZERO; }

    private Dim content(int availW, int availH) {
        // The cache is keyed on the pass and both available sizes. A change to any of them
        // remeasures, but other state changes within a pass do not.
        if (measuredPass != layoutPass || measuredW != availW || measuredH != availH) {
            measured = measureContent(availW, availH);
            measuredPass = layoutPass;
            measuredW = availW;
            measuredH = availH;
        }
        return measured;
    }

    /**
     * The max is applied last, so minWidth wins when it exceeds maxWidth. The same holds for the
     * height limits.
     */
    public final int clampWidth(int v) { return Math.max(minWidth, Math.min(maxWidth, v)); }

    public final int clampHeight(int v) { return Math.max(minHeight, Math.min(maxHeight, v)); }

    /**
     * Content width plus padding, clamped to the limits.
     */
    public final int fitWidth(int availW, int availH) {
        // The content is measured inside the padding. With 200 available and 10 padding per side,
        // the content gets 180, and a content width of 100 yields 120 before clamping.
        return clampWidth(content(availW - padding.horizontal(), availH - padding.vertical()).w() + padding.horizontal());
    }

    public final int fitHeight(int w, int availH) {
        // This takes the already resolved width, so width must be resolved before height.
        return clampHeight(content(w - padding.horizontal(), availH - padding.vertical()).h() + padding.vertical());
    }

    /** Width from the width rule within the given space, minus the margin, clamped to the limits. */
    public final int resolveWidth(int availInner, int availH) {
        int m = availInner - margin.horizontal();
        int v = switch (width.kind()) {
            // FIXED ignores both the available space and the margin.
            case FIXED -> width.amount();
            // A percentage of the whole space, then the margin is subtracted. For example, 300 at
            // 50% minus 10 + 10 gives 130. The integer division truncates.
            case FILL -> availInner * width.amount() / 100 - margin.horizontal();
            case GROW -> m;
            // FIT measures within the space left after the margin.
            case FIT -> fitWidth(m, availH);
        };
        return clampWidth(v);
    }

    public final int resolveHeight(int availInner, int resolvedW) {
        int m = availInner - margin.vertical();
        int v = switch (height.kind()) {
            case FIXED -> height.amount();
            case FILL -> availInner * height.amount() / 100 - margin.vertical();
            case GROW -> m;
            case FIT -> fitHeight(resolvedW, m);
        };
        return clampHeight(v);
    }

    // layout: sets the bounds, then lets subclasses arrange their content.

    public final void layout(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        // Negative sizes become 0, but x and y are kept. arrange then runs against these new
        // bounds.
        this.w = Math.max(0, w);
        this.h = Math.max(0, h);
        arrange();
    }

    protected void arrange() {}

    public void markDirty() {
        // Before the widget is attached to a ui, this does nothing.
        if (ui != null) ui.markDirty();
    }

    /** Once a tick. */
    public void tick() {}

    /** Draws the widget with its offset, scale, z and alpha applied. */
    public final void render(DrawContext ctx) {
        if (!visible) return;
        boolean off = offsetX != 0 || offsetY != 0;
        boolean covered = scale != 1f;
        boolean spin = z != 0;
        // The matrix state is only opened when an offset, scale or z actually changes the pose.
        boolean painty = spin || off || covered;
        class_4587 m = ctx.graphics.method_51448();
        if (painty) {
            m.method_22903();
            // Offsets are snapped to whole framebuffer pixels, and z becomes a depth translation.
            // The scale is not snapped.
            m.method_46416(ctx.canvas.snap(offsetX), ctx.canvas.snap(offsetY), z);
            if (covered) {
                // scale around the widget's center
                m.method_46416(x + w / 2f, y + h / 2f, 0);
                m.method_22905(scale, scale, 1f);
                m.method_46416(-(x + w / 2f), -(y + h / 2f), 0);
            }
        }
        // Push and pop sit under the same condition so the alpha stack stays paired.
        if (alpha < 1f) ctx.pushAlpha(alpha);
        draw(ctx);
        if (alpha < 1f) ctx.popAlpha();
        // This closes the matrix state opened above, under the same painty flag.
        if (painty) m.method_22909();
    }

    /** Draws the widget itself; nothing by default. */
    protected void draw(DrawContext ctx) {}

    /** The widget at the point, or null. */
    public Widget hit(double mx, double my) {
        // Hit tests use the layout bounds only. The draw-time offset and scale are not applied.
        return visible && contains(mx, my) ? this : null;
    }

    public boolean contains(double mx, double my) {
        // The bounds are half-open, so the right and bottom edges are outside, and a zero-size
        // widget contains nothing.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    // mouse

    /**
     * A mouse press on the widget.
     *
     * @return whether the press was handled
     */
    public boolean mouseDown(Click click) { return false; }

    public void mouseDrag(Click click, double dragX, double dragY) {}

    public void mouseUp(Click click) {}

    public void click(Click click) {}

    public void doubleClick(Click click) {}

    /** Whether the given widget counts as this one. */
    public boolean sameTarget(Widget grab) { return grab == this; }

    public void rightClick(Click click) {}

    public void middleClick(Click click) {}

    public boolean wheel(double mouseX, double mouseY, double amount) { return false; }

    // keyboard

    public boolean keyPressed(int key, int scanCode, int modifiers) { return false; }

    public boolean charTyped(char ch, int modifiers) { return false; }

    /** Whether the widget can take keyboard focus. */
    public boolean focusable() { return false; }

    /**
     * Called when the focus changes.
     */
    public void focusChanged() {}

    /** Plays the widget's sound, if any. */
    protected void playSound() {
        if (sound != null) sound.play();
    }

    // state kept across rebuilds

    public Object saveState() { return null; }

    public void restoreState(Object state) {}

    // fluent setters

    public Widget visible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            markDirty();   // hiding the widget changes the layout
        }
        return this;
    }

    public Widget enabled(boolean enabled) {
        // Unlike visible, this and the alpha, offset and scale setters do not call markDirty,
        // since they do not change the layout.
        this.enabled = enabled;
        return this;
    }

    public Widget alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public Widget offsetX(float offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public Widget offsetY(float offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public Widget scale(float scale) {
        this.scale = scale;
        return this;
    }

    public Widget tooltip(class_2561 text) {
        tooltip = text;
        // The tooltip kinds are exclusive, so setting one clears the others.
        tooltipLines = null;
        tooltipItem = null;
        tooltipCard = null;
        return this;
    }

    public Widget tooltip(Supplier<List<class_2561>> lines) {
        tooltip = null;
        tooltipLines = lines;
        tooltipItem = null;
        tooltipCard = null;
        return this;
    }

    /** Item stack tooltip. */
    public Widget tooltipItem(class_1799 stack) {
        tooltip = null;
        tooltipLines = null;
        tooltipItem = stack;
        // Clearing these here means a plain item tooltip drops lines set by an earlier call.
        tooltipItemLines = null;
        tooltipCard = null;
        return this;
    }

    /**
     * Item stack tooltip with extra lines, read each time it is shown.
     */
    public Widget tooltipItem(class_1799 stack, Supplier<List<class_2561>> lines) {
        // This call clears tooltipItemLines, so the lines must be assigned after it.
        tooltipItem(stack);
        tooltipItemLines = lines;
        return this;
    }

    /** The extra lines of the item tooltip, or null if none. */
    public List<class_2561> tooltipItemLines() {
        // The supplier is called on every read.
        return tooltipItemLines == null ? null : tooltipItemLines.get();
    }

    /**
     * A widget shown as the tooltip, at a fixed position.
     */
    public Widget tooltipCard(Widget card) {
        tooltip = null;
        tooltipLines = null;
        tooltipItem = null;
        tooltipCard = card;
        tooltipCardFollows = false;
        return this;
    }

    /** A widget shown as the tooltip, following the mouse. */
    public Widget tooltipCardAtMouse(Widget card) {
        // tooltipCard resets the follow flag, so it has to be set to true after that call.
        tooltipCard(card);
        tooltipCardFollows = true;
        return this;
    }

    public boolean tooltipCardFollows() { return tooltipCardFollows; }

    // readback

    public boolean hasTooltip() {
        // tooltipItemLines alone does not count, since it is only ever set together with an item.
        return tooltip != null || tooltipLines != null || tooltipItem != null || tooltipCard != null;
    }

    public Widget tooltipCard() {
        return tooltipCard;
    }

    /** The tooltip text lines; empty if there are none. */
    public List<class_2561> tooltipLines() {
        // The supplier wins over the single text. With only an item or a card set, this is empty.
        if (tooltipLines != null) return tooltipLines.get();
        return tooltip == null ? List.of() : List.of(tooltip);
    }

    public class_1799 tooltipItem() {
        return tooltipItem;
    }
}
