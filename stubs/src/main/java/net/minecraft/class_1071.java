// Stand-in for Minecraft's PlayerSkinProvider (intermediary class_1071): a profile's skin. The stand-in reaches no
// skin server, so every profile has the default (Steve, wide) skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.function.Supplier;

public class class_1071 {
    private static final class_8685 DEFAULT = new class_8685(
            class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"), null, null, null,
            class_8685.class_7920.field_41123, true);

    /** getSkinTextures. */
    public class_8685 method_52862(GameProfile profile) {
        return DEFAULT;
    }

    /** getSkinTexturesSupplier. */
    public Supplier<class_8685> method_52858(GameProfile profile) {
        return () -> DEFAULT;
    }
}
