// Stand-in for Minecraft's ShaderProgram (intermediary class_5944): a named program with its vertex format. No
// shader source is read or compiled; 3D rendering is a no-op in the stand-in.
package net.minecraft;

import java.io.IOException;

public class class_5944 implements AutoCloseable {
    private final String name;

    public class_5944(class_5912 factory, String name, class_293 format) throws IOException {
        this.name = name;
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return name;
    }
}
