package net.quarovo.apexintegration.modules.cosmetics.models;

import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

/**
 * A cosmetic item, and the menu slot it was taken from when it came from a menu.
 */
public class CosmeticSlot {
    public final class_1799 item;
    private final @Nullable class_1735 slot;

    public CosmeticSlot(class_1799 item) {
        this(item, null);
    }

    public CosmeticSlot(class_1799 item, @Nullable class_1735 slot) {
        this.item = item;
        this.slot = slot;
    }

    /**
     * True when the given menu slot is the one this item was taken from.
     */
    public boolean matchesSlot(class_1735 other) {
        return slot != null && other != null && slot.field_7874 == other.field_7874;
    }

    /**
     * A copy of the item to show. While the remembered slot is still part of the menu and holds
     * the same item, its current stack is used, so changes the server makes to it show.
     */
    public class_1799 getItem(class_1703 menu) {
        if (slot != null && menu != null && menu.field_7761.contains(slot)) {
            class_1799 current = slot.method_7677();
            if (!current.method_7960() && current.method_31574(item.method_7909())) {
                return current.method_7972();
            }
        }
        return item.method_7972();
    }
}
