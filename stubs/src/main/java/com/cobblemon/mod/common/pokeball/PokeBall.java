// Stand-in for Cobblemon's PokeBall: a kind of Poké Ball, known by its id, with its item.
package com.cobblemon.mod.common.pokeball;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

public final class PokeBall {
    private final class_2960 name;
    private final class_1792 item;

    public PokeBall(class_2960 name, class_1792 item) {
        this.name = name;
        this.item = item;
    }

    public class_2960 getName() {
        return name;
    }

    public class_1799 stack(int count) {
        return new class_1799(item, count);
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
