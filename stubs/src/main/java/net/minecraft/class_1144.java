// Stand-in for Minecraft's SoundManager (intermediary class_1144): plays sounds. The stand-in has no audio, so a
// sound is only kept as the last one played.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1144 {
    @Nullable
    private class_1113 lastPlayed;

    /** play. */
    public void method_4873(class_1113 sound) {
        lastPlayed = sound;
    }

    /** The last sound played (stand-in helper for tests). */
    @Nullable
    public class_1113 lastPlayed() {
        return lastPlayed;
    }
}
