// Stand-in for Minecraft's PlayerEntityModel (intermediary class_591): the player model, slim (thin arms) or wide.
package net.minecraft;

public class class_591<T extends class_1309> extends class_583<T> {
    private final boolean thinArms;

    public class_591(boolean thinArms) {
        this.thinArms = thinArms;
    }

    @Override
    public String toString() {
        return thinArms ? "player_slim" : "player";
    }
}
