// Stand-in for Minecraft's BlankNumberFormat (intermediary class_9020): shows no score at all.
package net.minecraft;

public class class_9020 implements class_9022 {
    public static final class_9020 field_47557 = new class_9020();

    @Override
    public class_5250 method_55457(int number) {
        return class_2561.method_43473();
    }
}
