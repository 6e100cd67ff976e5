// Stand-in for Scoreboard Overhaul's Lerp.kt helpers (Kotlin file class LerpKt).
package me.jfenn.scoreboardoverhaul.common.utils;

public final class LerpKt {
    private LerpKt() {
    }

    public static float lerpNumber(Number from, Number to, float progress) {
        return from.floatValue() + (to.floatValue() - from.floatValue()) * progress;
    }
}
