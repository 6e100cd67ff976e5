// Stand-in for Cobblemon's RidingStat: the stats a ride behaviour rates.
package com.cobblemon.mod.common.api.riding.stats;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public enum RidingStat {
    SPEED,
    ACCELERATION,
    SKILL,
    JUMP,
    STAMINA;

    public class_5250 getDisplayName() {
        String lower = name().toLowerCase(Locale.ROOT);
        return class_2561.method_48321("cobblemon.ui.riding.stat." + lower, Character.toUpperCase(lower.charAt(0)) + lower.substring(1));
    }
}
