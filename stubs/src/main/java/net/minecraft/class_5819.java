// Stand-in for Minecraft's Random (intermediary class_5819): a random number source.
package net.minecraft;

import java.util.SplittableRandom;

public final class class_5819 {
    private final SplittableRandom random;

    private class_5819(long seed) {
        this.random = new SplittableRandom(seed);
    }

    /** create: seeded from the clock. */
    public static class_5819 method_43047() {
        return new class_5819(System.nanoTime());
    }

    /** nextInt(bound). */
    public int method_43048(int bound) {
        return random.nextInt(bound);
    }
}
