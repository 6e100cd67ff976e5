/*
 * Sort modes for the wardrobe. Each name is translated under "wardrobe.sort." plus the lowercased
 * constant name, and hint builds a "menukit.order" text from its first and last keys, swapped when
 * reversed.
 */
package net.quarovo.apexintegration.modules.wardrobe;

import java.util.Locale;

import dev.isxander.yacl3.api.NameableEnum;

import net.minecraft.class_2561;

public enum WardrobeSort implements NameableEnum {
    TYPE, RARITY, NAME, NEWEST, UNLOCKED;

    @Override
    public class_2561 getDisplayName() {
        return class_2561.method_43471("wardrobe.sort." + this.name().toLowerCase(Locale.ROOT));
    }

    /**
     * For example, NAME reversed gives "menukit.order" with "wardrobe.sort.name.last" before
     * "wardrobe.sort.name.first".
     */
    public class_2561 hint(boolean reversed) {
        class_2561 first = class_2561.method_43471("wardrobe.sort." + this.name().toLowerCase(Locale.ROOT) + ".first");
        class_2561 last = class_2561.method_43471("wardrobe.sort." + this.name().toLowerCase(Locale.ROOT) + ".last");
        return reversed ? class_2561.method_43469("menukit.order", last, first) : class_2561.method_43469("menukit.order", first, last);
    }
}
