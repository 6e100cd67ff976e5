// Stand-in for Minecraft's InventoryScreen (intermediary class_490): the survival inventory over the player's
// inventory menu. The player model is not drawn (no entity rendering in the stand-in).
package net.minecraft;

public class class_490 extends class_485<class_1723> {
    public class_490(class_1657 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43471("container.crafting"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        paintMenuBackground(context);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
