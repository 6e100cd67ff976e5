// Stand-in for Minecraft's GameRules (intermediary class_1928): the rules a new world starts with; the
// stand-in holds no rule values.
package net.minecraft;

public class class_1928 {
    public class_1928() {
    }
}
