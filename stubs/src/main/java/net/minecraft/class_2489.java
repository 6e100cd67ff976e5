// Stand-in for Minecraft's NbtDouble (intermediary class_2489): a double NBT element.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2489 extends class_2514 {
    private final double value;

    private class_2489(double value) {
        this.value = value;
    }

    /** of. */
    public static class_2489 method_23241(double value) {
        // A new object on every call here; Minecraft reuses one instance for zero.
        return new class_2489(value);
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    public byte method_10711() {
        return DOUBLE_TYPE;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeDouble(value);
    }

    @Override
    public String toSnbt() {
        return value + "d";
    }
}
