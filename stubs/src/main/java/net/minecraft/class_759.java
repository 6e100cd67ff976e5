// Stand-in for Minecraft's HeldItemRenderer (intermediary class_759): the items drawn in the first-person hands.
// Each tick it takes what the local player holds; the stand-in draws no hands.
package net.minecraft;

public class class_759 {
    /** mainHand, offHand. */
    private class_1799 field_4047 = class_1799.field_8037;
    private class_1799 field_4048 = class_1799.field_8037;

    /** updateHeldItems. */
    public void method_3220() {
        class_746 player = class_310.method_1551().field_1724;
        field_4047 = player.method_6047();
        field_4048 = player.method_6079();
    }
}
