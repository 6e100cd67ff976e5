/*
 * Exposes the static field field_7518 of class_1657 through an accessor whose body Mixin replaces,
 * so the throw runs only if the mixin is not applied.
 */
package net.quarovo.apexintegration.mixins.features.menukit;

import net.minecraft.class_1657;
import net.minecraft.class_2940;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1657.class)
public interface PlayerAccessor {
    @Accessor("field_7518")
    static class_2940<Byte> getDATA_PLAYER_MODE_CUSTOMISATION() {
        throw new UnsupportedOperationException();
    }
}
