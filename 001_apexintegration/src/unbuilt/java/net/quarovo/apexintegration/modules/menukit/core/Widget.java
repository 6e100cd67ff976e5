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

/** Base of every element a menu UI can contain - leaf widgets and the groups that hold children. */
@Environment(EnvType.CLIENT)
public class Widget {

    /** How a child sits inside its parent. */
    public enum Align { START, CENTER, END, STRETCH }

    /** FLOW sits in the parent's flow; ABSOLUTE is placed outside it. */
    public enum Position { FLOW, ABSOLUTE }

    /** The corner (or centre) an absolute widget is placed from. */
    public enum Anchor { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER }

    /** The shared table of attributes every widget answers to. */
    public static final AttrTable<Widget> ATTRS = AttrTable.<Widget>of(Widget.class)
            .add("id", AttrTable.NAME, null, (w, v) -> w.id = v)
            .add("width", AttrTable.SIZE, null, (w, v) -> w.width = v)
            .add("height", AttrTable.SIZE, null, (w, v) -> w.height = v)
            .add("min-width", AttrTable.INT, null, (w, v) -> w.minWidth = v)
            .add("max-width", AttrTable.INT, null, (w, v) -> w.maxWidth = v)
            .add("min-height", AttrTable.INT, null, (w, v) -> w.minHeight = v)
            .add("max-height", AttrTable.INT, null, (w, v) -> w.maxHeight = v)
            .add("margin", AttrTable.INSETS, null, (w, v) -> w.margin = v)
            .add("padding", AttrTable.INSETS, null, (w, v) -> w.padding = v)
            .add("self", AttrTable.oneOf(Align.class), null, (w, v) -> w.self = v)
            .add("position", AttrTable.oneOf(Position.class), null, (w, v) -> w.absolute = v == Position.ABSOLUTE)
            .add("x", AttrTable.INT, null, (w, v) -> w.posX = v)
            .add("y", AttrTable.INT, null, (w, v) -> w.posY = v)
            .add("anchor", AttrTable.oneOf(Anchor.class), null, (w, v) -> w.anchor = v)
            .add("visible", AttrTable.BOOL, null, (w, v) -> w.visible = v)
            .add("enabled", AttrTable.BOOL, null, (w, v) -> w.enabled = v)
            .add("z", AttrTable.INT, null, (w, v) -> w.z = v)
            .add("tooltip", AttrTable.TEXT, null, Widget::tooltip)
            .add("sound", AttrTable.SOUND, null, (w, v) -> w.sound = v)
            .add("alpha", AttrTable.FLOAT, null, (w, v) -> w.alpha = v);

    /** Bumped once per layout pass; keeps {@code fit} wrapping from re-measuring a subtree per axis. */
    private static int layoutPass;

    public String id;
    /** The XML node this widget was built from. */
    public XmlNode source;
    /** The declared XML tag. */
    public String tag;
    /** The tree this widget sits in. */
    public Ui ui;
    /** The group holding this widget. */
    public WidgetGroup parent;
    /** How much room it asks along each axis; {@code fit} (the default) wraps its content, {@code fill}/{@code grow} take the parent's. */
    public Size width = Size.FIT;
    public Size height = Size.FIT;
    /** Minimum and maximum box along each axis, applied after {@code width}/{@code height} resolve sizing. */
    public int minWidth;
    /**
     * Integer.MAX_VALUE leaves the size uncapped.
     */
    public int maxWidth = Integer.MAX_VALUE;
    public int minHeight;
    public int maxHeight = Integer.MAX_VALUE;
    /** Breathing room around the widget, and inside it. */
    public Insets margin = Insets.ZERO;
    public Insets padding = Insets.ZERO;
    public Align self;
    /** An absolute widget is placed from {@code posX,posY} and its anchor, outside the flow. */
    public boolean absolute;
    public int posX;
    public int posY;
    public Anchor anchor = Anchor.TOP_LEFT;
    /** An invisible widget is not drawn and takes no room in the layout. */
    public boolean visible = true;
    /** A disabled widget is drawn but ignores input. */
    public boolean enabled = true;
    /** Depth, applied as a z translation when drawing. */
    public int z;
    /** Click sound, defaulting to the theme's; null is silence. */
    public Theme.Sound sound;
    /** Multiplied into the colour of everything this widget draws. */
    public float alpha = 1f;
    /** Draw-time translation and uniform zoom about the widget's centre. */
    public float offsetX;
    public float offsetY;
    public float scale = 1f;

    /** The resolved box, set by {@code layout}. */
    public int x, y, w, h;

    /** The pointer is over this widget. */
    public boolean hovered;
    /** The cursor sits inside this widget. */
    public boolean containsMouse;
    /** The widget holds the input focus. */
    public boolean focused;

    /** The attribute table this widget answers to. */
    public AttrTable<? extends Widget> attrs() { return ATTRS; }

    /** Builds the children of {@code node} into this widget; a leaf reports each child as an error. */
    public void buildChildren(XmlNode node, WidgetFactory factory) {
        for (XmlNode child : node.children()) factory.error(child, "<" + node.name() + "> takes no children");
    }

    /** Tree complete and themed: resolve theme-backed defaults here. */
    public void onBuild(Theme theme) {
        if (sound == null) sound = theme.soundOrNone("click");
    }

    /** Start of a layout pass; resets the per-pass measurement cache. */
    public static void newLayoutPass() { layoutPass++; }

    // ---- measure ----

    /** The size needed to fit this widget's content, excluding its own padding, against the available content box. Leaves need none. */
    protected Dim measureContent(int availW, int availH) { return Dim.ZERO; }

    /**
     * Starting at -1, below the first pass number 0, guarantees that the first call measures.
     */
    private int measuredPass = -1;
    private int measuredW, measuredH;
    private Dim measured;

    /** {@code measureContent} memoised within the pass, per available size, so {@code fit} does not re-measure a subtree once per axis and parent. */
    private Dim content(int availW, int availH) {
        // The cache holds one entry keyed by pass and both available sizes. A different size in
        // the same pass re-measures and replaces it.
        if (measuredPass != layoutPass || measuredW != availW || measuredH != availH) {
            measured = measureContent(availW, availH);
            measuredPass = layoutPass;
            measuredW = availW;
            measuredH = availH;
        }
        return measured;
    }

    /** Clamps an outer width to {@code min-width}/{@code max-width}. */
    public final int clampWidth(int value) { return Math.max(minWidth, Math.min(maxWidth, value)); }

    /**
     * Min is applied last, so a min larger than the max wins.
     */
    public final int clampHeight(int value) { return Math.max(minHeight, Math.min(maxHeight, value)); }

    /** The clamped width {@code fit} wraps its content to. */
    public final int fitWidth(int availW, int availH) {
        // Content is measured in the box inside the padding, then the padding is added back. For
        // example, padding 4 on each side and content 50 wide give 58 before clamping.
        return clampWidth(content(availW - padding.horizontal(), availH - padding.vertical()).w() + padding.horizontal());
    }

    public final int fitHeight(int width, int availH) {
        // Measuring with the resolved width lets content that wraps report its height for that
        // width.
        return clampHeight(content(width - padding.horizontal(), availH - padding.vertical()).h() + padding.vertical());
    }

    /** The outer width along this axis, resolved against {@code inner}, the parent's content width. */
    public final int resolveWidth(int inner, int availH) {
        // Margins are taken off the parent's content width before sizing.
        int available = inner - margin.horizontal();
        int size = switch (width.kind()) {
            case FIXED -> width.amount();
            // The percentage is taken of the whole inner width, then margins come off. For
            // example, inner 200, fill(60) and margins of 5 on each side give 120 - 10 = 110.
            case FILL -> inner * width.amount() / 100 - margin.horizontal(); // a percentage of the parent
            // Here grow takes all the available room. Containers that share leftover space handle
            // grow themselves.
            case GROW -> available;
            case FIT -> fitWidth(available, availH);
        };
        return clampWidth(size);
    }

    public final int resolveHeight(int inner, int width) {
        int available = inner - margin.vertical();
        int size = switch (height.kind()) {
            case FIXED -> height.amount();
            case FILL -> inner * height.amount() / 100 - margin.vertical();
            case GROW -> available;
            case FIT -> fitHeight(width, available);
        };
        return clampHeight(size);
    }

    // ---- layout ----

    /** Takes the resolved box and arranges whatever this widget holds inside it. */
    public final void layout(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        // Negative sizes, for example from margins wider than the parent, are floored at 0.
        this.w = Math.max(0, w);
        this.h = Math.max(0, h);
        // Children are arranged only after this box is set, because arrange reads x, y, w and h.
        arrange();
    }

    /** Places whatever this widget holds; leaves have nothing to place. */
    protected void arrange() { }

    /** The layout may have changed: ask for another pass. */
    public void markDirty() { if (ui != null) ui.markDirty(); }

    // ---- render ----

    /** Draws the widget, applying its offset, scale, depth and alpha. */
    public final void render(DrawContext ctx) {
        if (!visible) return;
        // Draw-time motion rides on the transform instead of the box, so it never needs a relayout;
        // offsets are snapped to the canvas.
        boolean moved = offsetX != 0 || offsetY != 0 || scale != 1f || z != 0;
        class_4587 matrices = ctx.graphics.method_51448();
        if (moved) {
            // This push is matched by the pop at the end, so draw sees the transform only for this
            // widget.
            matrices.method_22903();
            matrices.method_46416(ctx.canvas.snap(offsetX), ctx.canvas.snap(offsetY), z);
            if (scale != 1f) {
                // Scaling happens about the box's centre: move to the centre, scale, then move
                // back.
                matrices.method_46416(x + w / 2f, y + h / 2f, 0);
                matrices.method_22905(scale, scale, 1);
                matrices.method_46416(-(x + w / 2f), -(y + h / 2f), 0);
            }
        }
        // Only translucent widgets push an alpha layer
        if (alpha < 1f) ctx.pushAlpha(alpha);
        draw(ctx);
        // Alpha is read again here, so draw must leave it unchanged for the pop to match the push.
        if (alpha < 1f) ctx.popAlpha();
        if (moved) matrices.method_22909();
    }

    /** Paints this widget's own content; nothing by default. */
    protected void draw(DrawContext ctx) { }

    /** Per-tick update; nothing by default. */
    public void tick() { }

    public boolean contains(double mouseX, double mouseY) {
        // Right and bottom edges are exclusive, so two adjacent widgets never both contain a
        // point.
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }

    /** The widget under the point, or null. */
    public Widget hit(double mouseX, double mouseY) {
        // Hit testing uses the layout box, not the drawn offset or scale.
        return visible && contains(mouseX, mouseY) ? this : null;
    }

    // ---- events ----

    /** Starts a press; returns whether the press is handled. */
    public boolean mouseDown(Click click) { return false; }

    public void mouseDrag(Click click, double deltaX, double deltaY) { }

    /** Ends a press. */
    public void mouseUp(Click click) { }

    /** A completed click. */
    public void click(Click click) { }

    /** A double click. */
    public void doubleClick(Click click) { }

    /** Whether {@code target} counts as the same target as this widget, for double-click attribution. */
    public boolean sameTarget(Widget target) { return target == this; }

    public void rightClick(Click click) { }

    public void middleClick(Click click) { }

    /** Scrolls over the widget (cursor position and notches); returns whether it was consumed. */
    public boolean wheel(double mouseX, double mouseY, double amount) { return false; }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    public boolean charTyped(char character, int modifiers) { return false; }

    /** Whether this widget can be focused. */
    public boolean focusable() { return false; }

    /** Called when the focus changes. */
    public void focusChanged() { }

    /** Plays the element's click sound. */
    protected void playSound() { if (sound != null) sound.play(); }

    // ---- state carry-over ----

    /** State to carry into this widget's rebuilt copy; null carries nothing. */
    public Object saveState() { return null; }

    /** Applies {@code state} saved from the outgoing tree. */
    public void restoreState(Object state) { }

    // ---- attribute helpers ----

    public Widget visible(boolean visible) {
        if (this.visible != visible) { // only a change asks for a relayout
            this.visible = visible;
            markDirty();
        }
        return this;
    }
    /** Controls interactivity, but does not hide the widget. */
    public Widget enabled(boolean enabled) { this.enabled = enabled; return this; }
    /**
     * Alpha, offset and scale only change the draw transform, so they do not ask for a relayout.
     */
    public Widget alpha(float alpha) { this.alpha = alpha; return this; }
    public Widget offsetX(float offsetX) { this.offsetX = offsetX; return this; }
    public Widget offsetY(float offsetY) { this.offsetY = offsetY; return this; }
    public Widget scale(float scale) { this.scale = scale; return this; }

    /** The tooltip: one of a single text, dynamic lines, an item or a widget card. */
    private class_2561 tooltip;
    private Supplier<List<class_2561>> tooltipLines;
    private class_1799 tooltipItem;
    /** A widget card drawn as the tooltip. */
    private Widget tooltipCard;

    /**
     * Each tooltip setter clears the other three forms, so at most one is ever set.
     */
    public Widget tooltip(class_2561 text) { tooltip = text; tooltipLines = null; tooltipItem = null; tooltipCard = null; return this; }
    /** The dynamic form: lines supplied anew each time they are read. */
    public Widget tooltip(Supplier<List<class_2561>> lines) { tooltip = null; tooltipLines = lines; tooltipItem = null; tooltipCard = null; return this; }

    /** An item tooltip. */
    public Widget tooltipItem(class_1799 stack) { tooltip = null; tooltipLines = null; tooltipItem = stack; tooltipCard = null; return this; }
    /** A widget card shown as the tooltip instead of lines. */
    public Widget tooltipCard(Widget card) { tooltip = null; tooltipLines = null; tooltipItem = null; tooltipCard = card; return this; }

    /**
     * True for any of the four forms, including an item or card that has no lines.
     */
    public boolean hasTooltip() { return tooltip != null || tooltipLines != null || tooltipItem != null || tooltipCard != null; }

    public Widget tooltipCard() { return tooltipCard; }

    /** The tooltip's lines, resolved now. */
    public java.util.List<class_2561> tooltipLines() {
        // The supplier is called on every read. An item or card tooltip gives an empty list here.
        if (tooltipLines != null) return tooltipLines.get();
        return tooltip == null ? java.util.List.of() : java.util.List.of(tooltip);
    }

    public class_1799 tooltipItem() { return tooltipItem; }

}
