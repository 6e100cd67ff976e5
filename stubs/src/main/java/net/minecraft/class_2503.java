// Stand-in for Minecraft's NbtLong (intermediary class_2503): a long NBT element.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2503 extends class_2514 {
    private final long value;

    private class_2503(long value) {
        this.value = value;
    }

    /** of. */
    public static class_2503 method_23251(long value) {
        // A new object on every call here; Minecraft caches small values.
        return new class_2503(value);
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    public byte method_10711() {
        return LONG_TYPE;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeLong(value);
    }

    @Override
    public String toSnbt() {
        return value + "L";
    }
}
