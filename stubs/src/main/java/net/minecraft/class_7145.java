// Stand-in for Minecraft's WorldPreset (intermediary class_7145): a kind of world (default, flat, ...) that
// yields the dimensions of a new world. The stand-in generates no dimensions.
package net.minecraft;

public class class_7145 {
    public class_7723 method_45546() {
        return new class_7723();
    }
}
