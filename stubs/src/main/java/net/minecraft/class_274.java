// Stand-in for Minecraft's ScoreboardCriterion (intermediary class_274): what an objective counts; only
// the plain "dummy" criterion exists here. class_275 is how its scores are drawn.
package net.minecraft;

public class class_274 {
    public static final class_274 field_1468 = new class_274("dummy");

    private final String name;

    public class_274(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum class_275 {
        field_1472,
        field_1471
    }
}
