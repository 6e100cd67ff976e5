// Stand-in for Xaero's RadarRenderer: draws one radar entity. The stand-in draws no minimap, so
// nothing is drawn and it reports false.
package xaero.hud.minimap.radar.render.element;

import net.minecraft.class_1297;
import net.minecraft.class_332;
import net.minecraft.class_4597;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;

public class RadarRenderer {
    public boolean renderElement(class_1297 entity, boolean highlighted, boolean outOfBounds, double depth, float scale,
                                 double x, double y, MinimapElementRenderInfo renderInfo, class_332 guiGraphics,
                                 class_4597.class_4598 bufferSource) {
        return false;
    }
}
