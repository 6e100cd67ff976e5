// Stand-in for Xaero's World Map screen (GuiMap): keeps the chunk selection, the right-click menu and
// where and in which dimension the last right click landed. The stand-in draws no map.
package xaero.map.gui;

import java.util.ArrayList;

import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import xaero.map.gui.dropdown.rightclick.GuiRightClickMenu;
import xaero.map.gui.dropdown.rightclick.RightClickOption;

public class GuiMap extends class_437 implements IRightClickableElement {
    private MapTileSelection mapTileSelection;
    private GuiRightClickMenu rightClickMenu;
    private class_5321<class_1937> rightClickDim;
    private int rightClickX;
    private int rightClickZ;

    public GuiMap() {
        super(class_2561.method_43473());
    }

    /** The built-in right-click entries (none in the stand-in; mods append their own). */
    @Override
    public ArrayList<RightClickOption> getRightClickOptions() {
        return new ArrayList<>();
    }

    /** A right click at a block in a dimension: remembers it and opens the menu there (x, y on screen). */
    public void openRightClick(class_5321<class_1937> dim, int blockX, int blockZ, int x, int y, int w) {
        rightClickDim = dim;
        rightClickX = blockX;
        rightClickZ = blockZ;
        rightClickMenu = new GuiRightClickMenu(this, getRightClickOptions(), x, y, w, false);
    }

    public void setMapTileSelection(MapTileSelection selection) {
        this.mapTileSelection = selection;
    }

    public void closeRightClick() {
        if (rightClickMenu != null) rightClickMenu.setClosed(true);
        rightClickMenu = null;
    }
}
