// Stand-in for Minecraft's NbtShort (intermediary class_2516): a short NBT element.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2516 extends class_2514 {
    private final short value;

    private class_2516(short value) {
        this.value = value;
    }

    /** of. */
    public static class_2516 method_23254(short value) {
        // A new object on every call here; Minecraft caches small values.
        return new class_2516(value);
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    public byte method_10711() {
        return SHORT_TYPE;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeShort(value);
    }

    @Override
    public String toSnbt() {
        return value + "s";
    }
}
