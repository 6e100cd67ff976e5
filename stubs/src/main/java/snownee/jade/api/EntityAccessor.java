// Stand-in for Jade's EntityAccessor: the entity the tooltip is about.
package snownee.jade.api;

import net.minecraft.class_1297;

public interface EntityAccessor extends Accessor<class_1297> {
    class_1297 getEntity();

    @Override
    default class_1297 getTarget() {
        return getEntity();
    }
}
