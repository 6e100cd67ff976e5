// Stand-in for Minecraft's NbtFloat (intermediary class_2494): a float NBT element.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2494 extends class_2514 {
    private final float value;

    private class_2494(float value) {
        this.value = value;
    }

    /** of. */
    public static class_2494 method_23244(float value) {
        // A new object on every call here; Minecraft reuses one instance for zero.
        return new class_2494(value);
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    public byte method_10711() {
        return FLOAT_TYPE;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeFloat(value);
    }

    @Override
    public String toSnbt() {
        return value + "f";
    }
}
