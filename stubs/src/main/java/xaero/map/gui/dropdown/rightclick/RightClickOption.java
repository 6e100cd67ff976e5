// Stand-in for Xaero's RightClickOption: one entry of a right-click menu (name is a translation key).
package xaero.map.gui.dropdown.rightclick;

import net.minecraft.class_437;
import xaero.map.gui.IRightClickableElement;

public abstract class RightClickOption {
    protected final String name;
    protected final int index;
    protected final IRightClickableElement target;

    public RightClickOption(String name, int index, IRightClickableElement target) {
        this.name = name;
        this.index = index;
        this.target = target;
    }

    public String getName() {
        return name;
    }

    /** Called when the entry is clicked; true runs the action. */
    public boolean onSelected(class_437 parent) {
        return true;
    }

    public abstract void onAction(class_437 screen);
}
