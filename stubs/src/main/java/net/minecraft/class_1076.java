// Stand-in for Minecraft's LanguageManager (intermediary class_1076): the chosen language; the stand-in has the
// lang files of en_us only.
package net.minecraft;

public class class_1076 {
    /** getLanguage: the language code. */
    public String method_4669() {
        return "en_us";
    }
}
