// Stand-in for Minecraft's SoundInstance (intermediary class_1113): a sound to play.
package net.minecraft;

public interface class_1113 {
    /** createRandom. */
    static class_5819 method_43221() {
        return class_5819.method_43047();
    }

    /** SoundInstance.AttenuationType. */
    enum class_1114 {
        /** NONE. */
        field_5478,
        /** LINEAR. */
        field_5476
    }
}
