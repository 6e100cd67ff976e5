// Stand-in for Minecraft's NbtList (intermediary class_2499): a list of NBT elements of one type.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();
    private byte type = END_TYPE;

    public class_2499() {
    }

    static class_2499 readPayload(DataInput input, int depth) throws IOException {
        byte elementType = input.readByte();
        // The count is used as read; Minecraft also charges each list's size against the reader's
        // byte quota.
        int count = input.readInt();
        if (elementType == END_TYPE && count > 0) {
            throw new IOException("Missing type on ListTag");
        }
        class_2499 list = new class_2499();
        for (int i = 0; i < count; i++) {
            list.add(class_2520.readPayload(elementType, input, depth + 1));
        }
        return list;
    }

    /** getHeldType. */
    public byte method_10601() {
        return type;
    }

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        check(element);
        return elements.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        check(element);
        elements.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        class_2520 removed = elements.remove(index);
        if (elements.isEmpty()) {
            type = END_TYPE;
        }
        return removed;
    }

    private void check(class_2520 element) {
        if (type == END_TYPE) {
            type = element.method_10711();
        } else if (type != element.method_10711()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711() + " to list of " + type);
        }
    }

    @Override
    public byte method_10711() {
        return LIST_TYPE;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeByte(elements.isEmpty() ? END_TYPE : type);
        output.writeInt(elements.size());
        for (class_2520 element : elements) {
            element.method_10713(output);
        }
    }

    @Override
    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 element : elements) {
            copy.add(element.method_10707());
        }
        return copy;
    }

    @Override
    public String toSnbt() {
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (class_2520 element : elements) {
            out.add(element.toSnbt());
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return toSnbt();
    }
}
