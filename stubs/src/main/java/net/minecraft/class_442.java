// Stand-in for Minecraft's TitleScreen (intermediary class_442): the screen the game starts on and returns to with no
// world. It offers the multiplayer screen; the world panorama is a plain backdrop.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43471("narrator.screen.title"));
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.multiplayer"),
                button -> field_22787.method_1507(new class_500(this)))
                .method_46434(field_22789 / 2 - 100, field_22790 / 4 + 72, 200, 20).method_46431());
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
