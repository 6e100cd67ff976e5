/*
 * Gathers clicks over a stacked group of children and routes them to a left or right handler.
 * Theme colours are read in onBuild and used by draw for the selected look; hover and lift
 * settings add a tint and an upward shift while the mouse is over an active area. mouseDown claims
 * a press only when a matching handler exists, and click or rightClick then play a sound before
 * calling that handler.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Stack;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/** A container that takes clicks; hover lifts and tints everything inside. */
@Environment(EnvType.CLIENT)
public class ClickArea extends Stack {

    /**
     * Extends WidgetGroup's table with a hover tint colour and a lift in pixels; a value of zero
     * turns either effect off, as draw checks both against zero.
     */
    public static final AttrTable<ClickArea> ATTRS = AttrTable
            .extend(WidgetGroup.ATTRS, ClickArea.class)
            .add("hover", AttrTable.COLOUR, null, (a, c) -> a.hover = c)
            .add("lift", AttrTable.INT, null, (a, px) -> a.lift = px);

    private int hover;
    private int lift;

    /**
     * A held state: drawn lit and ring-bordered while {@code true}. Unlike hover this does
     * not follow the mouse.
     */
    private boolean selected;
    /**
     * Copied from the theme in onBuild; draw uses these only while selected is true.
     */
    private int selectedFill, ringOuter, ringInner;

    private Consumer<Click> onClick;
    private Consumer<Click> onRightClick;

    @Override
    public AttrTable<? extends ClickArea> attrs() {
        return ATTRS;
    }

    public ClickArea onClick(Consumer<Click> handler) {
        onClick = handler;
        return this;
    }

    public ClickArea onRightClick(Consumer<Click> handler) {
        onRightClick = handler;
        return this;
    }

    public ClickArea selected(boolean on) {
        selected = on;
        return this;
    }

    @Override
    public void onBuild(Theme theme) {
        super.onBuild(theme);
        selectedFill = theme.colour("nav-on");
        ringOuter = theme.colour("eq-out");
        ringInner = theme.colour("eq-mid");
    }

    @Override
    protected void draw(DrawContext ctx) {
        // Hover effects apply only when the mouse is inside, the area is enabled and at least one
        // handler is set, so an area with no handlers never reacts to the mouse.
        boolean hot = containsMouse && enabled && (onClick != null || onRightClick != null);
        boolean raised = lift != 0 && hot;
        if (raised) {
            ctx.graphics.method_51448().method_22903();
            ctx.graphics.method_51448().method_46416(0, -lift, 0);
        }
        if (selected) {
            // Lit and bordered with a double ring.
            if (paint != null) paint.paint(ctx, x, y, w, h);
            ctx.fill(x, y, w, h, selectedFill);
            ctx.outline(x, y, w, h, ringOuter);
            ctx.outline(x + 1, y + 1, w - 2, h - 2, ringInner);
            // Children render as usual, inside the clip when set.
            if (clip) ctx.pushClip(x, y, w, h);
            for (Widget child : children) child.render(ctx);
            if (clip) ctx.popClip();
        } else {
            super.draw(ctx);
        }
        // The lift is undone before the tint, so the hover fill covers the unshifted bounds on top
        // of the children.
        if (raised) ctx.graphics.method_51448().method_22909();
        if (hover != 0 && hot) ctx.fill(x, y, w, h, hover);
    }

    @Override
    public boolean mouseDown(Click click) {
        // Button 0 claims the press only when onClick is set; any other button claims it only when
        // onRightClick is set, so unhandled presses are not taken.
        return click.button() == 0 ? onClick != null : onRightClick != null;
    }

    @Override
    public void click(Click click) {
        // With no handler set, nothing runs and no sound plays.
        if (onClick == null) return;
        playSound();
        onClick.accept(click);
    }

    @Override
    public void rightClick(Click click) {
        if (onRightClick == null) return;
        playSound();
        onRightClick.accept(click);
    }
}
