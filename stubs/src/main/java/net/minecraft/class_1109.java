// Stand-in for Minecraft's PositionedSoundInstance (intermediary class_1109): a sound with volume, pitch and place.
package net.minecraft;

/**
 * Keeps only the id, category, volume and pitch of a sound and prints them; the random source,
 * repeat, delay, attenuation, position and relative flag are dropped, unlike Minecraft's class,
 * which keeps them.
 */
public class class_1109 implements class_1113 {
    private final class_2960 id;
    private final class_3419 category;
    private final float volume;
    private final float pitch;

    public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random,
                      boolean repeat, int repeatDelay, class_1113.class_1114 attenuation, double x, double y, double z,
                      boolean relative) {
        this.id = id;
        this.category = category;
        this.volume = volume;
        this.pitch = pitch;
    }

    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random,
                      boolean repeat, int repeatDelay, class_1113.class_1114 attenuation, double x, double y, double z,
                      boolean relative) {
        this(sound.method_14833(), category, volume, pitch, random, repeat, repeatDelay, attenuation, x, y, z, relative);
    }

    /** master(sound, pitch, volume): a UI sound, heard the same everywhere. */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, class_3419.field_15250, volume, pitch, class_1113.method_43221(), false, 0,
                class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true);
    }

    /** master(sound entry, pitch) at volume 0.25. */
    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return method_4757(sound.comp_349(), pitch, 0.25F);
    }

    @Override
    public String toString() {
        return id + " (" + category + ") volume " + volume + " pitch " + pitch;
    }
}
