// Stand-in for Minecraft's NbtByte (intermediary class_2481): a byte NBT element.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2481 extends class_2514 {
    private final byte value;

    private class_2481(byte value) {
        this.value = value;
    }

    /** of. */
    public static class_2481 method_23233(byte value) {
        // A new object on every call here; Minecraft returns cached instances.
        return new class_2481(value);
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    public byte method_10711() {
        return BYTE_TYPE;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeByte(value);
    }

    @Override
    public String toSnbt() {
        return value + "b";
    }
}
