// Stand-in for Minecraft's IconSet (intermediary class_8518): the window icons. The game's own icon files
// are not part of the stand-in, so the set lists none.
package net.minecraft;

import java.io.InputStream;
import java.util.List;

public enum class_8518 {
    field_44650,
    field_44651;

    public List<class_7367<InputStream>> method_51418(class_3262 resourcePack) {
        return List.of();
    }
}
