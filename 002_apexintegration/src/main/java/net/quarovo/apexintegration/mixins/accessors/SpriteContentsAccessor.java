/*
 * Mixin accessor over class_7764. It reads field_40539 and the field_40540 array, and writes the
 * width and height fields, the image and the array.
 */
package net.quarovo.apexintegration.mixins.accessors;

import net.minecraft.class_1011;
import net.minecraft.class_7764;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_7764.class)
public interface SpriteContentsAccessor {

    @Accessor("field_40539")
    class_1011 apexintegration$getOriginalImage();

    @Accessor("field_40540")
    class_1011[] apexintegration$getByMipLevel();

    @Mutable
    @Accessor("field_40537")
    void apexintegration$setWidth(int width);

    @Mutable
    @Accessor("field_40538")
    void apexintegration$setHeight(int height);

    @Mutable
    @Accessor("field_40539")
    void apexintegration$setOriginalImage(class_1011 originalImage);

    @Accessor("field_40540")
    void apexintegration$setByMipLevel(class_1011[] byMipLevel);

}
