// Stand-in for Minecraft's KeybindsScreen (intermediary class_6599): the options screen for key bindings.
// The stand-in lists no binding rows; it is the options screen shell that mods add buttons to.
package net.minecraft;

public class class_6599 extends class_4667 {
    public class_6599(class_437 parent, class_315 gameOptions) {
        super(parent, gameOptions, class_2561.method_43471("controls.keybinds.title"));
    }

    @Override
    protected void method_48640() {
        super.method_48640();
    }
}
