// Stand-in for Minecraft's ArmorTrim (intermediary class_8053): the material and pattern on a piece of armor.
package net.minecraft;

public class class_8053 {
    private final class_6880<class_8054> material;
    private final class_6880<class_8056> pattern;

    public class_8053(class_6880<class_8054> material, class_6880<class_8056> pattern) {
        this.material = material;
        this.pattern = pattern;
    }

    public class_6880<class_8054> method_48431() {
        return material;
    }

    public class_6880<class_8056> method_48424() {
        return pattern;
    }
}
