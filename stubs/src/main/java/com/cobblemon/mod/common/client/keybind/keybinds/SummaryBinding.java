// Stand-in for Cobblemon's SummaryBinding: the key that opens the party summary (M by default).
package com.cobblemon.mod.common.client.keybind.keybinds;

import net.minecraft.class_304;

public final class SummaryBinding extends class_304 {
    public static final SummaryBinding INSTANCE = new SummaryBinding();

    private SummaryBinding() {
        super("key.cobblemon.summary", 77, "key.categories.cobblemon");
    }
}
