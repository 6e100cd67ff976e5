// Stand-in for Jade's client registration: records the entity providers and before-render callbacks
// plugins register, and builds an entity's tooltip with them (name line first, as Jade does).
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_332;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.JadeIds;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.TooltipRect;

public class WailaClientRegistration implements IWailaClientRegistration {
    public static final WailaClientRegistration INSTANCE = new WailaClientRegistration();

    /** One provider and the entity class it was registered for. */
    public record EntityProvider(IEntityComponentProvider provider, Class<? extends class_1297> entityClass) {
    }

    private static final IPluginConfig CONFIG = new IPluginConfig() {
    };

    private final List<EntityProvider> entityProviders = new ArrayList<>();
    private final List<BeforeRenderCallback> beforeRender = new ArrayList<>();

    @Override
    public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends class_1297> entityClass) {
        entityProviders.add(new EntityProvider(provider, entityClass));
    }

    @Override
    public void addBeforeRenderCallback(BeforeRenderCallback callback) {
        beforeRender.add(callback);
    }

    public List<EntityProvider> entityProviders() {
        return List.copyOf(entityProviders);
    }

    public List<BeforeRenderCallback> beforeRenderCallbacks() {
        return List.copyOf(beforeRender);
    }

    /** The entity's tooltip: its display name (tagged CORE_OBJECT_NAME), then each matching provider. */
    public ITooltip entityTooltip(class_1297 entity) {
        Tooltip tooltip = new Tooltip();
        tooltip.add(entity.method_5476(), JadeIds.CORE_OBJECT_NAME);
        EntityAccessor accessor = () -> entity;
        for (EntityProvider entry : entityProviders) {
            if (entry.entityClass().isInstance(entity)) {
                entry.provider().appendTooltip(tooltip, accessor, CONFIG);
            }
        }
        return tooltip;
    }

    /** Runs the before-render callbacks; true if one cancelled drawing. */
    public boolean beforeRender(ITooltip root, TooltipRect rect, class_332 graphics, class_1297 entity) {
        EntityAccessor accessor = () -> entity;
        for (BeforeRenderCallback callback : beforeRender) {
            if (callback.beforeRender(root, rect, graphics, accessor)) return true;
        }
        return false;
    }
}
