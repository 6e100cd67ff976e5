// Stand-in for Jade's IWailaClientRegistration: what a plugin registers on the client.
package snownee.jade.api;

import net.minecraft.class_1297;
import net.minecraft.class_332;
import snownee.jade.api.ui.TooltipRect;

public interface IWailaClientRegistration {
    void registerEntityComponent(IEntityComponentProvider provider, Class<? extends class_1297> entityClass);

    void addBeforeRenderCallback(BeforeRenderCallback callback);

    @FunctionalInterface
    interface BeforeRenderCallback {
        /** Returning true cancels drawing the tooltip. */
        boolean beforeRender(ITooltip root, TooltipRect rect, class_332 guiGraphics, Accessor<?> accessor);
    }
}
