// Stand-in for Minecraft's GameOptionsScreen (intermediary class_4667): an options screen over a parent; closing
// it saves the options and goes back to the parent.
package net.minecraft;

public class class_4667 extends class_437 {
    /** parent. */
    protected final class_437 field_21335;
    /** gameOptions. */
    protected final class_315 field_21336;
    /** layout. */
    protected final class_8132 field_49503 = new class_8132(this);

    public class_4667(class_437 parent, class_315 gameOptions, class_2561 title) {
        super(title);
        this.field_21335 = parent;
        this.field_21336 = gameOptions;
    }

    @Override
    protected void method_25426() {
        method_48640();
    }

    /** refreshWidgetPositions. */
    protected void method_48640() {
    }

    @Override
    public void method_25432() {
        field_21336.method_1640();
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(field_21335);
    }
}
