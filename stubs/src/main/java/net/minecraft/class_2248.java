// Stand-in for Minecraft's Block (intermediary class_2248): a block type with one default state; its item is the
// item registered under the block's id.
package net.minecraft;

public class class_2248 implements class_1935 {
    private final boolean replaceable;
    private final class_2680 defaultState;

    public class_2248() {
        this(false);
    }

    /** A block whose states can be replaced by placing another block in them (air, plants...). */
    public class_2248(boolean replaceable) {
        this.replaceable = replaceable;
        this.defaultState = new class_2680(this);
    }

    boolean isReplaceable() {
        return replaceable;
    }

    /** getDefaultState. */
    public class_2680 method_9564() {
        return defaultState;
    }

    /** asItem: the item with the block's id, air when there is none. */
    @Override
    public class_1792 method_8389() {
        return class_7923.field_41178.method_10223(class_7923.field_41175.method_10221(this));
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
