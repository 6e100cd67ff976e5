package net.quarovo.apexintegration.mixins.accessors;

import net.minecraft.class_8080;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads and writes the walk animation state, so it can be paused and restored.
 */
@Mixin(class_8080.class)
public interface WalkAnimStateAccessor {

    @Accessor("field_42111")
    float getPosition();

    @Accessor("field_42111")
    void setPosition(float position);

    @Accessor("field_42110")
    float getSpeed();

    @Accessor("field_42110")
    void setSpeed(float speed);

    @Accessor("field_42109")
    float getSpeedOld();

    @Accessor("field_42109")
    void setSpeedOld(float speedOld);

}
