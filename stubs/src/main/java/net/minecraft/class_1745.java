// Stand-in for Minecraft's BannerPatternItem (intermediary class_1745): the item kind of banner patterns.
package net.minecraft;

public class class_1745 extends class_1792 {
    public class_1745(class_1792.class_1793 settings) {
        super(settings);
    }
}
