// Stand-in for Minecraft's Enchantment (intermediary class_1887): a data-driven enchantment's description, maximum
// level and the items it applies to.
package net.minecraft;

import java.util.List;

public record class_1887(class_2561 comp_2686, int maxLevel, List<class_1792> supportedItems) {
    /** getMaxLevel. */
    public int method_8183() {
        return maxLevel;
    }

    /** isAcceptableItem. */
    public boolean method_8192(class_1799 stack) {
        return supportedItems.contains(stack.method_7909());
    }

    /** getName: the description, plus the level numeral unless level and maximum are both 1. */
    public static class_2561 method_8179(class_6880<class_1887> enchantment, int level) {
        class_1887 value = enchantment.comp_349();
        class_5250 name = value.comp_2686().method_27661().method_27692(class_124.field_1080);
        if (level != 1 || value.method_8183() != 1) {
            name.method_10852(class_5244.field_41874).method_10852(class_2561.method_43471("enchantment.level." + level));
        }
        return name;
    }
}
