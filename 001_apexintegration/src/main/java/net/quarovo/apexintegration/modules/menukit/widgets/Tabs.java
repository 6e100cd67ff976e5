package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.TabPainter;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;

/**
 * A strip of tabs, one of which is active. The active tab is drawn one pixel
 * lower and above its neighbours; inactive tabs sit flat.
 *
 * Per-tab tooltips are registered by tab id via
 * {@link #tooltip(String, java.util.function.Supplier)} and read at hover time,
 * falling back to the widget's own tooltip when the hovered tab has none.
 *
 * <p>XML:
 * <pre>{@code
 *   <tabs id="tabs:status" tab-width="52">
 *     <tab id="travel" label="Map"/>
 *     <tab id="status" label="Status"/>
 *     <tab id="bag"    label="Bag"/>
 *   </tabs>
 * }</pre>
 */
@Environment(EnvType.CLIENT)
public class Tabs extends Widget {
    public static final AttrTable<Tabs> ATTRS = AttrTable.extend(Widget.ATTRS, Tabs.class)
        .add("tab-width", AttrTable.INT,  null, (w, v) -> w.tabWidth = v)
        .add("gap",       AttrTable.INT,  null, (w, v) -> w.gap = v);

    /** A tab id paired with its label. */
    public record Tab(String id, class_2561 label) {}

    private int tabWidth = 52, gap = 2;
    private List<Tab> tabs = new ArrayList<>();
    private String active;
    private Consumer<String> onChange;
    private TabPainter painter; private int white, pale, dim;
    private int pressed = -1;     // strip tab under the held button, for the press nudge
    /** Per-tab tooltip overrides; consulted on hover, falling back to the widget's {@code <tip>}. */
    private final Map<String, Supplier<List<class_2561>>> tips = new HashMap<>();
    /** Index of the tab currently under the cursor, or -1 — recorded by {@link #draw}. */
    private int hoveredTab = -1;

    public Tabs() { height = Size.fixed(14); }

    @Override public AttrTable<? extends Tabs> attrs() { return ATTRS; }

    @Override public void buildChildren(XmlNode node, WidgetFactory f) {
        for (XmlNode c : node.children()) {
            String id = c.attribute("id"), label = c.attribute("label");
            // A child is skipped unless it is exactly a <tab> with both id and label and no other
            // attribute. The error is reported and the loop goes on, so the valid tabs still
            // build. Ids are not checked for duplicates.
            if (!c.name().equals("tab") || id == null || label == null || c.attributes().size() != 2) {
                f.error(c, "<tabs> takes <tab id=\"...\" label=\"...\"/> children");
                continue;
            }
            tabs.add(new Tab(id, AttrTable.TEXT.parse(label, f.theme())));
        }
    }

    @Override public void onBuild(Theme t) {
        super.onBuild(t);
        painter = new TabPainter(t, List.of());
        white = t.colour("text"); pale = t.colour("pale"); dim = t.colour("dim");
    }

    /** Replaces the tab list and marks the widget dirty. */
    public Tabs set(List<Tab> next) { tabs = next; markDirty(); return this; }

    public String active() { return active; }
    /**
     * This sets the active tab quietly, with no sound and no onChange. An id that matches no tab
     * leaves every tab drawn inactive.
     */
    public Tabs active(String id) { active = id; return this; }
    public Tabs onChange(Consumer<String> v) { onChange = v; return this; }

    /**
     * Tooltip lines shown when the pointer is on the named tab. The lines are
     * re-read on every hover, so a value that changes mid-hover shows on the next frame.
     */
    public Tabs tooltip(String tabId, Supplier<List<class_2561>> lines) {
        tips.put(tabId, lines); return this;
    }

    /** The tooltip supplier for the tab currently under the cursor, or null when none. */
    private Supplier<List<class_2561>> hoveredTip() {
        // This bounds check matters because set() can shorten the list after hoveredTab was
        // recorded.
        return containsMouse && hoveredTab >= 0 && hoveredTab < tabs.size()
            ? tips.get(tabs.get(hoveredTab).id()) : null;
    }

    @Override public boolean hasTooltip() {
        return hoveredTip() != null || super.hasTooltip();
    }

    @Override public List<class_2561> tooltipLines() {
        Supplier<List<class_2561>> s = hoveredTip();
        return s != null ? s.get() : super.tooltipLines();
    }

    private int widthOf(Tab t) {
        // A tab is never narrower than tabWidth, and widens to the label width plus 4 px on each
        // side. With tabWidth 52, a 60 px label gives 68.
        return Math.max(tabWidth, DrawContext.font().method_27525(t.label()) + 8);
    }

    /** Tab index under {@code (mx,my)}, or -1. */
    private int indexAt(double mx, double my) {
        if (my < y || my >= y + h) return -1;
        int cx = x + padding.left();
        for (int i = 0; i < tabs.size(); i++) {
            int w = widthOf(tabs.get(i));
            // Tabs that would run past the padded right edge are neither hit nor drawn. This test
            // must stay the same as the one in draw, or hidden tabs become clickable.
            if (cx + w > x + this.w - padding.right()) return -1;
            if (mx >= cx && mx < cx + w) return i;
            cx += w + gap;
        }
        return -1;
    }

    @Override protected Dim measureContent(int availW, int availH) {
        // For three 52 px tabs with gap 2 this gives 3*52 + 2*2 = 160. An empty strip measures 0
        // wide.
        int w = gap * Math.max(0, tabs.size() - 1);
        for (Tab t : tabs) w += widthOf(t);
        return new Dim(w, 14);
    }

    @Override protected void draw(DrawContext ctx) {
        class_327 font = DrawContext.font();
        class_4587 ms = ctx.graphics.method_51448();
        // The hovered index is recorded while drawing, so tooltip lookups between frames use the
        // last drawn layout.
        int over = containsMouse ? indexAt(ctx.mouseX, ctx.mouseY) : -1;
        hoveredTab = over;
        int cx = x + padding.left();
        for (int i = 0; i < tabs.size(); i++) {
            Tab t = tabs.get(i);
            int w = widthOf(t);
            if (cx + w > x + this.w - padding.right()) break;
            boolean on = t.id().equals(active);
            // One painter serves every tab, so its active flag must be set again before each
            // paint.
            painter.active = on;
            // Each push is paired with the pop below, so the forward shift applies only to this
            // tab.
            ms.method_22903();
            // Push the active tab forward so it draws over its neighbours,
            // and nudge its top edge down a pixel.
            if (on) ms.method_46416(0.0F, 0.0F, 1.0F);
            painter.paint(ctx, cx, y + (on ? 1 : 0), w, h);
            // Press push: label drops 1 px under the held button.
            int textY = y + 5 + (pressed == i ? 1 : 0);
            // The label is centred in its tab: a 30 px label in a 52 px tab starts 11 px in.
            ctx.text(t.label(), cx + (w - font.method_27525(t.label())) / 2, textY,
                on ? white : over == i ? pale : dim, true);
            ms.method_22909();
            cx += w + gap;
        }
    }

    @Override public boolean mouseDown(Click click) {
        // Only the primary button presses a tab. Other buttons are not taken.
        if (click.button() != 0) return false;
        pressed = indexAt(click.x(), click.y());
        return pressed >= 0;
    }

    /**
     * Any release clears the press nudge, wherever the pointer is.
     */
    @Override public void mouseUp(Click click) { pressed = -1; }

    @Override public void click(Click click) {
        int i = indexAt(click.x(), click.y());
        // Clicking the tab that is already active does nothing: no sound and no onChange.
        if (i < 0 || tabs.get(i).id().equals(active)) return;
        active = tabs.get(i).id();
        playSound();
        if (onChange != null) onChange.accept(active);
    }
}
