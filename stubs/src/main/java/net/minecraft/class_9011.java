// Stand-in for Minecraft's ScoreboardEntry (intermediary class_9011): one score line of an objective, as
// the sidebar shows it.
package net.minecraft;

import java.util.Objects;

public record class_9011(String comp_2127, int comp_2128, class_2561 comp_2129, class_9022 comp_2130) {
    /** Holders whose name starts with '#' are hidden from display. */
    public boolean method_55385() {
        return comp_2127.startsWith("#");
    }

    public class_2561 method_55387() {
        return comp_2129 != null ? comp_2129 : class_2561.method_43470(comp_2127);
    }

    public class_5250 method_55386(class_9022 format) {
        return Objects.requireNonNullElse(comp_2130, format).method_55457(comp_2128);
    }
}
