// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): 36 main stacks (0-8 the hotbar),
// 4 armor stacks (feet, legs, chest, head) and 1 offhand stack, numbered in that order.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public class class_1661 implements class_1263 {
    public final class_1657 field_7546;
    public final List<class_1799> field_7547 = emptyList(36);
    public final List<class_1799> field_7548 = emptyList(4);
    public final List<class_1799> field_7544 = emptyList(1);
    public int field_7545;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    private static List<class_1799> emptyList(int size) {
        class_1799[] stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
        return Arrays.asList(stacks);
    }

    public class_1799 method_7391() {
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    @Override
    public int method_5439() {
        return field_7547.size() + field_7548.size() + field_7544.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        List<class_1799> list = listFor(slot);
        return list == null ? class_1799.field_8037 : list.get(indexIn(slot));
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        List<class_1799> list = listFor(slot);
        if (list != null) list.set(indexIn(slot), stack);
    }

    private List<class_1799> listFor(int slot) {
        // A negative slot gives the empty stack on read and is ignored on write here, where the
        // game's inventory indexes its main list with it and throws.
        if (slot < 0) return null;
        if (slot < 36) return field_7547;
        if (slot < 40) return field_7548;
        if (slot < 41) return field_7544;
        return null;
    }

    private static int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }
}
