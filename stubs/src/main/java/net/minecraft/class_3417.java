// Stand-in for Minecraft's SoundEvents (intermediary class_3417): the vanilla sounds the mod plays, registered
// in the sound event registry.
package net.minecraft;

public final class class_3417 {
    /** BLOCK_NOTE_BLOCK_BASS. */
    public static final class_6880.class_6883<class_3414> field_14624 = register("block.note_block.bass");
    /** UI_BUTTON_CLICK. */
    public static final class_6880.class_6883<class_3414> field_15015 = register("ui.button.click");

    private class_3417() {
    }

    /** Makes sure the sounds above are registered (called by class_7923). */
    static void bootstrap() {
    }

    private static class_6880.class_6883<class_3414> register(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        return class_2378.method_47985(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
