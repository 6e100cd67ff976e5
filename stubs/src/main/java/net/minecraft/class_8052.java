// Stand-in for Minecraft's SmithingTemplateItem (intermediary class_8052): the item kind of smithing
// templates (armor trims, netherite upgrade).
package net.minecraft;

public class class_8052 extends class_1792 {
    public class_8052(class_1792.class_1793 settings) {
        super(settings);
    }
}
