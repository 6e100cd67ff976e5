// Stand-in for Cobblemon's PokeBalls: Cobblemon's built-in Poké Balls, each with its item registered under the
// ball's id.
package com.cobblemon.mod.common.api.pokeball;

import com.cobblemon.mod.common.pokeball.PokeBall;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class PokeBalls {
    private static final List<PokeBall> ALL = new ArrayList<>();

    static {
        for (String name : new String[] {"poke_ball", "citrine_ball", "verdant_ball", "azure_ball", "roseate_ball",
                "slate_ball", "premier_ball", "great_ball", "ultra_ball", "safari_ball", "fast_ball", "level_ball",
                "lure_ball", "heavy_ball", "love_ball", "friend_ball", "moon_ball", "sport_ball", "park_ball",
                "net_ball", "dive_ball", "nest_ball", "repeat_ball", "timer_ball", "luxury_ball", "dusk_ball",
                "heal_ball", "quick_ball", "dream_ball", "beast_ball", "master_ball", "cherish_ball"}) {
            class_2960 id = class_2960.method_60655("cobblemon", name);
            // These are plain items with default settings, whereas Cobblemon registers its own
            // Poké Ball item class, which throws the ball when used.
            class_1792 item = class_2378.method_10230(class_7923.field_41178, id, new class_1792(new class_1792.class_1793()));
            ALL.add(new PokeBall(id, item));
        }
    }

    private PokeBalls() {
    }

    public static Collection<PokeBall> all() {
        return Collections.unmodifiableList(ALL);
    }
}
