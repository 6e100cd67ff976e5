// Stand-in for Minecraft's Team (intermediary class_268): a scoreboard team whose prefix and suffix
// decorate its members' names.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_268 {
    private final class_269 scoreboard;
    private final String name;
    private final Set<String> members = new LinkedHashSet<>();
    private class_2561 prefix = class_2561.method_43473();
    private class_2561 suffix = class_2561.method_43473();

    public class_268(class_269 scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    /** The name with the team's prefix and suffix, or a plain copy when there is no team. */
    public static class_5250 method_1142(class_268 team, class_2561 name) {
        if (team == null) return name.method_27661();
        return team.prefix.method_27661().method_10852(name).method_10852(team.suffix);
    }

    public Set<String> method_1204() {
        return members;
    }

    public void method_1138(class_2561 prefix) {
        this.prefix = prefix == null ? class_2561.method_43473() : prefix;
    }

    public void method_1139(class_2561 suffix) {
        this.suffix = suffix == null ? class_2561.method_43473() : suffix;
    }
}
