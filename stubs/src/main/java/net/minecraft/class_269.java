// Stand-in for Minecraft's Scoreboard (intermediary class_269): objectives, the objective shown in each
// display slot, scores per holder and objective, and teams.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps objectives, display slots, scores and teams in maps keyed by name, with scores keyed by
 * holder name and then by objective instance, and every map but the holder-to-team one kept in
 * insertion order. Removing an objective also drops it from every slot and from each holder's
 * scores. Reusing the name of an existing objective or team throws. method_1172 first takes the
 * holder out of the team it was last added to.
 */
public class class_269 {
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);
    private final Map<String, Map<class_266, Score>> scores = new LinkedHashMap<>();
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamsByHolder = new HashMap<>();

    public class_266 method_1170(String name) {
        return objectives.get(name);
    }

    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName,
                                 class_274.class_275 renderType, boolean displayAutoUpdate, class_9022 numberFormat) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        class_266 objective = new class_266(this, name, criterion, displayName, renderType, displayAutoUpdate, numberFormat);
        objectives.put(name, objective);
        return objective;
    }

    public void method_1194(class_266 objective) {
        objectives.remove(objective.method_1113());
        slots.values().removeIf(shown -> shown == objective);
        for (Map<class_266, Score> byObjective : scores.values()) {
            byObjective.remove(objective);
        }
    }

    public class_266 method_1189(class_8646 slot) {
        return slots.get(slot);
    }

    public void method_1158(class_8646 slot, class_266 objective) {
        if (objective == null) {
            slots.remove(slot);
        } else {
            slots.put(slot, objective);
        }
    }

    public class_9014 method_1180(class_9015 holder, class_266 objective) {
        return scores.computeIfAbsent(holder.method_5820(), name -> new LinkedHashMap<>())
                .computeIfAbsent(objective, o -> new Score());
    }

    /** Every score of the objective, in the order the holders first got one. */
    public Collection<class_9011> method_1184(class_266 objective) {
        List<class_9011> entries = new ArrayList<>();
        for (Map.Entry<String, Map<class_266, Score>> byHolder : scores.entrySet()) {
            Score score = byHolder.getValue().get(objective);
            if (score != null) {
                entries.add(new class_9011(byHolder.getKey(), score.value, score.display, null));
            }
        }
        return entries;
    }

    public class_268 method_1153(String name) {
        return teams.get(name);
    }

    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        class_268 team = new class_268(this, name);
        teams.put(name, team);
        return team;
    }

    public boolean method_1172(String holder, class_268 team) {
        class_268 old = teamsByHolder.put(holder, team);
        if (old != null) old.method_1204().remove(holder);
        team.method_1204().add(holder);
        return true;
    }

    public class_268 method_1164(String holder) {
        return teamsByHolder.get(holder);
    }

    private static final class Score implements class_9014 {
        private int value;
        private class_2561 display;

        @Override
        public int method_55409() {
            return value;
        }

        @Override
        public void method_55410(int score) {
            this.value = score;
        }

        @Override
        public void method_55411(class_2561 text) {
            this.display = text;
        }
    }
}
