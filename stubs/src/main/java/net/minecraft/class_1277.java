// Stand-in for Minecraft's SimpleInventory (intermediary class_1277): a fixed number of stacks, all empty
// at first.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public class class_1277 implements class_1263 {
    private final List<class_1799> stacks;

    public class_1277(int size) {
        class_1799[] empty = new class_1799[size];
        Arrays.fill(empty, class_1799.field_8037);
        this.stacks = Arrays.asList(empty);
    }

    @Override
    public int method_5439() {
        return stacks.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks.set(slot, stack);
    }
}
