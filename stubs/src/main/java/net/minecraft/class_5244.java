// Stand-in for Minecraft's ScreenTexts (intermediary class_5244): shared screen texts (done, on/off, line break...).
package net.minecraft;

public final class class_5244 {
    public static final class_2561 field_24332 = class_2561.method_43471("options.on");
    public static final class_2561 field_24333 = class_2561.method_43471("options.off");
    public static final class_2561 field_24334 = class_2561.method_43471("gui.done");
    public static final class_2561 field_33849 = class_2561.method_43470("\n");
    public static final class_2561 field_41874 = class_2561.method_43470(" ");

    private class_5244() {
    }

    /** onOrOff. */
    public static class_2561 method_36134(boolean on) {
        return on ? field_24332 : field_24333;
    }

    /** composeGenericOptionText: "option: value" through the options.generic_value translation. */
    public static class_5250 method_32700(class_2561 option, class_2561 value) {
        return class_2561.method_43469("options.generic_value", option, value);
    }
}
