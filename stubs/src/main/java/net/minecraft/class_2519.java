// Stand-in for Minecraft's NbtString (intermediary class_2519): a string NBT element.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) {
        this.value = value;
    }

    /** of. */
    public static class_2519 method_23256(String value) {
        // Null is accepted here; Minecraft's string element rejects it with a
        // NullPointerException.
        return new class_2519(value);
    }

    /** The quoted SNBT form of a string. */
    public static String quote(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append('"').toString();
    }

    @Override
    public byte method_10711() {
        return STRING_TYPE;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeUTF(value);
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public String toSnbt() {
        return quote(value);
    }

    @Override
    public String method_10714() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2519 other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return toSnbt();
    }
}
