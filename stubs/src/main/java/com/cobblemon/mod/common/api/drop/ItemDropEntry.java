// Stand-in for Cobblemon's ItemDropEntry: an item a form drops, with its amount and chance.
package com.cobblemon.mod.common.api.drop;

import kotlin.ranges.IntRange;

import net.minecraft.class_2960;

public final class ItemDropEntry implements DropEntry {
    private final class_2960 item;
    private final int quantity;
    private final IntRange quantityRange;
    private final float percentage;

    public ItemDropEntry(class_2960 item, int quantity, IntRange quantityRange, float percentage) {
        this.item = item;
        this.quantity = quantity;
        this.quantityRange = quantityRange;
        this.percentage = percentage;
    }

    public class_2960 getItem() {
        return item;
    }

    public int getQuantity() {
        return quantity;
    }

    /** Null when the entry drops a fixed quantity. */
    public IntRange getQuantityRange() {
        return quantityRange;
    }

    public float getPercentage() {
        return percentage;
    }
}
