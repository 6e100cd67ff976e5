package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.FieldPainter;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A text input: a painted frame hosting Minecraft's text box, which holds the text and caret. The
 * text and caret are saved as state so rebuilds keep them.
 */
@Environment(EnvType.CLIENT)
public abstract class EditField extends Widget
{
    /**
     * Both attributes write the fields directly, so a max-length set this way reaches the hosted
     * box only when box() first creates it.
     */
    public static final AttrTable<EditField> ATTRS = AttrTable.extend(Widget.ATTRS, EditField.class)
                                                              .add("hint", AttrTable.TEXT, null, (f, v) -> f.hint = v)
                                                              .add("max-length", AttrTable.INT, null, (f, v) -> f.maxLength = v);
    /** State carried across rebuilds - the text and caret position. */
    private record State(String text, int cursor)
    {
    }
    private class_2561 hint;
    private int maxLength = 32;
    /**
     * Copy of the box's text, so text() and saveState() work before the box exists, and incoming
     * values can be compared against it.
     */
    private String text = "";
    private class_342 box;
    private FieldPainter painter;
    private int dim;

    protected EditField()
    {
        this.width = Size.fixed(100);
        this.height = Size.fixed(14);
    }

    @Override
    public void onBuild(Theme theme)
    {
        super.onBuild(theme);
        this.painter = new FieldPainter(theme, List.of());
        this.dim = theme.colour("dim");
    }

    /** The current text. */
    public String text()
    {
        return this.text;
    }

    /** Shown muted while the field is empty and unfocused. */
    public EditField hint(class_2561 hint)
    {
        this.hint = hint;
        return this;
    }

    public EditField maxLength(int maxLength)
    {
        this.maxLength = maxLength;
        // An existing box must be told directly; otherwise box() copies the value when it creates
        // the box.
        if (this.box != null) this.box.method_1880(maxLength);
        return this;
    }

    /** Set the text, passing it on to the hosted box if it exists. */
    protected void setText(String text)
    {
        this.text = text;
        // The text is stored before the box is told, so the box's change callback sees an equal
        // value and a programmatic set never calls changed().
        if (this.box != null) this.box.method_1852(text);
    }

    /** The horizontal gap between the frame's left edge and the text. */
    protected int textInset()
    {
        return 4;
    }

    /** Called on every change of the text. */
    protected void changed(String text)
    {
    }

    /** Called when Enter is pressed. */
    protected void submitted()
    {
    }

    /** Whether the hosted box may take the given text. */
    protected boolean accepts(String key)
    {
        return true;
    }

    /** Tab pressed - returns whether the key was consumed. */
    protected boolean tabbed()
    {
        return false;
    }

    /** The caret position. */
    public int cursor()
    {
        // Before the box exists, the caret counts as being at the end of the text.
        return this.box == null ? this.text.length() : this.box.method_1881();
    }

    /** Move the caret, clamped to the text, without selecting. */
    protected void moveCursor(int position)
    {
        // Calling box() creates the box if needed. Position 50 on a 10-character text lands at 10.
        this.box().method_1875(Math.clamp(position, 0, this.text.length()));
        // Both ends are set to the same position, so nothing is left selected.
        this.box().method_1884(this.box().method_1881());
    }

    /** The hosted box - created once, carrying any text set before the first frame. */
    private class_342 box()
    {
        // Created on first use, so a field that is never drawn, focused or typed into keeps only
        // the stored text.
        if (this.box == null)
        {
            this.box = new class_342(DrawContext.font(), 0, 0, 10, 9, class_2561.method_43473());
            this.box.method_1858(false);
            this.box.method_1880(this.maxLength);
            this.box.method_1868(0xffffff); // white text
            // This runs before accepts and the change callback are attached, so the carried text
            // reaches neither.
            this.box.method_1852(this.text);
            this.box.method_1890(this::accepts);
            this.box.method_1863(value -> {
                if (value.equals(this.text)) return; // ignore unchanged text
                this.text = value;
                this.changed(value);
            });
        }
        // Keep the box on the field's current position and width
        this.box.method_46421(this.x + this.textInset());
        this.box.method_46419(DrawContext.inkY(this.y, this.h));
        // A 100-wide field with the default inset of 4 gives 100 - 4 - 4 = 92, leaving a 4-pixel
        // margin on the right.
        int inner = this.w - this.textInset() - 4;
        if (this.box.method_25368() != inner)
        {
            int caret = this.box.method_1881(); // keep the caret across the resize
            this.box.method_25358(inner);
            this.box.method_1870(false);
            this.box.method_1875(caret);
            this.box.method_1884(caret);
        }
        return this.box;
    }

    @Override
    protected void draw(DrawContext ctx)
    {
        this.painter.paint(ctx, this.x, this.y, this.w, this.h);
        if (this.hint != null && this.text.isEmpty() && !this.focused)
        {
            // The hint sits on the same line the hosted box draws its text on
            ctx.text(DrawContext.ellipsize(this.hint, this.w - this.textInset() - 4), this.x + this.textInset(), DrawContext.inkY(this.y, this.h), this.dim, false);
            // The box is neither drawn nor created while the hint shows.
            return;
        }
        this.box().method_25394(ctx.graphics, (int) ctx.mouseX, (int) ctx.mouseY, ctx.partialTick);
    }

    @Override
    public boolean focusable()
    {
        return true;
    }

    @Override
    public void focusChanged()
    {
        this.box().method_25365(this.focused); // hosted box follows the field's focus
    }

    @Override
    public boolean mouseDown(Click click)
    {
        // Only the primary button places the caret; other buttons pass through.
        if (click.button() != 0) return false;
        this.box().method_25348(click.x(), click.y()); // place the caret where clicked
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods)
    {
        if (key == 256) return false; // let Escape bubble
        if (key == 258) return this.tabbed(); // the subclass decides on Tab
        // Enter and numpad Enter submit; the box doesn't see them
        if (key == 257 || key == 335)
        {
            this.submitted();
            return true;
        }
        return this.box().method_25404(key, scan, mods);
    }

    @Override
    public boolean charTyped(char c, int mods)
    {
        return this.box().method_25400(c, mods);
    }

    @Override
    public Object saveState()
    {
        return new State(this.text, this.box == null ? this.text.length() : this.box.method_1881());
    }

    @Override
    public void restoreState(Object state)
    {
        if (state instanceof State saved)
        {
            this.setText(saved.text());
            // Clamped to the restored text, so a cursor of 12 with 8 characters lands at 8.
            this.box().method_1875(Math.min(saved.cursor(), saved.text().length()));
            this.box().method_1884(this.box().method_1881()); // seek without selecting
        }
    }
}
