package net.quarovo.apexintegration.mixins.accessors;

import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the position and width of a container screen's background.
 */
@Mixin(class_465.class)
public interface ContainerScreenAccessor {

    @Accessor("field_2776")
    int getLeftPos();

    @Accessor("field_2800")
    int getTopPos();

    @Accessor("field_2792")
    int getImageWidth();

}
