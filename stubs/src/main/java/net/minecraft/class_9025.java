// Stand-in for Minecraft's StyledNumberFormat (intermediary class_9025): the score's digits in a style
// (plain, red as in the sidebar, or yellow).
package net.minecraft;

public class class_9025 implements class_9022 {
    public static final class_9025 field_47566 = new class_9025(class_2583.field_24360);
    public static final class_9025 field_47567 = new class_9025(class_2583.field_24360.method_10977(class_124.field_1061));
    public static final class_9025 field_47568 = new class_9025(class_2583.field_24360.method_10977(class_124.field_1054));

    private final class_2583 style;

    public class_9025(class_2583 style) {
        this.style = style;
    }

    @Override
    public class_5250 method_55457(int number) {
        return class_2561.method_43470(Integer.toString(number)).method_10862(style);
    }
}
