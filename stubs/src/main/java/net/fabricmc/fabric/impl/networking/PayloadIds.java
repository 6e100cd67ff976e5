// Helper for the networking stand-in: the "namespace:path" id of a payload type (class_8710.class_9154).
package net.fabricmc.fabric.impl.networking;

import net.minecraft.class_8710;

public final class PayloadIds {
    private PayloadIds() {
    }

    public static String idOf(class_8710.class_9154<?> type) {
        return type.comp_2242().toString();
    }
}
