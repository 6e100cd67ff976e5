package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.anim.Easing;
import net.quarovo.apexintegration.modules.menukit.anim.Motion;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Column;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Row;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;

/**
 * A collapsible section: a header (a {@code <header>} row or a plain label) with a chevron, above a
 * body that folds open and closed. The body is clipped below the header while it animates, and the
 * measured height follows the fold so siblings move with it.
 */
@Environment(EnvType.CLIENT)
public class Expander extends WidgetGroup
{
    /**
     * These write the fields directly, so an "open" attribute takes effect without animation and
     * without closing others in its group.
     */
    public static final AttrTable<Expander> ATTRS = AttrTable.extend(WidgetGroup.ATTRS, Expander.class)
                                                             .add("label", AttrTable.TEXT, null, Expander::label)
                                                             .add("group", AttrTable.NAME, null, (e, v) -> e.group = v)
                                                             .add("open", AttrTable.BOOL, null, (e, v) -> e.open = v)
                                                             .add("header-height", AttrTable.INT, null, (e, v) -> e.headerHeight = v);
    /** Duration of the fold animation. */
    public static final long OPEN_MS = 150;
    /** Chevron plus its gap: the label and header row are indented by this much. */
    private static final int CHEVRON_SPACE = 9;
    private class_2561 label = class_2561.method_43473();
    private String group;
    private boolean open;
    private int headerHeight = 12;
    /** When the fold started, or 0 when the state was set without animation. */
    private long toggled;
    private Consumer<Boolean> onToggle;
    private Row header;
    private final Column body = new Column();
    private int paleColour;
    private int textColour;

    @Override
    public AttrTable<? extends Expander> attrs()
    {
        return ATTRS;
    }

    @Override
    public void buildChildren(XmlNode node, WidgetFactory children)
    {
        // A <header> child becomes the header row; everything else goes into the body
        for (XmlNode child : node.children())
        {
            if (!child.name().equals("header"))
            {
                var w = children.widget(child);
                if (w != null) this.body.add(w);
                continue;
            }
            // A later <header> replaces an earlier one; only the last is added, after the loop.
            this.header = new Row();
            this.header.tag = "header";
            this.header.source = child;
            this.header.gap = 4;
            this.header.cross = Align.CENTER;
            for (XmlNode part : child.children())
            {
                var w = children.widget(part);
                if (w != null) this.header.add(w);
            }
        }
        this.body.tag = "body";
        this.body.source = node;
        // The header is added before the body, so it is the first child.
        if (this.header != null) this.add(this.header);
        this.add(this.body);
    }

    @Override
    public void onBuild(Theme theme)
    {
        super.onBuild(theme);
        // Copied on every build so the body follows the expander's current gap.
        this.body.gap = this.gap; // the body uses the expander's gap
        this.paleColour = theme.colour("pale");
        this.textColour = theme.colour("text");
    }

    public Expander label(class_2561 label)
    {
        this.label = label;
        this.markDirty();
        return this;
    }

    public boolean isOpen()
    {
        return this.open;
    }

    /**
     * Open or close with animation. Opening closes every other expander of the same group found from
     * the root of the tree.
     */
    public Expander open(boolean open)
    {
        // Setting the current state does nothing. This keeps a running fold from restarting and
        // ends the recursion when group members are closed.
        if (this.open == open) return this;
        this.open = open;
        this.toggled = class_156.method_658();
        this.markDirty();
        if (open && this.group != null)
        {
            // Walks to the root so a group spans the whole tree, not just siblings.
            Widget root = this;
            while (root.parent != null) root = root.parent;
            for (var other : Ui.all(root, Expander.class))
            {
                // Closing does not look at the group, so this never walks the tree again.
                if (other != this && this.group.equals(other.group)) other.open(false);
            }
        }
        return this;
    }

    public Expander onToggle(Consumer<Boolean> onToggle)
    {
        this.onToggle = onToggle;
        return this;
    }

    /** Whether the fold animation is still running. */
    private boolean moving()
    {
        // A zero start time or reduced motion means the fold counts as finished.
        return this.toggled != 0 && !Motion.reduced() && class_156.method_658() - this.toggled < OPEN_MS;
    }

    @Override
    protected Dim measureContent(int availW, int availH)
    {
        int headW = CHEVRON_SPACE + (this.header != null ? this.header.fitWidth(availW - CHEVRON_SPACE, this.headerHeight) : DrawContext.font().method_27525(this.label));
        int bodyW = this.body.fitWidth(availW, availH);
        // The height limit is effectively unbounded (2^30 - 1), so the full body height is known
        // before the fold scales it.
        int bodyH = this.body.fitHeight(Math.max(headW, bodyW), (1 << 30) - 1);
        // Fold progress from 0 to 1; 75 ms into the 150 ms fold gives 0.5.
        float t = this.toggled == 0 || Motion.reduced() ? 1.0f : Math.min(1.0f, (class_156.method_658() - this.toggled) / (float) OPEN_MS);
        // Both directions use the same easing, mirrored
        float eased = this.open ? Easing.CUBIC_OUT.apply(t) : 1.0f - Easing.CUBIC_OUT.apply(t);
        // With a body of 100 and eased 0.5, the height is 12 + 50 = 62. Siblings move as this
        // shrinks or grows.
        return new Dim(Math.max(headW, bodyW), this.headerHeight + Math.round(bodyH * eased));
    }

    @Override
    protected void arrange()
    {
        int contentX = this.x + this.padding.left(), contentY = this.y + this.padding.top();
        int innerW = this.w - this.padding.horizontal();
        if (this.header != null) this.header.layout(contentX + CHEVRON_SPACE, contentY, innerW - CHEVRON_SPACE, this.headerHeight);
        // The body is laid out at its full height; the fold only clips it
        this.body.visible = this.open || this.moving();
        // The body always gets its full height here; draw() clips whatever the fold hides.
        this.body.layout(contentX, contentY + this.headerHeight, innerW, this.body.fitHeight(innerW, (1 << 30) - 1));
    }

    @Override
    protected void draw(DrawContext ctx)
    {
        if (this.paint != null) this.paint.paint(ctx, this.x, this.y, this.w, this.h);
        if (this.moving()) this.markDirty(); // keep redrawing while the fold animates
        int contentX = this.x + this.padding.left(), contentY = this.y + this.padding.top();
        // Hovering the body does not highlight the chevron and label; only the header strip does.
        boolean overHeader = this.containsMouse && ctx.mouseY < contentY + this.headerHeight;
        int stroke = overHeader ? this.textColour : this.paleColour;
        // A three-row chevron centred on the header: pointing down when open, right when closed
        int cy = contentY + this.headerHeight / 2;
        for (int i = 0; i < 3; i++)
        {
            // Open: rows 5, 3 and 1 wide step inward, making a downward point. Closed: columns 5,
            // 3 and 1 tall, making a rightward point.
            if (this.open) ctx.fill(contentX + i, cy - 1 + i, 5 - i * 2, 1, stroke);
            else ctx.fill(contentX + 1 + i, cy - 2 + i, 1, 5 - i * 2, stroke);
        }
        if (this.header != null) this.header.render(ctx);
        else ctx.text(DrawContext.ellipsize(this.label, this.w - this.padding.horizontal() - CHEVRON_SPACE), contentX + CHEVRON_SPACE, DrawContext.inkY(contentY, this.headerHeight), stroke, true);
        if (!this.body.visible) return;
        // Clip the body to the area below the header
        int clipX = this.x, clipY = contentY + this.headerHeight, clipW = this.w, clipH = Math.max(0, (this.y + this.h) - clipY);
        ctx.pushClip(clipX, clipY, clipW, clipH);
        this.body.render(ctx);
        ctx.popClip();
    }

    @Override
    public Widget hit(double mouseX, double mouseY)
    {
        if (!this.visible || !this.contains(mouseX, mouseY)) return null;
        // Header controls are tested before the body
        Widget deep = this.header != null ? this.header.hit(mouseX, mouseY) : null;
        if (deep == null && this.body.visible) deep = this.body.hit(mouseX, mouseY);
        // Falls back to the expander itself, so clicks on bare header space reach mouseDown.
        return deep != null ? deep : this;
    }

    /**
     * Clicks below the header that hit no child are not taken.
     */
    @Override
    public boolean mouseDown(Click click)
    {
        // Only the header strip responds
        return click.button() == 0 && click.y() < this.y + this.padding.top() + this.headerHeight;
    }

    @Override
    public void click(Click click)
    {
        // Goes through open(), so a click animates and closes group members. onToggle fires only
        // here, not on open() or restoreState().
        this.open(!this.open);
        this.playSound();
        if (this.onToggle != null) this.onToggle.accept(this.open);
    }

    @Override
    public Object saveState()
    {
        return this.open;
    }

    @Override
    public void restoreState(Object state)
    {
        if (state instanceof Boolean open && open != this.open)
        {
            this.open = open;
            this.toggled = 0; // a restore doesn't animate
            this.markDirty();
        }
    }
}
