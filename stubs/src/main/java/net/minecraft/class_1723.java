// Stand-in for Minecraft's PlayerScreenHandler (intermediary class_1723): the survival inventory menu,
// slot 0 the crafting result, 1-4 the crafting grid, 5-8 armor (head first), 9-35 main, 36-44 hotbar,
// 45 offhand.
package net.minecraft;

public class class_1723 extends class_1703 {
    private final class_1657 owner;
    private final class_1277 craftingInput = new class_1277(4);
    private final class_1277 craftingResult = new class_1277(1);

    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
        super(0);
        this.owner = owner;
        method_7621(new class_1735(craftingResult, 0, 154, 28));
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                method_7621(new class_1735(craftingInput, col + row * 2, 98 + col * 18, 18 + row * 18));
            }
        }
        for (int i = 0; i < 4; i++) {
            method_7621(new class_1735(inventory, 39 - i, 8, 8 + i * 18));
        }
        addPlayerSlots(inventory, 8, 84);
        method_7621(new class_1735(inventory, 40, 77, 62));
    }
}
