// Stand-in for Minecraft's BlockState (intermediary class_2680): a state of a block (the stand-in has one per block).
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) {
        this.block = block;
    }

    /** isIn(block tag). */
    public boolean method_26164(class_6862<class_2248> tag) {
        return class_7923.field_41175.isIn(block, tag);
    }

    /** isReplaceable. */
    public boolean method_45474() {
        return block.isReplaceable();
    }

    /** getFluidState: the stand-in's blocks hold no fluid. */
    public class_3610 method_26227() {
        return class_3610.EMPTY;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
