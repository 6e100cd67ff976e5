// Stand-in for Cobblemon's PokerodItem: a fishing rod item named after a Poké Ball.
package com.cobblemon.mod.common.item.interactive;

import net.minecraft.class_1792;

public class PokerodItem extends class_1792 {
    public PokerodItem(class_1793 settings) {
        super(settings);
    }
}
