// Stand-in for Xaero's GuiRightClickMenu: the world map's right-click menu, one row per option.
package xaero.map.gui.dropdown.rightclick;

import java.util.List;

import xaero.lib.client.gui.widget.dropdown.DropDownWidget;
import xaero.map.gui.IRightClickableElement;

public class GuiRightClickMenu extends DropDownWidget {
    private final IRightClickableElement target;
    private final List<RightClickOption> entries;

    public GuiRightClickMenu(IRightClickableElement target, List<RightClickOption> entries, int x, int y, int w, boolean openingUp) {
        super(entries.stream().map(RightClickOption::getName).toList(), x, y, w, openingUp);
        this.target = target;
        this.entries = List.copyOf(entries);
    }

    public IRightClickableElement getTarget() {
        return target;
    }

    public List<RightClickOption> getEntries() {
        return entries;
    }
}
