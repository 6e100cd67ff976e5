// Stand-in for Minecraft's NativeImageBackedTexture (intermediary class_1043): a texture made from an image.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1043 extends class_1044 {
    @Nullable
    private class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    @Override
    public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
    }
}
