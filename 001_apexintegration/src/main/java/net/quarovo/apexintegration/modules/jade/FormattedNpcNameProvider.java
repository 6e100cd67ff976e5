/*
 * Supplies a Jade entity tooltip component that puts the entity's own name in place of Jade's core
 * object name, but only when that name's string contains a section sign (§).
 */
package net.quarovo.apexintegration.modules.jade;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.JadeIds;
import snownee.jade.api.config.IPluginConfig;

public class FormattedNpcNameProvider implements IEntityComponentProvider{

    private static final class_2960 UID = class_2960.method_60655("ggplaysintegration", "formatted_npc_name");

    @Override
    public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
        class_2561 name = accessor.getEntity().method_5476();
        if (name == null) {
            return;
        }
        // Names without a § are left to Jade, so plain names keep the default line.
        if (name.getString().indexOf('\u00a7') < 0) {
            return;
        }
        tooltip.replace(JadeIds.CORE_OBJECT_NAME, name);
    }

    @Override
    public class_2960 getUid() {
        return UID;
    }
}
