// Stand-in for Minecraft's ItemEnchantmentsComponent (intermediary class_9304): enchantments with their levels.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import java.util.Set;

public final class class_9304 {
    /** DEFAULT: no enchantments. */
    public static final class_9304 field_49385 = new class_9304(new Object2IntLinkedOpenHashMap<>(), true);

    private final Object2IntMap<class_6880<class_1887>> enchantments;
    private final boolean showInTooltip;

    public class_9304(Object2IntMap<class_6880<class_1887>> enchantments, boolean showInTooltip) {
        // Levels are copied without any range check, unlike Minecraft, whose constructor throws
        // IllegalArgumentException for any level below 0 or above 255.
        this.enchantments = Object2IntMaps.unmodifiable(new Object2IntLinkedOpenHashMap<>(enchantments));
        this.showInTooltip = showInTooltip;
    }

    /** getEnchantmentEntries. */
    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() {
        return enchantments.object2IntEntrySet();
    }

    boolean showInTooltip() {
        return showInTooltip;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9304 other && enchantments.equals(other.enchantments) && showInTooltip == other.showInTooltip;
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode() * 31 + (showInTooltip ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ItemEnchantments{enchantments=" + enchantments + ", showInTooltip=" + showInTooltip + "}";
    }
}
