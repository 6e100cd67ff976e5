// Stand-in for Xaero's DropDownWidget: a list of option rows (11 pixels each) at a position, opening
// downward or upward, scrolling when more rows exist than fit.
package xaero.lib.client.gui.widget.dropdown;

import java.util.List;

public class DropDownWidget {
    public static final int LINE_HEIGHT = 11;

    protected final List<String> options;
    protected int x;
    protected int y;
    protected int w;
    protected boolean openingUp;
    protected boolean closed;
    protected int scroll;

    public DropDownWidget(List<String> options, int x, int y, int w, boolean openingUp) {
        this.options = List.copyOf(options);
        this.x = x;
        this.y = y;
        this.w = w;
        this.openingUp = openingUp;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public int getXWithOffset() {
        return x;
    }

    public int getRenderYWithOffset() {
        return y;
    }

    /** getWidth. */
    public int method_25368() {
        return w;
    }

    /** How many rows fit between the widget's y and the screen edge it opens toward. */
    private int optionLimit(int height) {
        int room = openingUp ? y : height - y;
        return Math.max(1, room / LINE_HEIGHT);
    }

    private boolean scrolling(int limit) {
        return options.size() > limit;
    }

    /** The option row under the mouse, or -1. */
    private int getHoveredId(int mouseX, int mouseY, boolean scrolling, int maxHeight) {
        if (mouseX < x || mouseX >= x + w) return -1;
        int row = openingUp ? (y - mouseY - 1) / LINE_HEIGHT : (mouseY - y) / LINE_HEIGHT;
        boolean inside = openingUp ? mouseY < y : mouseY >= y;
        int shown = scrolling ? Math.min(maxHeight, options.size()) : options.size();
        if (!inside || row < 0 || row >= shown) return -1;
        int id = row + (scrolling ? scroll : 0);
        return id < options.size() ? id : -1;
    }
}
