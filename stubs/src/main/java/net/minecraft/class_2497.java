// Stand-in for Minecraft's NbtInt (intermediary class_2497): a int NBT element.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2497 extends class_2514 {
    private final int value;

    private class_2497(int value) {
        this.value = value;
    }

    /** of. */
    public static class_2497 method_23247(int value) {
        // A new object per call here; Minecraft caches small values.
        return new class_2497(value);
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    public byte method_10711() {
        return INT_TYPE;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeInt(value);
    }

    @Override
    public String toSnbt() {
        return value + "";
    }
}
