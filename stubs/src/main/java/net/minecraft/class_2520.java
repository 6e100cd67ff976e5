// Stand-in for Minecraft's NbtElement (intermediary class_2520): one node of an NBT tree, with the binary
// network form (type byte + payload) and the SNBT text form.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte END_TYPE = 0;
    byte BYTE_TYPE = 1;
    byte SHORT_TYPE = 2;
    byte INT_TYPE = 3;
    byte LONG_TYPE = 4;
    byte FLOAT_TYPE = 5;
    byte DOUBLE_TYPE = 6;
    byte STRING_TYPE = 8;
    byte LIST_TYPE = 9;
    byte COMPOUND_TYPE = 10;

    /** getType. */
    byte method_10711();

    /** write: the payload (without the type byte). */
    void method_10713(DataOutput output) throws IOException;

    /** copy. */
    class_2520 method_10707();

    /** The SNBT form, strings quoted. */
    String toSnbt();

    /** asString: the SNBT form; a string element gives its plain value. */
    default String method_10714() {
        return toSnbt();
    }

    /** Reads the payload of an element of the given type. */
    static class_2520 readPayload(byte type, DataInput input, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("NBT tree too deep");
        }
        return switch (type) {
            case BYTE_TYPE -> class_2481.method_23233(input.readByte());
            case SHORT_TYPE -> class_2516.method_23254(input.readShort());
            case INT_TYPE -> class_2497.method_23247(input.readInt());
            case LONG_TYPE -> class_2503.method_23251(input.readLong());
            case FLOAT_TYPE -> class_2494.method_23244(input.readFloat());
            case DOUBLE_TYPE -> class_2489.method_23241(input.readDouble());
            case STRING_TYPE -> class_2519.method_23256(input.readUTF());
            case LIST_TYPE -> class_2499.readPayload(input, depth);
            case COMPOUND_TYPE -> class_2487.readPayload(input, depth);
            default -> throw new IOException("Unsupported NBT type " + type);
        };
    }
}
