package net.quarovo.apexintegration.modules.wardrobe;

import java.util.Locale;

import dev.isxander.yacl3.api.NameableEnum;

import net.minecraft.class_2561;

/** The sort orders for wardrobe item lists. */
public enum WardrobeSort implements NameableEnum {
    RARITY,
    NAME,
    NEWEST,
    UNLOCKED;

    @Override
    public class_2561 getDisplayName() {
        // For example, NEWEST uses "wardrobe.sort.newest".
        return class_2561.method_43471("wardrobe.sort." + name().toLowerCase(Locale.ROOT));
    }

    /** Describes the order from first to last, or the other way round when reversed. */
    public class_2561 hint(boolean reversed) {
        class_2561 first = class_2561.method_43471("wardrobe.sort." + name().toLowerCase(Locale.ROOT) + ".first");
        class_2561 last = class_2561.method_43471("wardrobe.sort." + name().toLowerCase(Locale.ROOT) + ".last");
        // Reversing swaps the two arguments, so the last-first text comes before the first-first
        // text.
        return reversed
                ? class_2561.method_43469("menukit.order", last, first)
                : class_2561.method_43469("menukit.order", first, last);
    }
}
