// Stand-in for Cobblemon's CobblemonSounds: the sound events the mod plays, registered like the real ones.
package com.cobblemon.mod.common;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class CobblemonSounds {
    public static final class_3414 PC_CLICK = register("pc.click");
    public static final class_3414 PC_GRAB = register("pc.grab");
    public static final class_3414 PC_DROP = register("pc.drop");

    private CobblemonSounds() {
    }

    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60655("cobblemon", path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
