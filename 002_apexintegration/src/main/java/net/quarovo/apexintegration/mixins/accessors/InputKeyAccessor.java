/*
 * Mixin accessor giving static access to the field_1664 map from String to class_3675.class_306.
 * Mixin replaces the throwing body when it applies the accessor.
 */
package net.quarovo.apexintegration.mixins.accessors;

import java.util.Map;

import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3675.class_306.class)
public interface InputKeyAccessor {

    @Accessor("field_1664")
    static Map<String, class_3675.class_306> getNAME_MAP() {
        throw new UnsupportedOperationException();
    }

}
