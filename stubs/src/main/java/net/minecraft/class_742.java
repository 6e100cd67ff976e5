// Stand-in for Minecraft's AbstractClientPlayerEntity (intermediary class_742): a player as the client
// sees it, with its tab-list entry and skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    public class_742(class_638 world, GameProfile profile) {
        super(world, new class_2338(0, 0, 0), 0.0F, profile);
    }

    /** The tab-list entry for this player on the current connection, or null. */
    public class_640 method_3123() {
        class_634 handler = class_310.method_1551().method_1562();
        return handler == null ? null : handler.method_2871(method_5667());
    }

    public class_8685 method_52814() {
        class_640 entry = method_3123();
        return entry != null ? entry.method_52810()
                : class_310.method_1551().method_1582().method_52862(method_7334());
    }
}
