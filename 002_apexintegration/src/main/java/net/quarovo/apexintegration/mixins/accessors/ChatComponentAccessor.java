/*
 * Mixin accessor exposing the field_2064 list of class_338, whose elements are
 * class_303.class_7590, through getTrimmedMessages.
 */
package net.quarovo.apexintegration.mixins.accessors;

import java.util.List;

import net.minecraft.class_303;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_338.class)
public interface ChatComponentAccessor {

    @Accessor("field_2064")
    List<class_303.class_7590> getTrimmedMessages();

}
